// Stand-in for the torbezo VPN SDK connection profile (VpnProfile) that CharonVpnService connects with.
package com.torbezo.vpn.data;

public class VpnProfile {
    private String cookie;
    private String gateway;
    private String port;
    private String sessionIDName;
    private String username;
    private String password;
    private String name;

    public String getCookie() { return cookie; }
    public void setCookie(String cookie) { this.cookie = cookie; }
    public String getGateway() { return gateway; }
    public void setGateway(String gateway) { this.gateway = gateway; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public String getSessionIDName() { return sessionIDName; }
    public void setSessionIDName(String sessionIDName) { this.sessionIDName = sessionIDName; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
