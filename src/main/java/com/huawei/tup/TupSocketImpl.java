/*
 * Implements a java.net SocketImpl whose socket operations go through native calls on an integer
 * descriptor from the native socket library. create must run first to obtain the descriptor.
 * connect, or bind, then records the peer or local address, and the input and output streams call
 * back into read and write. Stream sockets use connected send and recv. Datagram sockets skip the
 * native connect and send each chunk to the stored peer with sendto. Flags track closing and input
 * shutdown, so later calls can answer without reaching native code.
 */
package com.huawei.tup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

public class TupSocketImpl extends SocketImpl {
    private boolean streaming = true;
    /**
     * Starts true, so every stream accessor rejects use until create succeeds.
     */
    private boolean isSocketClosed = true;
    /**
     * Native descriptor, set to -1 after close; the native calls receive it as is.
     */
    private int iTupFd;
    private InetAddress localAddress = null;
    /**
     * Set by shutdownInput or when recv reports that the peer closed. Afterwards read returns -1
     * and available returns 0 without touching native code.
     */
    private boolean bShutdownInput;

    static {
        System.loadLibrary("tup_socket");
    }

    public TupSocketImpl() {

    }

    @Override
    protected void accept(SocketImpl socketImpl) throws IOException {

    }

    @Override
    protected synchronized int available() throws IOException {
        checkNotClosed();
        if (bShutdownInput) {
            return 0;
        }
        // The native layer gives no count of readable bytes, so none is promised.
        return 0;
    }

    @Override
    protected void bind(InetAddress inetAddress, int port) throws IOException {
        if (inetAddress != null) {
            // The address is passed as its text form with family 2, the same AF_INET value that
            // create uses.
            TupSockaddrIn addr = new TupSockaddrIn();
            addr.setSinAddr(inetAddress.getHostAddress());
            addr.setSinPort(port);
            addr.setSinFamily(2);
            int iRetCode = tupBind(iTupFd, addr);
            if (0 != iRetCode) {
                throw new IOException("socket bind exception:"+iRetCode);
            }
            this.localAddress = inetAddress;
            // Binding to port 0 lets the native layer choose a port, so the chosen one is read
            // back from the descriptor.
            if (0 != port) {
                this.localport = port;
            } else {
                this.localport = tupGetlocalport(iTupFd);
            }
        }else {
            throw new IOException("socket bind exception,InetAddress is null");
        }
    }

    @Override
    protected void close() throws IOException {
        // Closing twice, or closing before create succeeds, does nothing.
        if (!isSocketClosed) {
            if (iTupFd>=0) {
                int iRetCode = tupClose(iTupFd);
                // The descriptor is cleared and the socket marked closed before the result is
                // checked, so a failed close still leaves the socket closed and is not retried.
                iTupFd=-1;
                isSocketClosed=true;
                if (iRetCode!=0) {
                    throw new IOException("socket close exception:"+iRetCode);
                }
            }
        }
    }

    @Override
    protected void connect(String host, int port) throws IOException {
        connect(InetAddress.getByName(host),port);
    }

    @Override
    protected void connect(InetAddress inetAddress, int port) throws IOException {
        connect(inetAddress,port,0);
    }

    /**
     * Shared by every connect overload. The timeout goes to native code unchanged, and the
     * two-argument forms pass 0.
     */
    private void connect(InetAddress inetAddress, int port, int iTimeoutSecond) throws IOException {
        if (inetAddress != null) {
            if (inetAddress.isAnyLocalAddress()) {
                inetAddress = InetAddress.getLocalHost();
            }
            TupSockaddrIn addr = new TupSockaddrIn();
            addr.setSinAddr(inetAddress.getHostAddress());
            addr.setSinPort(port);
            addr.setSinFamily(2);
            // Datagram sockets make no native connect. Recording the address and port below is
            // what lets write send to the peer.
            if (streaming) {
                int iRetCode = tupConnect(iTupFd, addr, iTimeoutSecond);
                if (iRetCode!=0) {
                    throw new IOException("socket connect error:"+iRetCode);
                }
            }
            this.address = inetAddress;
            this.port = port;
        }else {
            throw new IOException("InetAddress is null");
        }
    }

