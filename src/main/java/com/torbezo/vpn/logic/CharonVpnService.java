/*
 * Runs an Android VPN service that turns start intents into a connection profile plus
 * authentication parameters, then hands them to a worker thread that drives a native
 * authentication and tunnel library. onStartCommand and the lifecycle callbacks only record the
 * next request through setNextProfile. The thread started in onCreate wakes on that request and
 * either stops the current session or starts a new one, through start for a cookie or through
 * setBasicInfo followed by commonAuth. Status codes come back through authUpdateStatus,
 * tunnelUpdateStatus and sharedLoginUpdateStatus, which forward them to VSGService and to optional
 * notifications. In modes other than NC, bound clients receive an AuthInfoBinder that queries the
 * native session.
 */
package com.torbezo.vpn.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torbezo.vpn.data.VpnProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as both the VpnService and the Runnable run by mConnectionHandler; its own
 * monitor guards mNextProfile and mProfileUpdated between the thread calling onStartCommand and
 * the worker thread.
 */
public class CharonVpnService extends VpnService implements Runnable {
	private static final String TAG = "VSG";

	/**
	 * Set by the worker when a connection starts and cleared by stopCurrentConnection; non-null
	 * means there is a session to log out.
	 */
	private VpnProfile mCurrentProfile;
	/**
	 * Passed to native start and setBasicInfo; it comes from the "keysdklogpath" extra, or else a
	 * file is created under external storage.
	 */
	private String mDebugFile;
	private String mLogFile;
	/**
	 * Created lazily by the first terminal-type authentication and reused for every later one in
	 * this service instance.
	 */
	private HardwareInfoCollector mHardwareInfoCollector;

	/**
	 * Created in onCreate and returned from onBind whenever the access mode is not NC.
	 */
	private AuthInfoBinder mAuthInfoBinder;

	/**
	 * Auth type string from the last start intent without a cookie; it selects the argument layout
	 * that run builds for commonAuth.
	 */
	private String mAuthType;
	
	/**
	 * Credentials copied from intents; each request only overwrites the fields for its own auth
	 * type, so values from earlier requests stay in place and are sent again in the certificate
	 * argument array.
	 */
	private String mDynamicToken;
	private String mSms;
	private String mCertLocalCert;
	private String mCertLocalCertPassword;
	private String mCertLocalSignCert;
	private String mCertLocalSignCertPassword;
	private String mCertLocalEncCert;
	private String mCertLocalEncCertPassword;
	private String mCertExternalCertPin;
	private String mNewPwd;
	private String mOldPwd;

	/**
	 * Read from "externalcertcontainernum"; getInt yields 0 when the extra is missing.
	 */
	private int mCertExternalCertContailnum = 0;
	/**
	 * 1 only when the usable extra is "certexternalcertusablesign" and the standard flag is off;
	 * it is reset to 0 on each external-certificate request.
	 */
	private int mCertExternalCertUsable = 0;

	/**
	 * Activity used for the VPN configure intent; when null, the builder gets no configure intent.
	 */
	private Class mMainActivity;
	private boolean mUseNotification;
	private int mNotificationIcon;
	private int mNotificationID;

	/**
	 * Holds the last address handed to BuilderAdapter.addAddress, even if establish later fails.
	 */
	static String mVip;

	private boolean mUseGuomi = false;
	/**
	 * Serializes calls into VSGService.stateNotify; it is separate from the monitor that the
	 * worker holds.
	 */
	private final Object mServiceLock = new Object();

	/**
	 * 4 when "keyexternalkeytype" equals "externalkeylongmaiblt", otherwise 1; it stays 0 until
	 * the first request that carries an auth type, and it is passed to setBasicInfo.
	 */
	private int mExternalKeyType = 0;

	/**
	 * 0 means local storage and 1 means external; sent as the second certificate argument.
	 */
	private int mCertStorageType = 0;

	/**
	 * Holds MODENC, MODECS or MODEREMOTEAPP; it starts at 0, which matches none of them, and is
	 * left unchanged when "vsg_mode" is absent or unknown.
	 */
	private int mAccessmode;

	/**
	 * Access mode values passed to setBasicInfo and turned into strings by
	 * convertAccessModeToString.
	 */
	static final int MODENC = 1;
	static final int MODECS = 2;
	static final int MODEREMOTEAPP = 4;

