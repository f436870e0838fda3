// Stand-in for the Huawei TUP socket address bean (TupSockaddrIn, a sockaddr_in the native tup_socket reads).
package com.huawei.tup;

public class TupSockaddrIn {
    private String sinAddr;
    private int sinPort;
    private int sinFamily;

    public void setSinAddr(String sinAddr) { this.sinAddr = sinAddr; }
    public void setSinPort(int sinPort) { this.sinPort = sinPort; }
    public void setSinFamily(int sinFamily) { this.sinFamily = sinFamily; }
}
