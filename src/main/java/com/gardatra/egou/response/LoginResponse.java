/*
 * Holds the session key returned by a login, on top of the shared server response fields.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

public class LoginResponse extends ServerResponse {

    private String sessionKey;

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
