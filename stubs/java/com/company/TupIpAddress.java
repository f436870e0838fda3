// Stand-in for the Huawei TUP LDAP server address (com.company.TupIpAddress).
package com.company;

public class TupIpAddress {
    private String ipAddr;
    private int port;
    private int isUseSSL;

    public String getIpAddr() { return ipAddr; }
    public void setIpAddr(String ipAddr) { this.ipAddr = ipAddr; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public int getIsUseSSL() { return isUseSSL; }
    public void setIsUseSSL(int isUseSSL) { this.isUseSSL = isUseSSL; }
}