	// tunnel state codes reported by the native side
	private final int TUNNEL_STATE_CHILD_SA_UP = 0;
	/**
	 * Only CHILD_SA_UP, CHILD_SA_DOWN, GENERIC_ERROR and DOWN_BY_REMOTE have their own cases in
	 * tunnelUpdateStatus; the other codes reach its default branch and are forwarded unchanged.
	 */
	private final int TUNNEL_STATE_CHILD_SA_DOWN = 1;
	private final int TUNNEL_STATE_AUTH_ERROR = 16;
	private final int TUNNEL_STATE_PEER_AUTH_ERROR = 17;
	private final int TUNNEL_STATE_LOOKUP_ERROR = 18;
	private final int TUNNEL_STATE_UNREACHABLE_ERROR = 19;
	private final int TUNNEL_STATE_GENERIC_ERROR = 20;
	private final int TUNNEL_STATE_DOWN_BY_REMOTE = 21;

	/**
	 * Read from "vsg_reauth" and true by default; when true the worker stops the current session
	 * before authenticating, and it is sent to setBasicInfo as 1 or 0.
	 */
	private boolean mReAuthFlag = true;

	/**
	 * Chooses userLogOut(1) or userLogOut(0) in stopCurrentConnection; requests without extras set
	 * it to true.
	 */
	private boolean mLogoutFlag = true;

