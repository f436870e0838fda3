// Stand-in for the lanvitia airimos InfoManager: platform address and session of the current login, set by LoginTask.
package com.lanvitia.airimos.manager;

public class InfoManager {
    private static volatile String sServer;
    private static volatile int sServicePort;
    private static volatile String sUserSession;

    public static String getServer() {
        return sServer;
    }

    static void setServer(String server) {
        sServer = server;
    }

    public static int getServicePort() {
        return sServicePort;
    }

    static void setServicePort(int port) {
        sServicePort = port;
    }

    public static String getUserSession() {
        return sUserSession;
    }

    static void setUserSession(String session) {
        sUserSession = session;
    }
}
