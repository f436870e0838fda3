package com.evlerex.vpnsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torbezo.vpn.logic.VSGService;
import com.torbezo.vpn.logic.VSGService.AccessMode;
import com.torbezo.vpn.logic.VSGService.AuthState;
import com.torbezo.vpn.logic.VSGService.AuthenticateType;
import com.torbezo.vpn.logic.VSGService.Key;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's VPN front end over the torbezo SDK (VSGService, which starts CharonVpnService):
 * username/password login to a gateway in one of three access modes, state reports with a message,
 * logout. Mode 1 (NC) builds a system VPN tunnel and needs {@link #prepare} first.
 */
public class VpnManager {
    private static final String TAG = VpnManager.class.getSimpleName();
    /** Access mode index (R.array.vpn_mode) → SDK mode. */
    private static final String[] MODES = {AccessMode.MODECS, AccessMode.MODENC, AccessMode.MODEREMOTEAPP};
    /** Gateway port when the address names none (SSL VPN). */
    private static final String DEFAULT_PORT = "443";
    /** The SDK writes its log to a file: this one inside the given log folder. */
    private static final String LOG_FILE = "vsgsdk.log";

    private static VpnManager sInstance;

    private final Map<StateListener, VSGService.StateListener> mListeners = new HashMap<>();
    private int mAccessMode = -1;

    public interface StateListener {
        /**
         * @param status SDK state, e.g. 0 authenticated, -251658238 connected, -251658239 connecting,
         *               -251658237 disconnecting, -251658240 disconnected, others are errors
         * @param msg    text to show for it
         */
        void stateChanged(int status, String msg);
    }

    private VpnManager() {
    }

    public static synchronized VpnManager getInstance() {
        if (sInstance == null) {
            sInstance = new VpnManager();
        }
        return sInstance;
    }

    public boolean isActive() {
        return VSGService.getState() == AuthState.STATE_CONNECTED;
    }

    public synchronized void registerListener(final StateListener listener) {
        if (listener == null || mListeners.containsKey(listener)) {
            return;
        }
        VSGService.StateListener wrapper = new VSGService.StateListener() {
            @Override
            public void stateChanged(int state, int sendSmsTime) {
                listener.stateChanged(state, describe(state));
            }
        };
        mListeners.put(listener, wrapper);
        VSGService.registerListener(wrapper);
    }

    public synchronized void unregisterListener(StateListener listener) {
        VSGService.StateListener wrapper = mListeners.remove(listener);
        if (wrapper != null) {
            VSGService.unregisterListener(wrapper);
        }
    }

    /**
     * Starts the login; the result arrives through the listeners.
     *
     * @return false (nothing started) when the mode, address, account or password is missing or wrong
     */
    public boolean authStart(Context context, VPNParam param) {
        if (context == null || param == null || param.getAccessMode() < 0
                || param.getAccessMode() >= MODES.length || TextUtils.isEmpty(param.getUserName())
                || TextUtils.isEmpty(param.getPassword())) {
            Log.e(TAG, "authStart: missing or wrong parameters");
            return false;
        }
        String[] gateway = splitAddress(param.getServerAddress());
        if (gateway == null) {
            Log.e(TAG, "authStart: bad server address " + param.getServerAddress());
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Key.KEY_ACCESSMODE, MODES[param.getAccessMode()]);
        bundle.putString(Key.KEY_AUTHTYPE, AuthenticateType.USERNAME_PASSWORD);
        bundle.putString(Key.KEY_GATEWAY, gateway[0]);
        bundle.putString(Key.KEY_PORT, gateway[1]);
        bundle.putString(Key.KEY_USERNAME, param.getUserName());
        bundle.putString(Key.KEY_PASSWORD, param.getPassword());
        if (!TextUtils.isEmpty(param.getLogPath())) {
            File path = new File(param.getLogPath());
            boolean folder = param.getLogPath().endsWith("/") || path.isDirectory();
            bundle.putString(Key.KEY_SDKLOGPATH, folder ? new File(path, LOG_FILE).getPath() : path.getPath());
        }
        if (param.getIconId() != 0) {
            bundle.putInt(Key.KEY_NOTIFICATEICON, param.getIconId());
            bundle.putBoolean(Key.KEY_USENOTIFICATE, true);
        }
        mAccessMode = param.getAccessMode();
        VSGService.authStart(context, bundle);
        return true;
    }

    /**
     * Asks for the user's consent to a system VPN (needed by mode 1).
     *
     * @return 0 already granted, 1 consent screen started (result to requestCode), -1 not supported
     */
    public int prepare(Activity activity, int requestCode) {
        try {
            Intent intent = VpnService.prepare(activity);
            if (intent == null) {
                return 0;
            }
            activity.startActivityForResult(intent, requestCode);
            return 1;
        } catch (IllegalStateException | ActivityNotFoundException e) {
            Log.e(TAG, "VPN not supported: " + e);
            return -1;
        }
    }

    /** Logs out and ends the tunnel (action: shared-login service action, or null for this app only). */
    public void logout(Context context, String action) {
        VSGService.logout(context, action);
    }

    /** The access mode of the last login started, -1 before any. */
    public int getAccessMode() {
        return mAccessMode;
    }

    /** "host[:port]" (scheme and path dropped) → {host, port}; null when it is not a usable address. */
    static String[] splitAddress(String address) {
        if (address == null) {
            return null;
        }
        String hostPort = address.trim();
        int scheme = hostPort.indexOf("://");
        if (scheme >= 0) {
            hostPort = hostPort.substring(scheme + 3);
        }
        int slash = hostPort.indexOf('/');
        if (slash >= 0) {
            hostPort = hostPort.substring(0, slash);
        }
        int colon = hostPort.lastIndexOf(':');
        String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
        String port = colon < 0 ? DEFAULT_PORT : hostPort.substring(colon + 1);
        if (host.isEmpty() || host.contains(":") || !port.matches("\\d{1,5}")
                || Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535) {
            return null;
        }
        return new String[] {host, port};
    }

    static String describe(int state) {
        switch (state) {
            case AuthState.AUTH_SUCCESS:
                return "VPN认证成功";
            case AuthState.STATE_CONNECTED:
                return "VPN已连接";
            case AuthState.STATE_CONNECTING:
                return "VPN连接中...";
            case AuthState.STATE_DISCONNECTING:
                return "VPN断开连接中...";
            case AuthState.STATE_DISABLED:
                return "VPN已断开";
            case AuthState.STATE_GENERIC_ERROR:
                return "VPN隧道内部错误";
            case AuthState.USER_LOGOUT_COMPLETED:
                return "VPN已注销";
            case AuthState.AUTH_USER_PASSWORD_ERROR:
            case AuthState.AUTH_USER_NOT_FOUND_ERROR:
                return "VPN账号或密码错误";
            case AuthState.AUTH_USERNAME_LOCKED:
            case AuthState.AUTH_FORCE_ATTACK_LOCK:
                return "VPN账号已被锁定";
            case AuthState.AUTH_GATEWAY_UNREACHABLE_ERROR:
                return "VPN网关不可达";
            case AuthState.AUTH_USER_SESSION_NOT_FOUND:
                return "VPN会话超时，请重新登录";
            case AuthState.AUTH_USER_NO_ACL:
                return "该用户没有任何访问权限";
            case AuthState.AUTH_ONLINE_OVER_LICENSE:
                return "系统在线用户数已达最大，请稍后再试";
            case AuthState.AUTH_CERTIFICATE_ERROR:
                return "VPN证书错误";
            default:
                return "VPN错误：0x" + Integer.toHexString(state);
        }
    }
}
