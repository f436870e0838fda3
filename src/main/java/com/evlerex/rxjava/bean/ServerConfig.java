/*
 * Holds the addresses and accounts of the MQTT broker, the conference server and the video
 * platform. The conference server comes with an address only, no account.
 */
package com.evlerex.rxjava.bean;

/**
 * Addresses ("host:port") and accounts of the MQTT broker, the conference server and the video
 * platform.
 */
public class ServerConfig {
    private String mqttConnect;
    private String mqttAccount;
    private String mqttPassword;
    /**
     * No account field goes with this address.
     */
    private String conferenceConnect;
    private String videoPlatformConnect;
    private String videoPlatformAccount;
    private String videoPlatformPassword;

    public String getMqttConnect() {
        return mqttConnect;
    }

    public String getMqttAccount() {
        return mqttAccount;
    }

    public String getMqttPassword() {
        return mqttPassword;
    }

    public String getConferenceConnect() {
        return conferenceConnect;
    }

    public String getVideoPlatformConnect() {
        return videoPlatformConnect;
    }

    public String getVideoPlatformAccount() {
        return videoPlatformAccount;
    }

    public String getVideoPlatformPassword() {
        return videoPlatformPassword;
    }
}
