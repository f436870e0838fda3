/*
 * Holds the login answer and lets the cached copy be partly updated later, for example with new
 * tokens, topics, name or icon. The field names are the JSON keys, which is why they keep their
 * snake_case form.
 */
package com.evlerex.rxjava.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The login answer: the session tokens and the logged-in user. Cached in ACache, so it is
 * Serializable.
 */
public class AccessToken implements Serializable {
    /**
     * Fixed, so that a copy cached before fields were added still deserialises; changing the value
     * makes old cached copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String access_token;
    private String refresh_token;
    private String token_type;
    /**
     * A String here but a long in RefreshToken, so a refresh's value has to be converted before
     * setExpires_in.
     */
    private String expires_in;
    private String scope;
    /**
     * A token refresh also returns topics, and setTopics replaces these with them.
     */
    private List<String> topics;
    private String uuid;
    private String loginName;
    private String name;
    private String icon;
    private List<String> orgId;
    private String conferenceAccount;
    private String conferencePassword;
    /** "LEADER", "BOARD" or "GRID". */
    private String role;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public List<String> getTopics() {
        return topics;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    public String getUuid() {
        return uuid;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<String> getOrgId() {
        return orgId;
    }

    public String getConferenceAccount() {
        return conferenceAccount;
    }

    public String getConferencePassword() {
        return conferencePassword;
    }

    public String getRole() {
        return role;
    }
}