	/**
	 * Returns null for 0 or any unknown value, so getAcccessMode yields null before any mode has
	 * been set.
	 */
	private static String convertAccessModeToString(int accessMode) {
		switch (accessMode) {
		case MODENC:
			return "vsg_mode_nc";
		case MODECS:
			return "vsg_mode_cs";
		case MODEREMOTEAPP:
			return "vsg_mode_remoteapp";
		default:
			return null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		// NC mode returns VpnService's own binder, and every other mode exposes the session query
		// interface instead.
		if (mAccessmode == MODENC) {
			return super.onBind(intent);
		} else {
			return mAuthInfoBinder;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is ignored; every path returns START_NOT_STICKY.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		Bundle extras = intent.getExtras();
		// An intent without extras is a disconnect request: full logout is selected and a null
		// profile is queued.
		if (extras == null) {
			mLogoutFlag = true;
			setNextProfile(null);
			return START_NOT_STICKY;
		}

		mDebugFile = extras.getString("keysdklogpath");

		// With no path supplied, the directory and file are created if needed; creation failures
		// are only printed, and the path is still used.
		if (mDebugFile == null) {
			File file = new File(DEBUG_FILE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			mDebugFile = file + File.separator + DEBUG_FILE;
			File logfile = new File(mDebugFile);

			if (!logfile.exists()) {
				try {
					logfile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 同一设备共享登录
		if ("yes".equals(extras.getString("nc_shared_login_tag", "no"))) {
			// A shared login on the same device only reports connected and switches to NC mode; no
			// profile is queued, so the worker does nothing.
			setState(VSGService.AuthState.STATE_CONNECTED, 0);
			mAccessmode = MODENC;
			return START_NOT_STICKY;

		}

		String strLogout = extras.getString(KEY_USERLOG_FLAG);

		// The mere presence of the logout key makes this a disconnect request; only the exact
		// string "true" selects full logout (flag 1), and any other value selects 0.
		if (strLogout != null) {
			if (strLogout.compareTo("true") == 0) {
				mLogoutFlag = true;
			} else
				mLogoutFlag = false;

			setNextProfile(null);
			return START_NOT_STICKY;
		}

		mReAuthFlag = extras.getBoolean("vsg_reauth", true);

		String cookie = extras.getString(KEY_COOKIE);
		VpnProfile profile;
		// With a cookie the existing session is reused, and the worker calls start instead of
		// authenticating; notification settings and the activity keep their earlier values on this
		// path.
		if (cookie != null) {
			profile = new VpnProfile();

			profile.setCookie(cookie);
			profile.setGateway(extras.getString("vsg_gateway"));
			profile.setPort(extras.getString("vsg_port"));
			profile.setSessionIDName(extras.getString(KEY_SESSION_ID_NAME));

			String mode;
			mode = extras.getString("vsg_mode");
			// An absent or unrecognized mode leaves mAccessmode as it was.
			if (mode != null) {
				if (mode.equals("vsg_mode_cs")) {
					mAccessmode = MODECS;
				} else if (mode.equals("vsg_mode_nc")) {
					mAccessmode = MODENC;
				} else if (mode.equals("vsg_mode_remoteapp")) {
					mAccessmode = MODEREMOTEAPP;
				}
			}
		} else {
			// Without a cookie this is a full authentication, so credentials are read according to
			// "vsg_authtype".
			profile = new VpnProfile();
			profile.setGateway(extras.getString("vsg_gateway"));
			profile.setPort(extras.getString("vsg_port"));
			mAuthType = extras.getString("vsg_authtype");
			// When no auth type is given, no credentials are read, and run then passes an empty
			// argument array to commonAuth.
			if (mAuthType != null) {
				mUseGuomi = extras.getBoolean(
						"keyuseguomistandard",
						false);

				// A missing extra defaults to "externalkeytypesansectf", which gives 1.
				if (extras
						.getString("keyexternalkeytype",
								"externalkeytypesansectf")
						.equals("externalkeylongmaiblt")) {
					mExternalKeyType = 4;
				} else {
					mExternalKeyType = 1;
				}

				if (mAuthType.equals("vsg_auth_password")) {
					profile.setUsername(extras
							.getString("vsg_username"));
					profile.setPassword(extras
							.getString("vsg_password"));
				} else if (mAuthType.equals("vsg_auth_certificate")) {

					// The storage type is reset on every certificate request; a missing extra
					// means local storage.
					mCertStorageType = 0;
					if (extras
							.getString(
									"certstoragetype",
									"certstoragetypelocal")
							.equals("certstoragetypeexternal")) {
						mCertStorageType = 1;
					}
					if (mCertStorageType == 0) {

						// Without the standard flag, one p12 certificate and its password are
						// read; with it, a separate signing certificate and encryption
						// certificate, each with its own password.
						if (!mUseGuomi) {
							mCertLocalCert = extras
									.getString("localcertp12cert");
							mCertLocalCertPassword = extras
									.getString("localcert12certpassword");
						} else {
							mCertLocalSignCert = extras
									.getString("localcertsigncert");
							mCertLocalSignCertPassword = extras
									.getString("localcertsigncertpassword");
							mCertLocalEncCert = extras
									.getString("localcertenccert");
							mCertLocalEncCertPassword = extras
									.getString("localcertenccertpassword");
						}
					} else {

						mCertExternalCertPin = extras.getString("externalcertpin");
						mCertExternalCertContailnum = extras
								.getInt("externalcertcontainernum");

						// The default "certexternalcertusableenc" keeps 0.
						mCertExternalCertUsable = 0;
						if (!mUseGuomi) {
							if (extras
									.getString(
											"externalcertuseable",
											"certexternalcertusableenc")
									.equals("certexternalcertusablesign")) {
								mCertExternalCertUsable = 1;
							}
						}
					}
				} else if (mAuthType.equals("vsg_auth_dynamictoken")) {
					mDynamicToken = extras
							.getString("keydynamictoken");
				} else if (mAuthType.equals("vsg_auth_sms")) {
					mSms = extras.getString("keysms");
				} else if (mAuthType
						.equals("vsg_auth_firstloginpwdchange")) {
					mOldPwd = extras.getString("keyoldpassword");
					mNewPwd = extras.getString("keynewpassword");
				}

			}

			String sessionName = extras.getString("vsg_session");
			// Defaults to "vpn" and becomes the Builder session name.
			profile.setName(sessionName == null ? "vpn" : sessionName);
			// getBoolean and getInt give false and 0 for missing extras, so notifications are off
			// by default.
			mUseNotification = extras.getBoolean("vsg_usenotificate");
			mNotificationIcon = extras
					.getInt("vsg_notificateicon");
			mNotificationID = extras.getInt("vsg_notificateid");

			String mode;
			mode = extras.getString("vsg_mode");
			if (mode != null) {
				if (mode.equals("vsg_mode_cs")) {
					mAccessmode = MODECS;
				} else if (mode.equals("vsg_mode_nc")) {
					mAccessmode = MODENC;
				} else if (mode.equals("vsg_mode_remoteapp")) {
					mAccessmode = MODEREMOTEAPP;
				}
			}

			String activityName = extras.getString("vsg_activity");
			if (activityName == null) {
				mMainActivity = null;
			} else {
				try {
					// If the class is not found, the exception is only printed and the previous
					// mMainActivity stays.
					mMainActivity = Class.forName(activityName);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		// If the worker has not yet taken an earlier pending profile, this one replaces it.
		setNextProfile(profile);

		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		mLogFile = getFilesDir().getAbsolutePath() + File.separator + LOG_FILE;

		// The binder exists before the worker starts; the worker blocks at once until the first
		// setNextProfile.
		mAuthInfoBinder = new AuthInfoBinder();
		mConnectionHandler = new Thread(this);
		mConnectionHandler.start();

	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRevoke() {
		// Revocation is treated like a disconnect request.
		setNextProfile(null);
	}

	@Override
	public void onDestroy() {
		// Set before queuing null so that the worker returns after stopping, which lets join below
		// complete.
		mTerminate = true;
		setNextProfile(null); // trigger handler.run() to terminate connection
		try {
			// wait so that stopCurrentConnection() gets executed (blocking)
			mConnectionHandler.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the VPN profile to connect to. The currently active connection is
	 * terminated and a new one is initiated by handler.run
	 *
	 * @param profile
	 *            VPN profile to connect to
	 */
	private void setNextProfile(VpnProfile profile) {
		// Setting the flag and calling notifyAll wakes the worker. Example: two calls arriving
		// before the worker wakes leave only the second profile, so it is the only one handled.
		synchronized (this) {
			mNextProfile = profile;
			mProfileUpdated = true;
			notifyAll();
		}
	}

	private Thread mConnectionHandler;

	private VpnProfile mNextProfile;

	// stop connection and/or connect to mNextProfile
	private volatile boolean mProfileUpdated;
	/**
	 * Checked only after a null profile has been handled; when set, run returns and the thread
	 * ends.
	 */
	private volatile boolean mTerminate;
	/**
	 * Set by stopCurrentConnection and cleared when a new authentication begins;
	 * tunnelUpdateStatus reads it to decide how to treat CHILD_SA_DOWN.
	 */
	private volatile boolean mIsDisconnecting;

	@Override
	public void run() {
		// The whole iteration runs inside synchronized(this); wait releases the monitor, but
		// native calls run while it is held, so setNextProfile blocks until they return.
		while (true) {
			synchronized (this) {
				try {
					while (!mProfileUpdated) {
						wait();
					}
					// Cleared before handling; a later setNextProfile sets it again and is handled
					// on the next pass.
					mProfileUpdated = false;

					// A null profile means disconnect; DISABLED is reported even when nothing was
					// connected.
					if (mNextProfile == null) {
						stopCurrentConnection();

						setState(VSGService.AuthState.STATE_DISABLED, 0);
						if (mTerminate) {
							return;
						}
					} else {
						// The cookie path skips stopCurrentConnection, the CONNECTING state and
						// setBasicInfo.
						if (mNextProfile.getCookie() != null) {
							mCurrentProfile = mNextProfile;
							mNextProfile = null;

							start(mCurrentProfile.getGateway(),
									mCurrentProfile.getPort(),
									mCurrentProfile.getCookie(),
									mCurrentProfile.getSessionIDName(),
									this.mDebugFile);
						} else {
							// With reauth off, the old session is not logged out before
							// mCurrentProfile is replaced.
							if (mReAuthFlag) {
								stopCurrentConnection();
							}
							mCurrentProfile = mNextProfile;
							mNextProfile = null;

							setState(VSGService.AuthState.STATE_CONNECTING, 0);

							authNotification(VSGService.AuthState.STATE_CONNECTING);
							mIsDisconnecting = false;

							// A new adapter for every authentication; it is handed to the native
							// side through setBasicInfo, and its name is the profile name.
							BuilderAdapter builderAdapter = new BuilderAdapter(
									mCurrentProfile.getName());
							// On every full authentication this runs before commonAuth, passing
							// the mode, reauth flag as 1 or 0, gateway, port, debug path, adapter,
							// standard flag, key type and package name.
							setBasicInfo(mAccessmode, mReAuthFlag ? 1 : 0,
									mCurrentProfile.getGateway(),
									mCurrentProfile.getPort(), this.mDebugFile,
									builderAdapter, mUseGuomi,
									this.mExternalKeyType, this.getPackageName());
							// Element 0 is always the AuthType ordinal as a decimal string.
							// Example: password gives {"0", username, password}. An unknown or
							// null auth type leaves the array empty.
							Object[] arguments = {};
							if ("vsg_auth_password".equals(mAuthType)) {

								arguments = new Object[3];
								arguments[0] = Integer
										.toString(AuthType.USERNAMEPASSWORD
												.ordinal());
								arguments[1] = mCurrentProfile.getUsername();
								arguments[2] = mCurrentProfile.getPassword();
							} else if ("vsg_auth_certificate".equals(mAuthType)) {
								// Eleven entries in all: storage type, the six local certificate
								// fields, the PIN, the container number and the usable flag;
								// fields for the mode not in use are sent too, and they may be
								// null.
								arguments = new Object[11];
								arguments[0] = Integer
										.toString(AuthType.CERTIFICATE
												.ordinal());
								arguments[1] = Integer.toString(mCertStorageType);
								arguments[2] = mCertLocalCert;
								arguments[3] = mCertLocalCertPassword;
								arguments[4] = mCertLocalSignCert;
								arguments[5] = mCertLocalSignCertPassword;
								arguments[6] = mCertLocalEncCert;
								arguments[7] = mCertLocalEncCertPassword;
								arguments[8] = mCertExternalCertPin;
								arguments[9] = Integer
										.toString(mCertExternalCertContailnum);
								arguments[10] = Integer
										.toString(mCertExternalCertUsable);
							} else if ("vsg_auth_anonymity".equals(mAuthType)) {

								arguments = new Object[1];
								arguments[0] = Integer.toString(AuthType.ANONYMITY
										.ordinal());
							} else if ("vsg_auth_dynamictoken".equals(mAuthType)) {
								arguments = new Object[2];
								arguments[0] = Integer.toString(AuthType.DYNAMICTOKEN
										.ordinal());
								arguments[1] = mDynamicToken;

							} else if ("vsg_auth_sendsms".equals(mAuthType)) {
								// Only the type code is sent, which is "4".
								arguments = new Object[1];
								arguments[0] = Integer.toString(AuthType.SENDSMS
										.ordinal());
							} else if ("vsg_auth_sms".equals(mAuthType)) {
								arguments = new Object[2];
								arguments[0] = Integer.toString(AuthType.SMS
										.ordinal());
								arguments[1] = mSms;

							} else if ("vsg_auth_terminal".equals(mAuthType)) {

								// Hardware data is collected once and reused by both terminal auth
								// types.
								if (mHardwareInfoCollector == null) {
									mHardwareInfoCollector = new HardwareInfoCollector(
											this);
									mHardwareInfoCollector.collectHardwarInfo();
								}

								arguments = new Object[5];
								arguments[0] = Integer.toString(AuthType.TERMINAL
										.ordinal());
								arguments[1] = mHardwareInfoCollector
										.getHardwareMark();
								// A null device name is replaced with "unknown"; the other values
								// are passed exactly as returned.
								arguments[2] = mHardwareInfoCollector
										.getDeviceName() == null ? "unknown"
										: mHardwareInfoCollector.getDeviceName();
								arguments[3] = mHardwareInfoCollector
										.getManufacturer();
								arguments[4] = mHardwareInfoCollector.getIMEI();
							} else if ("vsg_auth_terminalcollectinfo"
									.equals(mAuthType)) {
								if (mHardwareInfoCollector == null) {
									mHardwareInfoCollector = new HardwareInfoCollector(
											this);
									mHardwareInfoCollector.collectHardwarInfo();
								}

								arguments = new Object[5];
								arguments[0] = Integer
										.toString(AuthType.TERMINALCOLLECTINFO
												.ordinal());
								arguments[1] = mHardwareInfoCollector
										.getHardwareMark();
								arguments[2] = mHardwareInfoCollector
										.getDeviceName() == null ? "unknown"
										: mHardwareInfoCollector.getDeviceName();
								arguments[3] = mHardwareInfoCollector
										.getManufacturer();
								arguments[4] = mHardwareInfoCollector.getIMEI();
							} else if ("vsg_auth_firstloginpwdchange"
									.equals(mAuthType)) {
								arguments = new Object[3];
								arguments[0] = Integer
										.toString(AuthType.FIRSTLOGINPWDCHANGE
												.ordinal());
								arguments[1] = mOldPwd;
								arguments[2] = mNewPwd;
							}

							// The return value of commonAuth is not used here.
							this.commonAuth(arguments);

						}

					}

				} catch (InterruptedException e) {
					// After an interrupt the connection is stopped and DISABLED is reported, then
					// the loop goes back to waiting.
					stopCurrentConnection();
					setState(VSGService.AuthState.STATE_DISABLED, 0);
				}
			}
		}
	}

	/**
	 * Reentrant, since run calls it while already holding the monitor. It does nothing without a
	 * current profile, so DISCONNECTING and logout happen at most once per session.
	 */
	private void stopCurrentConnection() {
		synchronized (this) {
			if (this.mCurrentProfile != null) {

				setState(VSGService.AuthState.STATE_DISCONNECTING, 0);

				if (mLogoutFlag) {
					userLogOut(1);
				} else {
					userLogOut(0);
				}

				// Tells tunnelUpdateStatus that the coming CHILD_SA_DOWN is expected.
				mIsDisconnecting = true;

				this.mCurrentProfile = null;
			}
		}
	}

	/**
	 * The ordinals are the numeric codes sent as the first argument, so reordering the constants
	 * changes what the native side receives.
	 */
	private enum AuthType {
		USERNAMEPASSWORD, CERTIFICATE, ANONYMITY, DYNAMICTOKEN, SENDSMS, SMS, TERMINAL, TERMINALCOLLECTINFO, FIRSTLOGINPWDCHANGE,
	}

	/**
	 * The code is logged in hex and used both for the state, with ifNeedMapID passed through, and
	 * for the notification.
	 */
	public void authUpdateStatus(int code, int ifNeedMapID) {
		Log.e(TAG, "authupdatestatus:" + Integer.toHexString(code));

		setState(code, ifNeedMapID);
		authNotification(code);
	}

	public void tunnelUpdateStatus(int code) {
		Log.e(TAG, "tunnelupdatestatus:" + code);

		// Tunnel codes are mapped onto VSGService states. Example: 16 has no case, so setState
		// receives 16 unchanged.
		switch (code) {
		case TUNNEL_STATE_CHILD_SA_UP:
			authNotification(VSGService.AuthState.STATE_CONNECTED);

			setState(VSGService.AuthState.STATE_CONNECTED, 0);

			break;
		case TUNNEL_STATE_CHILD_SA_DOWN:
			// A drop that was not requested reports CONNECTING without any notification; after
			// stopCurrentConnection nothing is reported here.
			if (!mIsDisconnecting) {

				setState(VSGService.AuthState.STATE_CONNECTING, 0);
			}
			// else is already done in stopCurrentConnection()
			break;
		case TUNNEL_STATE_GENERIC_ERROR:
			authNotification(VSGService.AuthState.STATE_GENERIC_ERROR);

			setState(VSGService.AuthState.STATE_GENERIC_ERROR, 0);

			break;
		case TUNNEL_STATE_DOWN_BY_REMOTE:
			authNotification(VSGService.AuthState.STATE_DISABLED);

			setState(VSGService.AuthState.STATE_DISABLED, 0);
			break;
		default:
			setState(code, 0);
			Log.e(TAG, "Unknown status code received");
			break;
		}
	}

	/**
	 * Unlike authUpdateStatus, this shows no notification and also forwards the code to
	 * VSGService.backgroundUpdatesharedState.
	 */
	public void sharedLoginUpdateStatus(int code) {
		Log.e(TAG, "sharedLoginStatus:" + Integer.toHexString(code));

		setState(code, 0);

		VSGService.backgroundUpdatesharedState(code);

		return;
	}

	/**
	 * Does nothing unless "vsg_usenotificate" was set; each known state code gets a fixed text,
	 * and every other code falls back to a generic one.
	 */
	private void authNotification(int code) {
		if (!mUseNotification) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String str = null;
		switch (code) {
		case VSGService.AuthState.STATE_DISABLED:
			str = "已断开...";
			break;

		case VSGService.AuthState.STATE_CONNECTING:
			str = "连接中...";
			break;

		case VSGService.AuthState.STATE_DISCONNECTING:
			str = "断开连接中...";
			break;

		case VSGService.AuthState.STATE_CONNECTED:
			str = "已连接";
			break;
		case VSGService.AuthState.STATE_GENERIC_ERROR:
			str = "Vpn隧道内部错误！";
			break;
		case VSGService.AuthState.AUTH_SUCCESS:
			str = "登录成功";
			break;

		case VSGService.AuthState.AUTH_USER_SESSION_NOT_FOUND:
			str = "用户会话超时，请重新登录!";
			break;
		case VSGService.AuthState.AUTH_USER_NO_ACL:
			str = "该用户没有任何访问权限";
			break;
		case VSGService.AuthState.AUTH_GATEWAY_UNREACHABLE_ERROR:
			str = "网关不可达";
			break;
		case VSGService.AuthState.AUTH_ONLINE_OVER_LICENSE:
			str = "系统在线用户数已达最大,请稍后再试";
			break;
		default:
			str = "未知错误！";
			break;
		}

		// Built with the context-only Builder constructor, hence the suppression; auto-cancel
		// means a tap dismisses the notification.
		@SuppressWarnings("deprecation")
		Notification notification = new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(mNotificationIcon).setCategory("service")
				.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
				.setUsesChronometer(true).setContentTitle("通知")
				.setContentText(str).setAutoCancel(true).build();

		// The fixed ID from the intent makes each notification replace the previous one.
		notificationManager.notify(mNotificationID, notification);

	}

	/**
	 * Every state change in this class passes through here.
	 */
	private void setState(int code, int ifNeedMapID) {
		synchronized (mServiceLock) {
			VSGService.stateNotify(code, ifNeedMapID);
		}
	}

	public static String getResource() {
		return getIntergation();
	}

	/**
	 * Addresses, routes and MTU are cached so that they can be replayed; DNS servers and search
	 * domains go only to the live builder, so establishNoDns rebuilds without them.
	 */
	public class BuilderAdapter {
		private final String mName;
		private BuilderCache mCache;
		private BuilderCache mEstablishedCache;
		private VpnService.Builder mBuilder;

		public BuilderAdapter(String name) {
			mName = name;
			mBuilder = createBuilder(name);
			mCache = new BuilderCache();
		}

		private VpnService.Builder createBuilder(String name) {
			VpnService.Builder builder = new VpnService.Builder();

			// Uses the field mName, which the constructor assigns before calling this method.
			builder.setSession(this.mName);

			Context context = getApplicationContext();
			// Lets the system VPN screen open the given activity.
			if (mMainActivity != null) {
				Intent intent = new Intent(context, mMainActivity);
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setConfigureIntent(pendingIntent);
			}
			return builder;
		}

		/**
		 * The cache accepts any value, so an invalid address only fails at establish, where
		 * applyData hands it to the builder.
		 */
		public synchronized boolean addAddress(String address, int prefixLength) {
			try {
				mCache.addAddress(address, prefixLength);
				mVip = address;
			} catch (IllegalArgumentException ex) {
				return false;
			}
			return true;
		}

		public synchronized boolean addDnsServer(String address) {
			try {
				mBuilder.addDnsServer(address);
			} catch (IllegalArgumentException ex) {
				return false;
			}
			return true;
		}

		public synchronized boolean addRoute(String address, int prefixLength) {
			try {
				mCache.addRoute(address, prefixLength);
			} catch (IllegalArgumentException ex) {
				return false;
			}
			return true;
		}

		public synchronized boolean addSearchDomain(String domain) {
			try {
				mBuilder.addSearchDomain(domain);
			} catch (IllegalArgumentException ex) {
				return false;
			}
			return true;
		}

		/**
		 * The builder is set first, so a rejected MTU leaves the cache unchanged.
		 */
		public synchronized boolean setMtu(int mtu) {
			try {
				mBuilder.setMtu(mtu);
				mCache.setMtu(mtu);

			} catch (IllegalArgumentException ex) {
				return false;
			}

			return true;
		}

		/**
		 * Applies the cached entries and establishes the interface. On success it swaps in a fresh
		 * builder and cache and keeps the applied cache for establishNoDns. It returns the
		 * detached descriptor, which the caller then owns, or -1.
		 */
		public synchronized int establish() {
			ParcelFileDescriptor pfd;
			try {
				if (mCache != null) {
					mCache.applyData(mBuilder);
				}
				pfd = mBuilder.establish();
			} catch (Exception e) {
				// catch everything as this might be some java.lang.*
				// exception as well. if the Builder doesn't fail here it most
				// likely fail on the daemon side.
				e.printStackTrace();
				return -1;
			}

			// A null result returns -1 and keeps the current builder and cache.
			if (pfd == null) {
				// this is not an error of our implementation
				return -1;
			}
			mBuilder = createBuilder(mName);
			mEstablishedCache = mCache;
			mCache = new BuilderCache();
			return pfd.detachFd();
		}

		/**
		 * Rebuilds an interface from the last established cache with a fresh builder; it returns
		 * -1 when establish has never succeeded.
		 */
		public synchronized int establishNoDns() {
			if (mEstablishedCache == null) {
				return -1;
			}

			ParcelFileDescriptor pfd;
			try {
				VpnService.Builder builder = createBuilder(mName);
				mEstablishedCache.applyData(builder);
				// Create a new interface using the builder and the
				// established parameters.
				pfd = builder.establish();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

			if (pfd == null) {
				return -1;
			}
			return pfd.detachFd();
		}

	}

	/**
	 * Records addresses, routes and the MTU; applyData replays them onto a builder in that order.
	 */
	public class BuilderCache {
		private class PrefixedAddress {
			public String mAddress;
			public int mPrefix;

			public PrefixedAddress(String address, int prefix) {
				mAddress = address;
				mPrefix = prefix;
			}
		}

		private final List<PrefixedAddress> mAddresses = new ArrayList<PrefixedAddress>();
		private final List<PrefixedAddress> mRoutes = new ArrayList<PrefixedAddress>();
		private int mMtu;

		public void addAddress(String address, int prefix) {
			mAddresses.add(new PrefixedAddress(address, prefix));
		}

		public void addRoute(String address, int prefix) {
			mRoutes.add(new PrefixedAddress(address, prefix));
		}

		public void setMtu(int Mtu) {
			mMtu = Mtu;
		}

		/**
		 * The MTU is applied even if setMtu was never called, in which case it is 0.
		 */
		public void applyData(VpnService.Builder builder) {
			for (PrefixedAddress pa : mAddresses) {
				builder.addAddress(pa.mAddress, pa.mPrefix);
			}

			for (PrefixedAddress pa : mRoutes) {
				builder.addRoute(pa.mAddress, pa.mPrefix);
			}

			builder.setMtu(mMtu);
		}
	}

	/**
	 * Native methods implemented in the libraries loaded by the static block; AuthInfoBinder, run
	 * and stopCurrentConnection call them.
	 */
	private native String getCookie();

	private native void userLogOut(int flag);

	private native int isAuthSucceed();

	private native void start(String address, String port, String cookie,
			String sessionIDName, String debugFile);

	private native String getGateway();

	private native String getPort();

	private native String getSessionIdName();

	/**
	 * reauthflag receives 1 or 0 from mReAuthFlag.
	 */
	private native void setBasicInfo(int accessmode, int reauthflag,
			String vsgIP, String vsgPort, String pDebugFile,
			BuilderAdapter AndroidAdapter, boolean useguomi, int keytype,
			String localAppPackname);

	/**
	 * Evaluated once at class initialization.
	 */
	public static final String DEBUG_FILE_PATH = Environment
			.getExternalStorageDirectory() + "/vsgsdklog";
	public static final String DEBUG_FILE = "debug.txt";
	public static final String LOG_FILE = "charon.log";
	/**
	 * Extra keys read in onStartCommand.
	 */
	public static final String KEY_COOKIE = "vsg_cookie";
	public static final String KEY_SESSION_ID_NAME = "vsg_session_id_name";
	public static final String KEY_USERLOG_FLAG = "vsg_user_logout_flag";

	public native int commonAuth(Object[] arguments);

	public native void setPkgNameForSansecKey(String packagename);

	static {
		// Loaded in this order during class initialization, before any native call; a missing
		// library makes class loading fail.
		System.loadLibrary("gmp");
		System.loadLibrary("cachecert");
		System.loadLibrary("TKHooklib");
		System.loadLibrary("androidbridge");
		System.loadLibrary("auth");
	}

	public static native String getIntergation();

	public static native void getCertType(String filepath, int[] certtype,
			int[] usetype);

	public static native int setSSOInfo(String mapid, String username,
			String password);

	public static native String getSSOPassword(String mapid);

	public static native int delSSOInfoByMapid(String mapid);

	/**
	 * Each call queries the native session at that moment; getAcccessMode returns null while no
	 * mode is set.
	 */
	public class AuthInfoBinder extends IAuthInfo.Stub {
		@Override
		public boolean isAppAuthSucceed() throws RemoteException {

			// Any nonzero native result counts as success.
			return isAuthSucceed() != 0;
		}

		@Override
		public String getAppCookie() throws RemoteException {

			return getCookie();
		}

		@Override
		public String getAppGateway() throws RemoteException {
			return getGateway();
		}

		@Override
		public String getAppPort() throws RemoteException {
			return getPort();
		}

		@Override
		public String getAppSessionIDName() throws RemoteException {
			return getSessionIdName();
		}

		@Override
		public boolean isNcConncted() throws RemoteException {
			// Compares the current VSGService state with CONNECTED, so it reports true only in
			// that state.
			return VSGService.getState() == VSGService.AuthState.STATE_CONNECTED;
		}

		@Override
		public String getAcccessMode() throws RemoteException {

			return convertAccessModeToString(mAccessmode);
		}
	}
}
