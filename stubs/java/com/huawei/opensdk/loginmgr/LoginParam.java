// Stand-in for the Huawei eSDK LoginParam (SIP account and server of the conference login).
package com.huawei.opensdk.loginmgr;

public class LoginParam {
    private String serverUrl;
    private int serverPort;
    private String proxyUrl;
    private int proxyPort;
    private String userName;
    private String password;
    private boolean vpn;
    private int srtpMode;
    private int sipTransportMode;
    private int serverType;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVPN(boolean vpn) {
        this.vpn = vpn;
    }

    public void setSrtpMode(int srtpMode) {
        this.srtpMode = srtpMode;
    }

    public void setSipTransportMode(int sipTransportMode) {
        this.sipTransportMode = sipTransportMode;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }
}
