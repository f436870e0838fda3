// Stand-in for the Huawei TUP LDAP directory settings (TupLdapContactsCfg).
package com.huawei.tupcontacts;

public class TupLdapContactsCfg {
    private String baseDN;
    private String serverAddr;
    private String userName;
    private String password;

    public String getBaseDN() { return baseDN; }
    public void setBaseDN(String baseDN) { this.baseDN = baseDN; }
    /** "ldap://host[:port]" or "ldaps://…", several separated by ';'. */
    public String getServerAddr() { return serverAddr; }
    public void setServerAddr(String serverAddr) { this.serverAddr = serverAddr; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
