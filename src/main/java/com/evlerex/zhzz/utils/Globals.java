package com.evlerex.zhzz.utils;

import android.app.Application;
import android.location.Location;

import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.ServerConfig;

import august.plugin.entity.PluginApk;

/**
 * Session state kept in memory for the running process: the logged-in token, the server
 * configuration, the last known position, the loaded plugin and the X5 web core state.
 */
public class Globals {

    /**
     * The user's role, from {@link AccessToken#getRole()}.
     */
    public enum Role {
        LEADER, BOARD, GRID
    }

    private static volatile AccessToken sAccessToken;
    private static volatile ServerConfig sServerConfig;
    private static volatile Location sLocation;
    private static volatile PluginApk sPluginApk;
    private static volatile boolean sX5Loaded;
    private static volatile boolean sX5CoreInstalled;

    public static AccessToken getAccessToken() {
        return sAccessToken;
    }

    public static void setAccessToken(AccessToken accessToken) {
        sAccessToken = accessToken;
    }

    public static ServerConfig getServerConfig() {
        return sServerConfig;
    }

    public static void setServerConfig(ServerConfig serverConfig) {
        sServerConfig = serverConfig;
    }

    public static Location getLocation() {
        return sLocation;
    }

    public static void updateLocation(Location location) {
        sLocation = location;
    }

    /**
     * The role of the cached token; GRID when there is no token or its role is unknown.
     */
    public static Role getRole() {
        AccessToken token = sAccessToken;
        String role = token == null ? null : token.getRole();
        if (role != null) {
            for (Role r : Role.values()) {
                if (r.name().equals(role)) {
                    return r;
                }
            }
        }
        return Role.GRID;
    }

    public static boolean isLeaderRole() {
        return getRole() == Role.LEADER;
    }

    public static PluginApk getPluginApk() {
        return sPluginApk;
    }

    public static void initPlugin(Application application, PluginApk pluginApk) {
        sPluginApk = pluginApk;
    }

    /**
     * Set by the application once the web view has been initialised: true when it runs on X5.
     */
    public static void setX5Loaded(boolean loaded) {
        sX5Loaded = loaded;
    }

    /**
     * Set by the application when an X5 core has been installed while the app is running.
     */
    public static void setX5CoreInstalled(boolean installed) {
        sX5CoreInstalled = installed;
    }

    /**
     * True when this process runs without the X5 core but one is installed now, so a restart of
     * the app would load it.
     */
    public static boolean needRestart() {
        return sX5CoreInstalled && !sX5Loaded;
    }
}
