// Stand-in for the torbezo VPN SDK's AIDL interface IAuthInfo (shared login between apps), written by hand in the shape aidl generates.
package com.torbezo.vpn.logic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthInfo extends IInterface {
    boolean isAppAuthSucceed() throws RemoteException;

    String getAppCookie() throws RemoteException;

    String getAppGateway() throws RemoteException;

    String getAppPort() throws RemoteException;

    String getAppSessionIDName() throws RemoteException;

    boolean isNcConncted() throws RemoteException;

    String getAcccessMode() throws RemoteException;

    abstract class Stub extends Binder implements IAuthInfo {
        private static final String DESCRIPTOR = "com.torbezo.vpn.logic.IAuthInfo";
        // transaction codes, in the order of the methods above
        static final int IS_AUTH = FIRST_CALL_TRANSACTION;
        static final int COOKIE = FIRST_CALL_TRANSACTION + 1;
        static final int GATEWAY = FIRST_CALL_TRANSACTION + 2;
        static final int PORT = FIRST_CALL_TRANSACTION + 3;
        static final int SESSION = FIRST_CALL_TRANSACTION + 4;
        static final int NC = FIRST_CALL_TRANSACTION + 5;
        static final int MODE = FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in this process, else a proxy that calls the remote service. */
        public static IAuthInfo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAuthInfo ? (IAuthInfo) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < IS_AUTH || code > MODE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            switch (code) {
                case IS_AUTH: reply.writeInt(isAppAuthSucceed() ? 1 : 0); break;
                case COOKIE: reply.writeString(getAppCookie()); break;
                case GATEWAY: reply.writeString(getAppGateway()); break;
                case PORT: reply.writeString(getAppPort()); break;
                case SESSION: reply.writeString(getAppSessionIDName()); break;
                case NC: reply.writeInt(isNcConncted() ? 1 : 0); break;
                default: reply.writeString(getAcccessMode()); break;
            }
            return true;
        }

        private static class Proxy implements IAuthInfo {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel reply) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            private String string(int code) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    return call(code, reply).readString();
                } finally {
                    reply.recycle();
                }
            }

            private boolean bool(int code) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    return call(code, reply).readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override public boolean isAppAuthSucceed() throws RemoteException { return bool(IS_AUTH); }
            @Override public String getAppCookie() throws RemoteException { return string(COOKIE); }
            @Override public String getAppGateway() throws RemoteException { return string(GATEWAY); }
            @Override public String getAppPort() throws RemoteException { return string(PORT); }
            @Override public String getAppSessionIDName() throws RemoteException { return string(SESSION); }
            @Override public boolean isNcConncted() throws RemoteException { return bool(NC); }
            @Override public String getAcccessMode() throws RemoteException { return string(MODE); }
        }
    }
}
