/*
 * Stores the login name and password, the server address and port, and a notification switch in
 * the app's default shared preferences, with one static getter and setter per key. The password
 * goes through AESUtil with AESUtil.AES_PASSWORD on both write and read, so getLoginPass reads
 * back only what setLoginPass stored. Each setter uses apply(), which updates the in-memory
 * preferences at once and writes to disk in the background.
 */
package com.evlerex.zhzz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evlerex.zhzz.R;

public class SharePreferenceUtil {
  /**
   * name,psw.ip.port.
   * 注：保存用户密码时，使用AES加密
   */
  private static final String KEY_LOGIN_NAME = "login_name";
  private static final String KEY_LOGIN_PASS = "login_pass";
  private static final String KEY_SERVER_ADDRESS = "server_address";
  private static final String KEY_SERVER_PORT = "server_port";
  /**
   * The only public key, and the only one holding a boolean where the others hold strings.
   */
  public static final String KEY_ENABLE_NOTIFICATION = "enable_notification";

  private static SharedPreferences getSps(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static String getLoginName(Context context) {
    return getSps(context).getString(KEY_LOGIN_NAME, "");
  }

  public static void setLoginName(Context context, String name) {
    getSps(context).edit().putString(KEY_LOGIN_NAME, name).apply();
  }

  public static String getLoginPass(Context context) {
    // An unset password reaches AESUtil.decrypt as an empty string, not as null.
    String rawPsw = getSps(context).getString(KEY_LOGIN_PASS, "");
    return AESUtil.decrypt(rawPsw, AESUtil.AES_PASSWORD);
  }

  public static void setLoginPass(Context context, String psw) {
    SharedPreferences sp = getSps(context);
    String encryptPsw = AESUtil.encrypt(psw, AESUtil.AES_PASSWORD);
    sp.edit().putString(KEY_LOGIN_PASS, encryptPsw).apply();
  }

  public static String getServerAddress(Context context) {
    // With no stored value the default comes from the config_http_server string resource, which
    // applies until setServerAddress stores something else.
    return getSps(context).getString(KEY_SERVER_ADDRESS,
        context.getString(R.string.config_http_server));
  }

  public static void setServerAddress(Context context, String url) {
    getSps(context).edit().putString(KEY_SERVER_ADDRESS, url).apply();
  }

  public static String getServerPort(Context context) {
    return getSps(context).getString(KEY_SERVER_PORT,
        context.getString(R.string.config_http_port));
  }

  public static void setServerPort(Context context, String port) {
    getSps(context).edit().putString(KEY_SERVER_PORT, port).apply();
  }

  public static boolean isNotificationEnabled(Context context) {
    // Defaults to true, so notifications count as enabled until enableNotification(context, false)
    // is stored.
    return getSps(context).getBoolean(KEY_ENABLE_NOTIFICATION, true);
  }

  public static void enableNotification(Context context, boolean enabled) {
    getSps(context).edit().putBoolean(KEY_ENABLE_NOTIFICATION, enabled).apply();
  }
}