    @Override
    protected void create(boolean stream) throws IOException {
        this.streaming = stream;
        // Standard socket values: AF_INET 2, SOCK_STREAM 1, SOCK_DGRAM 2, TCP 6, UDP 17. For
        // example, create(false) asks for type 2 with protocol 0x11.
        int AF_INET = 2;
        int SOCK_STREAM = 1, SOCK_DGRAM = 2, IIPPROTO_TCP = 6, IPPROTO_UDP=0x11;
        int iRequestId = 1;
        int type = stream?SOCK_STREAM:SOCK_DGRAM;
        int protocol = stream?IIPPROTO_TCP:IPPROTO_UDP;
        iTupFd = tupSocket(AF_INET, type, protocol, 1, iRequestId);
        // A negative descriptor means failure; isSocketClosed stays true, so the socket remains
        // unusable.
        if (iTupFd<0) {
            throw new IOException("socket create error");
        }
        isSocketClosed = false;
    }

    @Override
    protected synchronized InputStream getInputStream() throws IOException {
        checkNotClosed();
        return new TupSocketInputStream(this);
    }

    @Override
    public Object getOption(int i) throws SocketException {
        // One-element arrays act as out parameters that the native call fills.
        int[] optval = new int[1];
        int[] optlen = new int[1];
        int SOL_SOCKET=1;
        int iRetCode = tupGetsockopt(iTupFd, SOL_SOCKET, i, optval, optlen);
        if (iRetCode!=0) {
            throw new SocketException("socket getOption error:"+iRetCode);
        }
        // On/off options come back as Boolean, the type Socket's getters cast them to.
        if (i == TCP_NODELAY || i == SO_KEEPALIVE || i == SO_OOBINLINE || i == SO_REUSEADDR
                || i == SO_BROADCAST) {
            return optval[0] != 0;
        }
        return optval[0];
    }

    private void checkNotClosed() throws IOException {
        if (isSocketClosed) {
            throw new SocketException("socket is closed");
        }
    }
    @Override
    protected synchronized OutputStream getOutputStream() throws IOException {
        checkNotClosed();
        return new TupSocketOutputStream(this);
    }

    @Override
    protected void listen(int i) throws IOException {

    }

    @Override
    protected void sendUrgentData(int i) throws IOException {

    }

    @Override
    public void setOption(int i, Object o) throws SocketException {
        // A null value is ignored. A value that is neither Integer nor Boolean is sent as 0 with
        // length 0.
        if (o!=null) {
            int optval=0, optlen=0;
            int SOL_SOCKET=1;
            if (o instanceof Integer) {
                optval =  (Integer) o;
                optlen = 4;
            } else if(o instanceof Boolean){
                optval =  ((Boolean)o).booleanValue() ? 1 : 0;
                optlen = 4;
            }
            int iRetCode = tupSetsockopt(iTupFd, SOL_SOCKET, i, optval, optlen);
            if (iRetCode!=0) {
                throw new SocketException("socket setOption error:"+iRetCode);
            }
        }
    }

    @Override
    protected void shutdownInput() throws IOException {
        // The flag is set before the native call, so reads end with -1 even if the shutdown fails.
        bShutdownInput =true;
        int SHUT_RD = 0;
        if (iTupFd>=0) {
            int iRetCode = tupShutdown(iTupFd, SHUT_RD);
            if (iRetCode!=0) {
                throw new IOException("socket shutdown input error:"+iRetCode);
            }
        }
    }

    @Override
    protected void shutdownOutput() throws IOException {
        int SHUT_WR = 1;
        if (iTupFd>=0) {
            int iRetCode = tupShutdown(iTupFd, SHUT_WR);
            if (iRetCode!=0) {
                throw new IOException("socket shutdown output error:"+iRetCode);
            }
        }
    }

