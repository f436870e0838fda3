/*
 * Logs the user into a conference SDK and turns its local broadcasts into screen launches. init
 * registers this object for seven SDK actions. doLogin builds login parameters from the access
 * token's conference account and the host and port in the server configuration. onReceive tracks
 * login state from the success, failure and logout broadcasts. It also opens the incoming call,
 * voice conference or conference screen when a call arrives or connects. onDestroy unregisters and
 * logs out only after a successful login.
 */
package com.evlerex.zhzz.service.business;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.ServerConfig;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.conference.ConfListActivity;
import com.evlerex.zhzz.conference.ConferenceActivity;
import com.evlerex.zhzz.conference.IncomingCallActivity;
import com.evlerex.zhzz.conference.VoiceConferenceActivity;
import com.evlerex.zhzz.utils.Globals;
import com.huawei.opensdk.callmgr.CallInfo;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcast;
import com.huawei.opensdk.commonservice.localbroadcast.LocBroadcastReceiver;
import com.huawei.opensdk.loginmgr.LoginMgr;
import com.huawei.opensdk.loginmgr.LoginParam;

public class ESdkBLL implements LocBroadcastReceiver {
    private static final String TAG = ESdkBLL.class.getSimpleName();
    private Context mContext;
    /**
     * The same array is passed to registerBroadcast and unRegisterBroadcast, so the two stay
     * matched; every action here has a case in onReceive.
     */
    private String[] mActions = {
            "com.huawei.opensdk.login.success",
            "com.huawei.opensdk.login.failed",
            "com.huawei.opensdk.conf.confcallconnected",
            "com.huawei.opensdk.call.connected",
            "com.huawei.opensdk.call.end",
            "com.huawei.opensdk.call.coming",
            "com.huawei.opensdk.login.logout",
    };
    /**
     * Set only by the login success, failure and logout broadcasts, and read in onDestroy.
     */
    private boolean isLogin = false;

    public ESdkBLL(Context context) {
        this.mContext = context;
    }

    public void init() {
        LocBroadcast.getInstance().registerBroadcast(this, mActions);
    }

    public void doLogin(ServerConfig serverConfig) {
        Log.i(TAG, "doLogin");
        // Expects Globals to hold an access token. A missing conference account or config only
        // logs a message.
        AccessToken accessToken = Globals.getAccessToken();
        String confAccount = accessToken.getConferenceAccount();
        String confPwd = accessToken.getConferencePassword();

        if (!TextUtils.isEmpty(confAccount) && serverConfig != null) {
            if (TextUtils.isEmpty(serverConfig.getConferenceConnect())) {
                Log.e(TAG, "会议服务无法启动，地址为空");
                return;
            }
            // Expects host:port; for example "srv:5061" gives host srv and port 5061. A
            // non-numeric port makes parseInt throw NumberFormatException, and any part after a
            // second colon is ignored.
            String[] split = serverConfig.getConferenceConnect().split(":");
            if (split.length < 2) {
                Log.e(TAG, "url是无效的地址");
                return;
            }
            String confHost = split[0];
            int confPort = Integer.parseInt(split[1]);

            LoginParam loginParam = new LoginParam();
            // The same host and port serve as both the server address and the proxy address.
            loginParam.setServerPort(confPort);
            loginParam.setProxyPort(confPort);
            loginParam.setServerUrl(confHost);
            loginParam.setProxyUrl(confHost);
            loginParam.setUserName(confAccount);
            loginParam.setPassword(confPwd);
            loginParam.setVPN(false);
            loginParam.setSrtpMode(0);
            loginParam.setSipTransportMode(1);
            loginParam.setServerType(2);
            // The login result arrives later as a success or failed broadcast, handled in
            // onReceive.
            LoginMgr.getInstance().login(loginParam);
        } else {
            Log.e(TAG, mContext.getString(R.string.conf_empty_account));
        }
    }

    public void onDestroy() {
        LocBroadcast.getInstance().unRegisterBroadcast(this, mActions);
        if (isLogin) {
            LoginMgr.getInstance().logout();
        }
    }

    @Override
    public void onReceive(String action, Object data) {
        switch (action) {
            case "com.huawei.opensdk.login.success":
                Log.i(TAG, "login success");
                isLogin = true;
                break;
            case "com.huawei.opensdk.login.failed":
                Log.e(TAG, "login fail");
                isLogin = false;
                break;
            // A call ending needs no action here.
            case "com.huawei.opensdk.call.end":

                break;
            case "com.huawei.opensdk.login.logout":
                Log.e(TAG, "log out success");
                isLogin = false;
                break;
            case "com.huawei.opensdk.call.coming":
                Log.i(TAG, "ACTION_CALL_COMING");
                // NEW_TASK is needed because mContext is the service, not an activity. The screen
                // opens even when data is not a CallInfo, just without the call_info extra.
                Intent intent = new Intent(mContext, IncomingCallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (data instanceof CallInfo) {
                    intent.putExtra("call_info", (CallInfo) data);
                }
                mContext.startActivity(intent);
                break;
            case "com.huawei.opensdk.call.connected":
                // Unlike an incoming call, no screen opens here unless the data is a CallInfo.
                if (data instanceof CallInfo) {
                    CallInfo callInfo = (CallInfo) data;
                    Intent conferenceIntent = new Intent(mContext, VoiceConferenceActivity.class);
                    conferenceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    conferenceIntent.putExtra("call_info", callInfo);
                    mContext.startActivity(conferenceIntent);
                }
                break;
            case "com.huawei.opensdk.conf.confcallconnected":
                if (data instanceof CallInfo) {
                    CallInfo callInfo = (CallInfo) data;
                    Intent conferenceIntent = new Intent(mContext, ConferenceActivity.class);
                    conferenceIntent.putExtra("call_info", callInfo);
                    // The conference id comes from a static field of ConfListActivity, so it holds
                    // whatever that screen last stored.
                    conferenceIntent.putExtra("conf_id", ConfListActivity.mConfId);
                    conferenceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(conferenceIntent);
                }
                break;
        }
    }
}
