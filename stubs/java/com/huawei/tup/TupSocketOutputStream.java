// Stand-in for the Huawei TUP socket output stream (TupSocketOutputStream): writes through TupSocketImpl.
package com.huawei.tup;

import java.io.IOException;
import java.io.OutputStream;

public class TupSocketOutputStream extends OutputStream {
    private final TupSocketImpl impl;

    public TupSocketOutputStream(TupSocketImpl impl) {
        this.impl = impl;
    }

    @Override
    public void write(int b) throws IOException {
        impl.write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        impl.write(buffer, offset, count);
    }

    @Override
    public void close() throws IOException {
        impl.close();
    }
}
