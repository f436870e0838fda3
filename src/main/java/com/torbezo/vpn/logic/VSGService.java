/*
 * Acts as the static entry point of a VPN client SDK. It checks login parameters and hands them to
 * CharonVpnService as intent extras, and it turns the service's detailed result codes into public
 * AuthState values that it passes to registered listeners on the handler's thread. It also reports
 * key and certificate status from a background task. For shared login and logout it lists other
 * packages running a service of the same class, binds to them one at a time through
 * GetSharedAuthInfoConnection, and asks each over IAuthInfo whether it is already authenticated.
 * The package lists, cursors, contexts and intent action are static fields shared by sharedLogin,
 * logout, checkServiceLoop, the connection callbacks and backgroundUpdatesharedState, so a second
 * call made while a flow is still probing overwrites that flow's state.
 */
package com.torbezo.vpn.logic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public class VSGService {
	/**
	 * Upper bound passed to getRunningServices when scanning for other packages' VPN service;
	 * running services beyond this count are not considered.
	 */
	private static final int MAX_RUNNING_SERVICE_NUM = 1000;

	/**
	 * Built with the no-argument constructor during class initialisation, so it posts to the
	 * Looper of whichever thread first loads this class; state listeners and shared-login
	 * callbacks run there.
	 */
	private static Handler sHandler = new Handler();

	/**
	 * Action used to bind to other packages' auth-info service. Both sharedLogin and logout assign
	 * it, so the most recent call decides the action for both flows.
	 */
	private static  String sCharonServiceIntentAction = null;
	private static  String sSDKVersion = "Version 2.1.2";
	/**
	 * Running services are matched by this class name and then filtered by package, so any other
	 * app embedding the same service class is found.
	 */
	private static final String CHARON_SERVICE_CLASS_NAME = "com.torbezo.vpn.logic.CharonVpnService";
	/**
	 * Listeners notified by stateNotify. Being an ArrayList, it lets the same listener be added
	 * twice, and that listener is then called twice per state.
	 */
	private static  ArrayList<StateListener> sStateListeners = new ArrayList<StateListener>();

	/**
	 * Context for the logout flow; GetSharedAuthInfoConnection copies it in its constructor, so it
	 * must be assigned before the connection is created.
	 */
	private static  Context sLogoutServiceContext = null;
	/**
	 * Context for the shared-login flow; like the logout context, it is copied by the connection's
	 * constructor and must be set first.
	 */
	private static  Context sStartServiceContext = null;
	/**
	 * Packages other than our own that were found running the service during the last sharedLogin
	 * scan, tried in list order.
	 */
	private static  ArrayList<String> sAppPkgNamesForLogin = new ArrayList<String>();
	private static  ArrayList<String> sAppPkgNamesForLogout = new ArrayList<String>();
	private static  GetSharedAuthInfoConnection sLoginConn = null;
	private static  GetSharedAuthInfoConnection sLogoutConn = null;
	/**
	 * Cursor into sAppPkgNamesForLogin. checkServiceLoop starts from it and stores the index it
	 * bound, and the callbacks increment it to move past a package that could not supply a login.
	 */
	private static  int sAppIndexForLogin = 0;
	private static  int sAppIndexForLogout = 0;

	/**
	 * Replaced on each sharedLogin, so results that arrive after a newer call go to the newer
	 * callback.
	 */
	private static SharedLoginCallback sSharedLoginCallback = null;

	
	/**
	 * Only one key/cert listener is held at a time.
	 */
	private static KeyCertStateListener certStateListener = null;
	static final String TAG = "VSG";
	/**
	 * Last public state delivered; STATE_DISABLED until the first stateNotify.
	 */
	private static int sState = AuthState.STATE_DISABLED;

	public static int getState() {
		return sState;
	}

	/**
	 * Stores the raw code, then lets privateState2PublicState overwrite sState with the grouped
	 * public code when the raw code belongs to a known group, and posts one runnable that passes
	 * that value and the unchanged sendSmsTime to every listener. The value is copied into
	 * publicState before posting, so a later stateNotify cannot change what this delivery reports.
	 * Example: 0x80000005 (certificate revoked) is delivered as AUTH_CERTIFICATE_ERROR,
	 * 0x80000003.
	 */
	static void stateNotify(final int state,final int sendSmsTime) {
		sState = state;
		privateState2PublicState(state);
		final int publicState = sState;
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				for(StateListener listener : sStateListeners)
					listener.stateChanged(publicState,sendSmsTime);
			}
		});
	}

	/**
	 * Works by writing sState directly rather than returning a value; a code not listed leaves
	 * sState holding the raw value stored by stateNotify. Some private codes equal their public
	 * result, e.g. AUTH_CERT_CHECK_ERROR and AUTH_CERTIFICATE_ERROR are both 0x80000003.
	 */
	private static void privateState2PublicState(int state) {
		switch (state) {
		case PrivateAuthState.AUTH_CERT_CHECK_ERROR:
		case PrivateAuthState.AUTH_CERT_EXPIRED:
		case PrivateAuthState.AUTH_CERT_REVOKED:
		case PrivateAuthState.AUTH_CERT_SIGNATURE_FAILED:
			sState = AuthState.AUTH_CERTIFICATE_ERROR;
			break;
		// Every combination of terminal-auth factors collapses to the single
		// AUTH_NEED_TERMINAL_AUTH. The private codes are OR-ed bits, e.g. MAC 0x40 | HOST 0x20 |
		// IP 0x200 = 0x260, which is AUTH_NEED_TERMINAL_AUTH_MAC_HOST_IP.
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HOST:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HOST_HARDWARE_HASH:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_MAC:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_MAC_HARDWARE_HASH:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_MAC_HOST:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_MAC_HOST_HARDWARE_HASH:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HOST_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HOST_HARDWARE_HASH_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_MAC_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_MAC_HARDWARE_HASH_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_MAC_HOST_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_MAC_HOST_HARDWARE_HASH_IP:
			sState = AuthState.AUTH_NEED_TERMINAL_AUTH;
			break;

		case PrivateAuthState.AUTH_OLD_PWD_CHECK_ERROR:
		case PrivateAuthState.AUTH_PWD_STRLENGTH_ERROR:
		case PrivateAuthState.AUTH_PWD_EXCEPT_NAME_ERROR:
		case PrivateAuthState.AUTH_PWD_SAME_ERROR:
		case PrivateAuthState.AUTH_PWD_CONSTRUCTION_ERROR:
			sState = AuthState.AUTH_PWD_CHANGE_ERROR;
			break;	
		// Unbound, missing and locked tokens are all reported as AUTH_DYNAMICTOKEN_AUTH_FAILED.
		case PrivateAuthState.AUTH_USER_NOT_BIND_TOKEN:
		case PrivateAuthState.AUTH_TOKEN_NOT_FOUND:
		case PrivateAuthState.AUTH_TOKEN_IS_LOCAKED:
			sState = AuthState.AUTH_DYNAMICTOKEN_AUTH_FAILED;
			break;
		// The four limit-reached codes become AUTH_TERMINAL_LIMIT_REACHED, which has the same
		// value, 0x80000058, as the hardware-hash variant.
		case PrivateAuthState.AUTH_TERMINAL_HARDWARE_HASH_FAILED_AND_LIMIT_REACHED:
		case PrivateAuthState.AUTH_TERMINAL_MAC_FAILED_AND_LIMIT_REACHED:
		case PrivateAuthState.AUTH_TERMINAL_HOST_FAILED_AND_LIMIT_REACHED:
		case PrivateAuthState.AUTH_TERMINAL_INFO_COMMIT_FAILED_AND_LIMIT_REACHED:
			sState = AuthState.AUTH_TERMINAL_LIMIT_REACHED;
			break;
		// The four collect-info codes become AUTH_NEED_TERMINAL_INFO_COLLECT, which has the same
		// value, 0x8000005B, as the hardware-hash variant.
		case PrivateAuthState.AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_HARDWARE_HASH:
		case PrivateAuthState.AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_MAC:
		case PrivateAuthState.AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_HOST:
		case PrivateAuthState.AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_IP:
			sState = AuthState.AUTH_NEED_TERMINAL_INFO_COLLECT;
			break;
		default:
			break;
		}
	}

	/**
	 * Called from getKeyCertState on the main thread with the decoded type and the first element
	 * of the caller's count array.
	 */
	public interface KeyCertStateListener {
		void keyCertState(KeyCertType state,int count);
	}
	
	/**
	 * Receives public AuthState codes from stateNotify on sHandler's thread; sendSmsTime is passed
	 * through unchanged from the caller of stateNotify.
	 */
	public interface StateListener {
		void stateChanged(int state,int sendSmsTime);
	}
		
	/**
	 * Bundle keys read by authStart. Only the keys it checks are required, and the whole bundle is
	 * forwarded to CharonVpnService, so any other keys pass through as extras.
	 */
	public interface Key {
		/**The authenticate information */
		public static final String KEY_USERNAME = "vsg_username";
		public static final String KEY_PASSWORD = "vsg_password";
		public static final String KEY_GATEWAY = "vsg_gateway";
		public static final String KEY_PORT = "vsg_port";
		public static final String KEY_ACCESSMODE = "vsg_mode";
		public static final String KEY_AUTHTYPE = "vsg_authtype";

		/** Additional authentication information */
		public static final String KEY_DYNAMICTOKEN = "keydynamictoken";
		public static final String KEY_SMS = "keysms";
		public static final String KEY_OLDPASSWORD = "keyoldpassword";
		public static final String KEY_NEWPASSWORD = "keynewpassword";

		/** Other information */
		public static final String KEY_SDKLOGPATH = "keysdklogpath";
		public static final String KEY_EXTERNALKEYTYPE = "keyexternalkeytype";
		public static final String KEY_USEGUOMISTANDARD = "keyuseguomistandard";
		public static final String KEY_REAUTH = "vsg_reauth";
		public static final String KEY_ACTIVITY_NAME = "vsg_activity";
		public static final String KEY_NOTIFICATEICON = "vsg_notificateicon";
		public static final String KEY_SESSION_NAME = "vsg_session";
		public static final String KEY_NOTIFICATEID = "vsg_notificateid";
		public static final String KEY_USENOTIFICATE = "vsg_usenotificate";
	}

	/**
	 * Values for CertParamKey.KEY_CERTSTORAGETYPE; authStart treats a missing value as local
	 * storage.
	 */
	public interface CertStorageType{
		public static final String CERTSTORAGETYPELOCAL = "certstoragetypelocal";
		public static final String CERTSTORAGETYPEEXTERNAL = "certstoragetypeexternal";
	}
	public interface ExternalKeyType{
		public static final String EXTERNALKEYTYPE_SANSECTF = "externalkeytypesansectf";
		public static final String EXTERNALKEYTYPE_LONGMAIBLT = "externalkeylongmaiblt";
	}
	/**
	 * Values for Key.KEY_ACCESSMODE. MODENC also decides which IAuthInfo method the shared-login
	 * connection uses to test authentication, and that startCharonServiceForSharedLogin sends only
	 * a tag.
	 */
	public interface AccessMode {
		public static final String MODECS = "vsg_mode_cs";
		public static final String MODENC = "vsg_mode_nc";
		public static final String MODEREMOTEAPP = "vsg_mode_remoteapp";
	}

	/**
	 * Values for KEY_AUTHTYPE. authStart requires extra keys only for USERNAME_PASSWORD,
	 * CERTIFICATE, DYNAMICTOKEN, SMS and FIRSTLOGINPWDCHANGE; the other types need only the common
	 * keys.
	 */
	public interface AuthenticateType {
		public static final String USERNAME_PASSWORD = "vsg_auth_password";
		public static final String CERTIFICATE = "vsg_auth_certificate";
		public static final String DYNAMICTOKEN = "vsg_auth_dynamictoken";
		public static final String SMS = "vsg_auth_sms";
		public static final String SENDSMS  = "vsg_auth_sendsms";
		public static final String ANONYMITY ="vsg_auth_anonymity";
		public static final String FIRSTLOGINPWDCHANGE = "vsg_auth_firstloginpwdchange";
		public static final String TERMINAL = "vsg_auth_terminal";
		public static final String TERMINALCOLLECTINFO ="vsg_auth_terminalcollectinfo";
	}
	/**
	 * Public codes seen by StateListener. Connection states share the 0xf1000000 prefix, the
	 * AUTH_NEED_ values are distinct single bits, and codes from 0x80000001 upward are failures,
	 * several of which are group codes produced by privateState2PublicState.
	 */
	public interface AuthState {
		public static final int STATE_DISABLED = 0xf1000000;
		public static final int STATE_CONNECTING = 0xf1000001;
		public static final int STATE_CONNECTED = 0xf1000002;
		public static final int STATE_DISCONNECTING = 0xf1000003;
		public static final int STATE_GENERIC_ERROR = 0xf1000004;

		public static final int AUTH_SUCCESS = 0x00000000;
		public static final int AUTH_NEED_USERNAMEPASSWORD = 0x00000001;
		public static final int AUTH_NEED_CERTIFICATE = 0x00000002;
		public static final int AUTH_NEED_DYNAMICTOKEN = 0x00000004;
		public static final int AUTH_NEED_SMS = 0x00000008;
		public static final int AUTH_NEED_TERMINAL_AUTH = 0x00000010;		
		public static final int AUTH_FRIST_LOGIN_MODIFY_PSW = 0x00000080;
		public static final int AUTH_PASSWORD_OVERTIME_USER = 0x00000100;
		
		public static final int AUTH_GET_RESOURCE_ERROR = 0xf0000001;
		public static final int AUTH_RESOURCE_NOTEXIST_ERROR = 0xf0000002;
		public static final int AUTH_GATEWAY_UNREACHABLE_ERROR = 0xf0000003;

		public static final int AUTH_NEED_TERMINAL_INFO_COLLECT = 0x8000005B;

		public static final int AUTH_TERMINAL_INFO_NEED_APPROVE = 0x8000005E;
		public static final int AUTH_TERMINAL_INFO_APPROVING = 0x8000005F;
		public static final int AUTH_TERMINAL_LIMIT_REACHED = 0x80000058;
		public static final int AUTH_TERMINAL_INFO_ALREADY_SUBMITTED = 0x80000065;


		public static final int AUTH_CERTIFICATE_ERROR = 0x80000003;
		public static final int AUTH_SMS_ERROR = 0x80000008;
		public static final int AUTH_SMS_NO_FIND_PHONENUM_ERROR = 0x80000052;
		public static final int AUTH_DYNAMICTOKEN_AUTH_FAILED = 0x80000007;

		public static final int AUTH_USER_SESSION_NOT_FOUND = 0x80000014;

		public static final int AUTH_ONLINE_OVER_LICENSE = 0x80000021;
		public static final int AUTH_USERNAME_LOCKED = 0x80000017;
		public static final int AUTH_FORCE_ATTACK_LOCK = 0x80000022;
		public static final int AUTH_USER_PASSWORD_ERROR = 0x80000002;
		public static final int AUTH_USER_NOT_FOUND_ERROR = 0x80000001;
		public static final int AUTH_PWD_CHANGE_ERROR = 0x80000043;
		public static final int AUTH_USER_AND_GROUP_NOT_FOUND = 0x8000001A;
		public static final int AUTH_USER_NO_ACL = 0x8000001E;
		public static final int AUTH_USER_OUTOF_VALID_PERIOD = 0x80000019;
		public static final int AUTH_MULTIFACTOR_REQUEST_NOT_LEGAL = 0x80000016;
		public static final int AUTH_CONNECT_SMS_ERROR = 0x80000053;

		public static final int AUTH_USER_NOT_SAME = 0x80000051;

		public static final int SSO_USERNOTLOGIN_OR_MAPIDNOTEXIST = 0xF0000005;

		public static final int USER_LOGOUT_COMPLETED = 0xf0000006;

		public static final int AUTH_NEED_SDKEY_ERROR = 0XF0000004;
	}
	/**
	 * SharedLoginCallback receives PARAMETER_ERROR only when sharedLogin gets a null action, and
	 * FAILED when no other package yields a login or the gateway is unreachable.
	 */
	public interface SharedCallbackValue{
		public static final int CALLBACK_SHARED_SUCCESS = 0;
		public static final int CALLBACK_SHARED_FAILED = 1;
		public static final int CALLBACK_PARAMETER_ERROR = 2;
	}

	public interface SharedLoginCallback{
		void sharedLoginCallback(int retcode);
	}

	/**
	 * Bundle keys for CERTIFICATE auth; which ones authStart requires depends on the storage type
	 * and on KEY_USEGUOMISTANDARD.
	 */
	public interface CertParamKey{
		/*Local cert param key.(Country cert)*/
		public static final String KEY_LOCALCERTSIGNCERT = "localcertsigncert";
		public static final String KEY_LOCALCERTSIGNCERTPASSWORD = "localcertsigncertpassword";
		public static final String KEY_LOCALCERTENCCERT = "localcertenccert";
		public static final String KEY_LOCALCERTENCCERTPASSWORD = "localcertenccertpassword";

		/*Local cert param key.(International cert)*/
		public static final String KEY_LOCALCERT_P12CERT = "localcertp12cert";
		public static final String KEY_LOCALCERT_P12PASSWORD = "localcert12certpassword";

		public static final String KEY_EXTERNALCERT_USEABLE = "externalcertuseable";

		/*External cert param key.*/
		public static final String KEY_EXTERNALCERT_CONTAINERNUM = "externalcertcontainernum";
		public static final String KEY_EXTERNALCERT_PIN = "externalcertpin";

		public static final String KEY_CERTSTORAGETYPE = "certstoragetype";
	}
	public interface CertExternalCertUsable{
		public static final String CERTEXTERNALCERTUSABLESIGN = "certexternalcertusablesign";
		public static final String CERTEXTERNALCERTUSABLEENC = "certexternalcertusableenc";
	}
	/**
	 * startCharonServiceForSharedLogin sets this key to "yes" in place of gateway details when the
	 * authenticated app uses NC mode.
	 */
	interface PrivateKey {
		/** When the Sharedlogin need to parameter,
		 *  this is to display specifies the NC Shared Login
		 */
		public static final String KEY_NC_SHARED_LOGIN_TAG = "nc_shared_login_tag";
	}
	
	/**
	 * Every code here is handled by privateState2PublicState, so listeners see a code from this
	 * list only where it numerically equals its public group code.
	 */
	private interface PrivateAuthState{
		public static final int AUTH_NEED_TERMINAL_AUTH_MAC = 0x00000040;
		public static final int AUTH_NEED_TERMINAL_AUTH_HOST = 0x00000020;
		public static final int AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH = 0x00000010;
		public static final int AUTH_NEED_TERMINAL_AUTH_IP = 0x00000200;
		public static final int AUTH_NEED_TERMINAL_AUTH_MAC_HOST = 0x00000060;
		public static final int AUTH_NEED_TERMINAL_AUTH_MAC_HARDWARE_HASH = 0x00000050;
		public static final int AUTH_NEED_TERMINAL_AUTH_MAC_IP = 0x00000240;	
		public static final int AUTH_NEED_TERMINAL_AUTH_HOST_HARDWARE_HASH = 0x00000030;
		public static final int AUTH_NEED_TERMINAL_AUTH_HOST_IP = 0x00000220;
		public static final int AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_IP = 0x00000210;
		public static final int AUTH_NEED_TERMINAL_AUTH_MAC_HOST_HARDWARE_HASH = 0x00000070;
		public static final int AUTH_NEED_TERMINAL_AUTH_MAC_HOST_IP = 0x00000260;
		public static final int AUTH_NEED_TERMINAL_AUTH_MAC_HARDWARE_HASH_IP = 0x00000250;
		public static final int AUTH_NEED_TERMINAL_AUTH_HOST_HARDWARE_HASH_IP = 0x00000230;
		public static final int AUTH_NEED_TERMINAL_AUTH_MAC_HOST_HARDWARE_HASH_IP = 0x00000270;
		public static final int	AUTH_CERT_CHECK_ERROR = 0x80000003;
		public static final int	AUTH_CERT_EXPIRED = 0x80000004;
		public static final int	AUTH_CERT_REVOKED = 0x80000005;
		public static final int	AUTH_CERT_SIGNATURE_FAILED = 0x80000006;
		
		public static final int AUTH_OLD_PWD_CHECK_ERROR = 0x80000043;
		public static final int AUTH_PWD_STRLENGTH_ERROR = 0x80000044;
		public static final int AUTH_PWD_EXCEPT_NAME_ERROR = 0x80000045;
		public static final int AUTH_PWD_SAME_ERROR = 0x80000046;
		public static final int AUTH_PWD_CONSTRUCTION_ERROR = 0x80000047;
		
		public static final int AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_HARDWARE_HASH = 0x8000005B;
		public static final int AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_MAC = 0x8000005C;
		public static final int AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_HOST = 0x8000005D;
		public static final int AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_IP = 0x80000064;
		
		public static final int AUTH_TERMINAL_HARDWARE_HASH_FAILED_AND_LIMIT_REACHED = 0x80000058;
		public static final int AUTH_TERMINAL_MAC_FAILED_AND_LIMIT_REACHED = 0x80000059;
		public static final int AUTH_TERMINAL_HOST_FAILED_AND_LIMIT_REACHED = 0x8000005A;
		public static final int AUTH_TOKEN_IS_LOCAKED = 0x80000057;
		public static final int AUTH_TOKEN_NOT_FOUND = 0x80000056;
		public static final int AUTH_USER_NOT_BIND_TOKEN = 0x80000055;
		public static final int AUTH_TERMINAL_INFO_COMMIT_FAILED_AND_LIMIT_REACHED = 0x80000060;
		
	}
	/**
	 * Declaration order matters: getKeyCertState maps the service's type codes 0 to 6 onto these
	 * constants in this order.
	 */
	public enum KeyCertType
	{
		KEYCERTTYPE_KEYNOTEXIST,
		KEYCERTTYPE_CERTNOTEXIST,
		KEYCERTTYPE_SM2_SIGN,
	    KEYCERTTYPE_SM2_ENC,
	    KEYCERTTYPE_SM2_SIGN_ENC,
	    KEYCERTTYPE_RSA_SIGN,
	    KEYCERTTYPE_RSA_ENC,
	}
	//Module method
	public static void registerKeyCertStateListener(KeyCertStateListener listener) {
		// Replaces any previously registered listener.
		certStateListener = listener;
	}
	public static void unregisterKeyCertStateListener(){
		certStateListener = null;
	}
	/**
	 * Runs CharonVpnService.getCertType off the main thread, which fills the one-element certtype
	 * array and the caller's certnum array. On the main thread it then turns certtype[0] into a
	 * KeyCertType for the listener. certnum must have at least one element. The listener is read
	 * only when the task finishes, so unregistering before then drops the result, and a type
	 * outside 0 to 6 produces no callback.
	 */
	@SuppressLint("NewApi")
	public static void getKeyCertState(final Context context,final int[] certnum){
		// The returned array is discarded; the call's effect is that Android creates the
		// app-specific external storage directories if they are missing.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			context.getExternalFilesDirs(null);
		}
		final int[] certtype = new int[1];
		AsyncTask<Void,Void,Integer> task = new AsyncTask<Void, Void, Integer>(){

			@Override
			protected Integer doInBackground(Void... params) {
				CharonVpnService.getCertType(context.getPackageName(), certtype, certnum);
				// The result travels through the captured arrays, so no value is returned.
				return null;
			}

			@Override
			protected void onPostExecute(Integer reg) {
				if (certStateListener == null)
					return;
					switch (certtype[0]) {
					case 0:
						certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_KEYNOTEXIST,certnum[0]);
						break;
					case 1:
						certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_CERTNOTEXIST,certnum[0]);
						break;
					case 2:
						certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_SM2_SIGN,certnum[0]);
						break;
					case 3:
						certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_SM2_ENC,certnum[0]);
						break;
					case 4:
						certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_SM2_SIGN_ENC,certnum[0]);
						break;
					case 5:
						certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_RSA_SIGN,certnum[0]);
						break;
					case 6:
						certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_RSA_ENC,certnum[0]);
						break;
					default:;
			      }
			}
		};
		task.execute();
	}
	/**
	 * Added without a duplicate check; unregisterListener removes only one occurrence.
	 */
	public static void registerListener(StateListener listener) {
		sStateListeners.add(listener);
	}

	public static void unregisterListener(StateListener listener) {
		sStateListeners.remove(listener);
	}

	/**
	 * Checks the bundle, and only when every required key is present does it start
	 * CharonVpnService with the whole bundle as extras. A missing key is logged and the method
	 * returns without starting the service or notifying listeners. The common keys KEY_ACCESSMODE,
	 * KEY_AUTHTYPE, KEY_GATEWAY and KEY_PORT are always required. Checks test only for null, so
	 * empty strings pass.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void authStart(Context context , Bundle bundle)
	{
		Log.i(TAG, "sdk version:" + sSDKVersion);
		if(context == null || bundle == null) {
			Log.e(TAG,"authStart failed! The parameter context or bundle is null! Please Check!");
			return;
		}
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			context.getExternalFilesDirs(null);
		}
		String accessmode = null,authtype = null;

		//The common keys
		accessmode = bundle.getString(Key.KEY_ACCESSMODE);
		if(accessmode == null){
			Log.e(TAG,"Have not set the KEY_ACCESSMODE, Please set the value!");
			return;
		}
		authtype = bundle.getString(Key.KEY_AUTHTYPE);
		if(authtype == null){
			Log.e(TAG,"Have not set the KEY_AUTHTYPE, Please set the value!");
			return;
		}
		if(bundle.getString(Key.KEY_GATEWAY) == null){
			Log.e(TAG,"Have not set the KEY_GATEWAY, Please set the value!");
			return;
		}
		if(bundle.getString(Key.KEY_PORT) == null){
			Log.e(TAG,"Have not set the KEY_PORT, Please set the value!");
			return;
		}
		
		//The username and password
		if(authtype.equals(AuthenticateType.USERNAME_PASSWORD)){
			if(bundle.getString(Key.KEY_USERNAME) == null){
				Log.e(TAG,"Have not set the KEY_USERNAME, Please set the value!");
				return;
			}
			if(bundle.getString(Key.KEY_PASSWORD) == null){
				Log.e(TAG,"Have not set the KEY_PASSWORD, Please set the value!");
				return;
			}
		}

		//The certificate
		if(authtype.equals(AuthenticateType.CERTIFICATE)){
			// A missing storage type counts as local. With local storage and KEY_USEGUOMISTANDARD
			// false (its default), a PKCS#12 certificate and password are required. With it true,
			// separate signing and encryption certificates with their passwords are required.
			// External storage needs only the PIN.
			if(bundle.getString(CertParamKey.KEY_CERTSTORAGETYPE,CertStorageType.CERTSTORAGETYPELOCAL).equals(CertStorageType.CERTSTORAGETYPELOCAL))
			{
				if(!bundle.getBoolean(Key.KEY_USEGUOMISTANDARD,false))
				{
					if(bundle.getString(CertParamKey.KEY_LOCALCERT_P12CERT) == null){
						Log.e(TAG,"Have not set the CertParamKey.KEY_LOCALCERT_P12CERT, Please set the value!");
						return;
					}
					if(bundle.getString(CertParamKey.KEY_LOCALCERT_P12PASSWORD) == null){
						Log.e(TAG,"Have not set the CertParamKey.KEY_LOCALCERT_P12PASSWORD, Please set the value!");
						return;
					}
				}
				else
				{
					if(bundle.getString(CertParamKey.KEY_LOCALCERTSIGNCERT) == null){
						Log.e(TAG,"Have not set the CertParamKey.KEY_LOCALCERTSIGNCERT, Please set the value!");
						return;
					}
					if(bundle.getString(CertParamKey.KEY_LOCALCERTSIGNCERTPASSWORD) == null){
						Log.e(TAG,"Have not set the CertParamKey.KEY_LOCALCERTSIGNCERTPASSWORD, Please set the value!");
						return;
					}
					if(bundle.getString(CertParamKey.KEY_LOCALCERTENCCERT) == null){
						Log.e(TAG,"Have not set the CertParamKey.KEY_LOCALCERTENCCERT, Please set the value!");
						return;
					}
					if(bundle.getString(CertParamKey.KEY_LOCALCERTENCCERTPASSWORD) == null){
						Log.e(TAG,"Have not set the CertParamKey.KEY_LOCALCERTENCCERTPASSWORD, Please set the value!");
						return;
					}
				}
			}
			else
			{
				if(bundle.getString(CertParamKey.KEY_EXTERNALCERT_PIN) == null){
					Log.e(TAG,"Have not set the CertParamKey.KEY_EXTERNALCERT_PIN, Please set the value!");
					return;
				}
			}
		}

		//The dynamic token
		if(authtype.equals(AuthenticateType.DYNAMICTOKEN))
		{
			if(bundle.getString(Key.KEY_DYNAMICTOKEN) == null){
				Log.e(TAG,"Have not set the KEY_DYNAMICTOKEN, Please set the value!");
				return;
			}
		}

		//The sms
		if(authtype.equals(AuthenticateType.SMS))
		{
			if(bundle.getString(Key.KEY_SMS) == null){
				Log.e(TAG,"Have not set the KEY_SMS, Please set the value!");
				return;
			}
		}

		//The first login password change
		if(authtype.equals(AuthenticateType.FIRSTLOGINPWDCHANGE))
		{
			if(bundle.getString(Key.KEY_OLDPASSWORD) == null){
				Log.e(TAG,"Have not set the KEY_OLDPASSWORD, Please set the value!");
				return;
			}
			if(bundle.getString(Key.KEY_NEWPASSWORD) == null){
				Log.e(TAG,"Have not set the KEY_NEWPASSWORD, Please set the value!");
				return;
			}
		}

		// The bundle is copied into the intent as is, so extras beyond the checked keys also reach
		// the service.
		Intent intent = new Intent(context,CharonVpnService.class);
		intent.putExtras(bundle);
		context.startService(intent);
	}
	
	/**
	 * With a null action it sends a full logout at once. With an action it collects other packages
	 * running the same service class and probes them one by one. If any of them is authenticated,
	 * the connection sends logout(false), which keeps that shared session; logout(true) runs only
	 * when none is. The probing is asynchronous, so this method returns before the outcome is
	 * known.
	 */
	public static void logout(Context context,String action){
		if(context == null) {
			Log.e(TAG,"logout failed! The parameter context is null! Please Check!");
			return;	
		}
		sLogoutServiceContext = context;
		if (action != null) {
			sCharonServiceIntentAction = action;
			// The list is rebuilt on each call, and our own package is left out, so only other
			// apps' services are probed.
			sAppPkgNamesForLogout.clear();
			String ownPkgName = sLogoutServiceContext.getPackageName();
			ActivityManager mgr = (ActivityManager) (sLogoutServiceContext
					.getSystemService(Context.ACTIVITY_SERVICE));
			for (RunningServiceInfo service : mgr.getRunningServices(MAX_RUNNING_SERVICE_NUM)) {
				if (CHARON_SERVICE_CLASS_NAME.equals(service.service.getClassName())) {
					String runningPkgName = service.service.getPackageName();
					Log.e(TAG, "my pkg name:" + ownPkgName + "  running pkg name:"
							+ runningPkgName);
					if (!runningPkgName.equals(ownPkgName)) {
						sAppPkgNamesForLogout.add(runningPkgName);
					}
				}
			}

			// Created after sLogoutServiceContext and the list are set, because its constructor
			// copies both.
			sLogoutConn = new GetSharedAuthInfoConnection(true);
			sAppIndexForLogout = 0;

			// True means no bind succeeded, including when the list is empty, so the full logout
			// is sent right away; otherwise the connection callback carries the flow on.
			if(checkServiceLoop(true, sAppPkgNamesForLogout, sLogoutConn))
				logout(true);
		}
		else {
			Log.i(TAG, "The parameter action is null: will  clear memory and logout!");
			logout(true);
		}
	}
	/**
	 * Asks CharonVpnService to log out, passing the flag as the string "true" or "false" under
	 * vsg_user_logout_flag. Relies on sLogoutServiceContext having been set by the public logout.
	 */
	private static void logout(boolean unbind) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(sLogoutServiceContext, CharonVpnService.class);
		bundle.putString("vsg_user_logout_flag", "" + unbind);
		intent.putExtras(bundle);
		sLogoutServiceContext.startService(intent);
	}

	/**
	 * Tries to reuse a login held by another app on the device. A null context or callback is only
	 * logged, while a null action reports CALLBACK_PARAMETER_ERROR. It then stores the callback,
	 * context and action in static fields, lists other packages running the service, and starts
	 * binding from index 0. The callback may fire here with FAILED when nothing can be bound, or
	 * later from the connection or from backgroundUpdatesharedState.
	 */
	public static void sharedLogin(final Context context , final  SharedLoginCallback callback, final String action) {
		if(context == null) {
			Log.e(TAG,"vsgCheckService failed! The parameter context is null! Please Check!");
			return;	
		}
		if(callback == null)
		{
			Log.e(TAG, "The parameter callback is null, please  implement the interface SharedLoginCallback!!!");
			return ;
		}
		if(action == null)
		{
			Log.e(TAG, "vsgCheckService  parameter  action is null!");
			callback.sharedLoginCallback(SharedCallbackValue.CALLBACK_PARAMETER_ERROR);
			return;
		}
		
		sSharedLoginCallback = callback;
		sStartServiceContext = context;
		sCharonServiceIntentAction = action;
		sAppPkgNamesForLogin.clear();
		String ownPkgName = context.getPackageName();
		ActivityManager mgr = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
		for (RunningServiceInfo service : mgr.getRunningServices(MAX_RUNNING_SERVICE_NUM)) {
			if (CHARON_SERVICE_CLASS_NAME.equals(service.service.getClassName())) {
				String runningPkgName = service.service.getPackageName();
				Log.e(TAG, "my pkg name:" + ownPkgName + "  running pkg name:" + runningPkgName);
				if (!runningPkgName.equals(ownPkgName)) {
					sAppPkgNamesForLogin.add(runningPkgName);
				}
			}
		}

		sAppIndexForLogin = 0;
		// Created after sStartServiceContext and the list are set, because its constructor copies
		// both.
		sLoginConn = new GetSharedAuthInfoConnection(false);

		if(checkServiceLoop(false, sAppPkgNamesForLogin, sLoginConn))
			callback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_FAILED);
	}

	/**
	 * Binds to the first package at or after the flow's stored cursor that accepts the bind, saves
	 * that index in the cursor and returns false, so the caller waits for onServiceConnected.
	 * Packages that refuse or throw SecurityException are skipped, and the cursor is written only
	 * on success. Example: packages [A, B, C] with cursor 1, B refuses and C binds, so the cursor
	 * becomes 2 and the result is false. With cursor 3 the loop body never runs and the result is
	 * true.
	 */
	private static boolean checkServiceLoop(Boolean isLogout,ArrayList<String> pkgNames,GetSharedAuthInfoConnection conn) {
		boolean result = true;
		int index = 0;
		Context context = null;
		if(isLogout) {
			context = sLogoutServiceContext;
			index = sAppIndexForLogout;
		}
		else {
			context = sStartServiceContext;
			index = sAppIndexForLogin;
		}
		for (int i = index; i < pkgNames.size(); i++) {
			Intent intent = new Intent();
			// The intent names both the action and the package, so only the chosen app's service
			// can match.
			intent.setAction(sCharonServiceIntentAction);
			intent.setPackage(pkgNames.get(i));
			boolean ret;
			try {
				ret = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
				if (ret) {
					Log.i(TAG, "Bind success:" + pkgNames.get(i));
					result = false;
					if(isLogout)
						sAppIndexForLogout = i;
					else
						sAppIndexForLogin = i;
					break;
				} else {
					context.unbindService(conn);
					Log.i(TAG, "Bind failed:" + pkgNames.get(i));
				}
			} catch (SecurityException e) {
				Log.e(TAG, "Have no permission to bind the service:" + pkgNames.get(i));
			}
		}
		if (result) {
			Log.i(TAG, "Have no apps authed!");
		}
		return result;
	}

	/**
	 * Starts our own CharonVpnService using the session of the authenticated app. In NC mode it
	 * sends only the shared-login tag and returns true without reading the remote service.
	 * Otherwise it copies gateway, port, cookie, session ID name and access mode from IAuthInfo
	 * into the extras. A null service or a RemoteException returns false, so the caller moves on
	 * to the next package.
	 */
	private static boolean startCharonServiceForSharedLogin(IAuthInfo service,String mode) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(sStartServiceContext,CharonVpnService.class);
		
		if(mode.equals(VSGService.AccessMode.MODENC))
		{
			bundle.putString(VSGService.PrivateKey.KEY_NC_SHARED_LOGIN_TAG, "yes") ;
			intent.putExtras(bundle);
			sStartServiceContext.startService(intent);
			return true;
		}
		String gate,port,cookie,sessionidname, accessmode;
		try {
			if (service != null) {
				accessmode = service.getAcccessMode();
				gate = service.getAppGateway();
				port = service.getAppPort();
				cookie = service.getAppCookie();
				sessionidname = service.getAppSessionIDName();
				bundle.putString(VSGService.Key.KEY_GATEWAY, gate);
				bundle.putString(VSGService.Key.KEY_PORT, port);
				bundle.putString("vsg_cookie", cookie);
				bundle.putString("vsg_session_id_name",sessionidname);
				bundle.putString(VSGService.Key.KEY_ACCESSMODE, accessmode);
				
			}
			else
			{
				Log.e(TAG, "Cann't get the bind service!");
				return false;
			}
		} catch (RemoteException e) {
			Log.i(TAG, "Catch the RemoteException:");
			e.printStackTrace();
			return false;
		}
		intent.putExtras(bundle);
		sStartServiceContext.startService(intent);
		return true;
	}

	/**
	 * Reports the result of a shared-login start on sHandler's thread. A code of 0 means success,
	 * and AUTH_GATEWAY_UNREACHABLE_ERROR fails at once without trying other packages. Any other
	 * code advances the login cursor and binds the next package, reporting FAILED only when none
	 * remain. It does nothing if sharedLogin has never stored a callback.
	 */
	static void backgroundUpdatesharedState(final int retcode) {
		if (sSharedLoginCallback != null) {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					if(retcode == 0)
						sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_SUCCESS);
					else if(retcode == AuthState.AUTH_GATEWAY_UNREACHABLE_ERROR)
					{
						Log.i(TAG, "The gateway is unreachable!");
						sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_FAILED);
					}
					else {
						sAppIndexForLogin ++;
						if(checkServiceLoop(false, sAppPkgNamesForLogin, sLoginConn))
							sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_FAILED);
					}
				}
			});
		}
	}

	/**
	 * This and the accessors below forward straight to CharonVpnService with no checks of their
	 * own; getNCModeVip reads its mVip field directly.
	 */
	public static String getSessionInfo()
	{
		return CharonVpnService.getResource();
	}
	public static String getVersion(){
		return sSDKVersion;
	}
	
	public static String getSSOPassword(String mapid)
	{
		return CharonVpnService.getSSOPassword(mapid);
	}
	
	public static int setSSOInfo(String username , String password ,String mapid)
	{
		return CharonVpnService.setSSOInfo( username ,  password , mapid);
	}
	
	public static int delSSOInfoByMapid(String mapid)
	{
		return CharonVpnService.delSSOInfoByMapid(mapid);
	}
	
	public static String getNCModeVip(){
		return CharonVpnService.mVip;
	}

	/**
	 * One connection serves a whole flow and is reused for every package in its list: each
	 * onServiceConnected either settles the outcome or unbinds and binds the next package with the
	 * same object. mIsLogout selects which static cursor and list it uses.
	 */
	private static class GetSharedAuthInfoConnection implements ServiceConnection {
		private IAuthInfo mAuthInfoService;
		private Context mServiceContext = null;
		private ArrayList<String> mPkgNames = null;
		private boolean mIsLogout;
		
		/**
		 * Copies the flow's context and the list reference at construction. The static lists are
		 * only cleared and refilled, never reassigned, so the reference keeps tracking them.
		 */
		public GetSharedAuthInfoConnection(boolean isLogout)
		{
			mIsLogout = isLogout;
			if(mIsLogout)
			{
				mServiceContext = sLogoutServiceContext;
				mPkgNames = sAppPkgNamesForLogout;
			}
			else
			{
				mServiceContext = sStartServiceContext;
				mPkgNames = sAppPkgNamesForLogin;
			}
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAuthInfoService = IAuthInfo.Stub.asInterface(service);
			boolean isAuthed = false;
			String accessmode = null;
			if (mAuthInfoService == null) {
				Log.e(TAG, "System error: The remote service is null");
			} else {
				try {
					accessmode = mAuthInfoService.getAcccessMode();
					if(accessmode.equals(VSGService.AccessMode.MODENC))
						isAuthed = mAuthInfoService.isNcConncted();
					else
						isAuthed = mAuthInfoService.isAppAuthSucceed();
				} catch (RemoteException e) {
					if(mIsLogout)
						Log.e(TAG, "Catch the RemoteException:" + mPkgNames.get(sAppIndexForLogout));
					else
						Log.e(TAG, "Catch the RemoteException:" + mPkgNames.get(sAppIndexForLogin));
				}
			}

			// For logout, an authenticated app means the session is shared, so only local state is
			// cleared. For login, NC mode reports success here immediately, while other modes wait
			// for backgroundUpdatesharedState after our service starts.
			if (isAuthed) {
				if(mIsLogout)
					Log.i(TAG, mPkgNames.get(sAppIndexForLogout) + " has authed!");
				else
					Log.i(TAG, mPkgNames.get(sAppIndexForLogin) + " has authed!");
				
				// logout
				if (mIsLogout) {
					mServiceContext.unbindService(this);
					Log.i(TAG, "have a app authed:will  clear memory but do not  logout!");
					logout(false);
					return;
				}

				if(accessmode.equals(VSGService.AccessMode.MODENC))
					sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_SUCCESS);
				// If the start returns false, control falls through and this package is treated
				// like one that is not authenticated.
				if (startCharonServiceForSharedLogin(mAuthInfoService,accessmode)) {
					mServiceContext.unbindService(this);
					return;
				}
			}
			if(mIsLogout)
				Log.i(TAG, mPkgNames.get(sAppIndexForLogout) + " doesn't have authed!");
			else
				Log.i(TAG, mPkgNames.get(sAppIndexForLogin) + " doesn't have authed!");
			// Unbinding before advancing keeps at most one binding open. The cursor then moves on
			// and checkServiceLoop resumes from the next package. Once the list is exhausted,
			// logout sends a full logout and login reports FAILED.
			mServiceContext.unbindService(this);
			if(mIsLogout)
				sAppIndexForLogout++;
			else
				sAppIndexForLogin++;
			if(checkServiceLoop(mIsLogout, mPkgNames, this))
			{
				if(mIsLogout){
					Log.i(TAG, "will  clear memory and logout!");
					logout(true);
				}
				else
				{
					sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_FAILED);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Drops the stale interface; the next onServiceConnected assigns a fresh one.
			mAuthInfoService = null;
		}
	}
}
