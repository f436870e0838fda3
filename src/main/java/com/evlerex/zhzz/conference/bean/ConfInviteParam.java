package com.evlerex.zhzz.conference.bean;

import java.io.Serializable;

/**
 * Invitation to a conference, the content of an MQTT JOIN_CONFERENCE message.
 */
public class ConfInviteParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String conferenceId;
    private String accessCode;
    private String createBy;

    public String getConferenceId() {
        return conferenceId;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public String getCreateBy() {
        return createBy;
    }
}
