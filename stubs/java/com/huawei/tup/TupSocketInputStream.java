// Stand-in for the Huawei TUP socket input stream (TupSocketInputStream): reads through TupSocketImpl.
package com.huawei.tup;

import java.io.IOException;
import java.io.InputStream;

public class TupSocketInputStream extends InputStream {
    private final TupSocketImpl impl;

    public TupSocketInputStream(TupSocketImpl impl) {
        this.impl = impl;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return impl.read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (count == 0) {
            return 0;
        }
        int n = impl.read(buffer, offset, count);
        return n <= 0 ? -1 : n;
    }

    @Override
    public int available() throws IOException {
        return impl.available();
    }

    @Override
    public void close() throws IOException {
        impl.close();
    }
}
