// Stand-in for the Huawei TUP LDAP service settings (com.company.TupLdapAdaptConfig), handed to TupLdapAdaptInterface.
package com.company;

import java.util.List;

public class TupLdapAdaptConfig {
    private int ipNum;
    private int timeOut;
    private List<TupIpAddress> addrsToDetect;
    private String ldapBaseDn;
    private String ldapUserName;
    private String ldapUserPass;
    private int ucLdapAuthType;
    private int usMaxSearchNum;
    private int ucLdapWaitTime;
    private int sslVer;
    private int sslTimeout;
    private int socketType;
    private String searchAttrlList;

    public void setIpNum(int ipNum) { this.ipNum = ipNum; }
    public void setTimeOut(int timeOut) { this.timeOut = timeOut; }
    public void setAddrsToDetect(List<TupIpAddress> addrs) { this.addrsToDetect = addrs; }
    public void setLdapBaseDn(String ldapBaseDn) { this.ldapBaseDn = ldapBaseDn; }
    public void setLdapUserName(String ldapUserName) { this.ldapUserName = ldapUserName; }
    public void setLdapUserPass(String ldapUserPass) { this.ldapUserPass = ldapUserPass; }
    public void setUcLdapAuthType(int type) { this.ucLdapAuthType = type; }
    public void setUsMaxSearchNum(int num) { this.usMaxSearchNum = num; }
    public void setUcLdapWaitTime(int seconds) { this.ucLdapWaitTime = seconds; }
    public void setSslVer(int sslVer) { this.sslVer = sslVer; }
    public void setSslTimeout(int sslTimeout) { this.sslTimeout = sslTimeout; }
    public void setSocketType(int socketType) { this.socketType = socketType; }
    public int getSocketType() { return socketType; }
    public void setSearchAttrlList(String list) { this.searchAttrlList = list; }
}