    @Override
    protected boolean supportsUrgentData() {
        return false;
    }

    @Override
    protected void connect(SocketAddress endpoint, int timeout) throws IOException {
        // Only InetSocketAddress endpoints are accepted; any other type fails the cast.
        InetSocketAddress addr = (InetSocketAddress) endpoint;
        connect(addr.getAddress(),addr.getPort(),timeout);
    }

    private native int tupBind(int fd, TupSockaddrIn addr);
    private native int tupSocket(int domain, int type, int protocol, int uc, int requestId);
    private native int tupClose(int fd);
    private native int tupConnect(int fd, TupSockaddrIn addr, int timeout);
    private native int tupGetsockopt(int s, int level, int optname, int[] optval, int[] optlen);
    private native int tupSendto(int s, byte[] buf, int len, int flag, TupSockaddrIn addr);
    private native int tupRecv(int s, byte[] buf, int len, int flag);
    private native int tupSend(int s, byte[] buf, int len, int flag);
    private native int tupSetsockopt(int s, int level, int optname, int optval, int optlen);
    private native int tupShutdown(int s, int how);
    private native int tupGetlocalport(int s);

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    public int getLocalPort() {
        return this.localport;
    }

    public InetAddress getLocalInetAddress() {
        return this.localAddress;
    }

    public InetAddress getInetAddress() {
        return this.address;
    }

    public int read(byte[] buffer, int offset, int count) throws IOException
    {
        int iRetCode = 0, rcvLen = 0;
        if (bShutdownInput) {
            return -1;
        }
        // Data is received into a fresh buffer of count bytes and then copied into buffer at
        // offset, so the caller's array is never passed to native code.
        byte[] rcvBuffer  = new byte[count];

        iRetCode = tupRecv(iTupFd, rcvBuffer, count, 0);
        // Results below -1 are errors. A result of -1 or 0 means the peer closed; that value is
        // returned once, and the flag then makes later reads return -1.
        if (iRetCode < -1) {
            throw new IOException("socket recv error:"+iRetCode);
        } else if (-1 == iRetCode || 0 == iRetCode) {
            bShutdownInput = true;
            return iRetCode; // 对端断开
        }

        rcvLen = iRetCode;
        if (rcvLen>0) {
            System.arraycopy(rcvBuffer, 0, buffer, offset, rcvLen);
        }
        return rcvLen;
    }

    private final int MTU_SIZE = 1024;

    public int write(byte[] buffer, int offset, int count) throws IOException {
        int iRetCode = 0, iSendLen = 0;
        // Data is sent in chunks of at most MTU_SIZE bytes through one reused buffer.
        byte[] sndBuffer  = new byte[MTU_SIZE];
        TupSockaddrIn addrPeer = new TupSockaddrIn();
        addrPeer.setSinAddr(this.address.getHostAddress());
        addrPeer.setSinPort(this.port);
        addrPeer.setSinFamily(2);

        // Each pass advances by the bytes the native call reports, so a short send resends the
        // rest. For example, count 2500 goes out as 1024, 1024 and 452 when each send is complete.
        // Because the loop runs at least once, a count of 0 still makes one native send of length
        // 0. The method returns the result of the last call.
        do {
            int len = Math.min(count, MTU_SIZE);
            System.arraycopy(buffer,offset,sndBuffer,0,len);
            iSendLen = len;

            if (streaming) {
                iRetCode = tupSend(iTupFd, sndBuffer, iSendLen, 0);
            }else {
                iRetCode = tupSendto(iTupFd, sndBuffer, iSendLen, 0, addrPeer);
            }

            if (iRetCode < 0) {
                throw new IOException(String.valueOf(iRetCode));
            }
            count = count - iRetCode;
            offset = offset+iRetCode;
        } while(count>0);

        return iRetCode;
    }
}
