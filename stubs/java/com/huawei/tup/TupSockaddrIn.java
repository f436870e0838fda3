// Stand-in for the Huawei TUP socket address bean (TupSockaddrIn, a sockaddr_in for tup_socket).
package com.huawei.tup;

public class TupSockaddrIn {
    private String sinAddr;
    private int sinPort;
    private int sinFamily;

    public String getSinAddr() { return sinAddr; }
    public void setSinAddr(String sinAddr) { this.sinAddr = sinAddr; }
    public int getSinPort() { return sinPort; }
    public void setSinPort(int sinPort) { this.sinPort = sinPort; }
    public int getSinFamily() { return sinFamily; }
    public void setSinFamily(int sinFamily) { this.sinFamily = sinFamily; }
}
