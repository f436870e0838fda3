/*
 * Holds the answer to a token refresh: new access and refresh tokens, their type, lifetime, scope
 * and topic list for the same session.
 */
package com.evlerex.rxjava.bean;

import java.util.List;

/**
 * The answer to a token refresh: new tokens for the same session.
 */
public class RefreshToken {
    private String access_token;
    private String refresh_token;
    private String token_type;
    /**
     * A long here, while AccessToken stores expires_in as a String; copying it over needs a
     * conversion.
     */
    private long expires_in;
    private String scope;
    private List<String> topics;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getScope() {
        return scope;
    }

    public List<String> getTopics() {
        return topics;
    }
}
