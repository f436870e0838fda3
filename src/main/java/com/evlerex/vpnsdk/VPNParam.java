/*
 * Settings object for one VPN login, filled only through its Builder and read by
 * VpnManager.authStart.
 */
package com.evlerex.vpnsdk;

/**
 * The settings of one VPN login: access mode (index of R.array.vpn_mode: 0 CS, 1 NC, 2 RemoteApp),
 * gateway "host[:port]", account, log folder and the notification icon.
 */
public class VPNParam {
    /**
     * -1 marks an unset mode; authStart refuses any value outside 0 to 2, the indices of its mode
     * table.
     */
    private int mAccessMode = -1;
    /**
     * 0 leaves the SDK notification off; authStart passes the icon and enables the notification
     * only when this is nonzero.
     */
    private int mIconId;
    private String mServerAddress;
    private String mLogPath;
    private String mUserName;
    private String mPassword;

    private VPNParam() {
    }

    public int getAccessMode() {
        return mAccessMode;
    }

    public int getIconId() {
        return mIconId;
    }

    public String getServerAddress() {
        return mServerAddress;
    }

    public String getLogPath() {
        return mLogPath;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public static class Builder {
        /**
         * Setters write into this private instance, which is never handed out.
         */
        private final VPNParam mParam = new VPNParam();

        public Builder setAccessMode(int accessMode) {
            mParam.mAccessMode = accessMode;
            return this;
        }

        public Builder setIconId(int iconId) {
            mParam.mIconId = iconId;
            return this;
        }

        public Builder setServerAddress(String serverAddress) {
            mParam.mServerAddress = serverAddress;
            return this;
        }

        public Builder setLogPath(String logPath) {
            mParam.mLogPath = logPath;
            return this;
        }

        public Builder setUserName(String userName) {
            mParam.mUserName = userName;
            return this;
        }

        public Builder setPassword(String password) {
            mParam.mPassword = password;
            return this;
        }

        /**
         * Copies every field into a fresh VPNParam, so setters called on the Builder afterwards do
         * not change objects already built, and one Builder can produce several variants.
         */
        public VPNParam build() {
            VPNParam param = new VPNParam();
            param.mAccessMode = mParam.mAccessMode;
            param.mIconId = mParam.mIconId;
            param.mServerAddress = mParam.mServerAddress;
            param.mLogPath = mParam.mLogPath;
            param.mUserName = mParam.mUserName;
            param.mPassword = mParam.mPassword;
            return param;
        }
    }
}
