package com.android.vivino.restmanager.jsonModels;

/**
 * The answer of oauth/token. expires is the expiry time the server gives, kept as is.
 */
public class OAuth {
    private String access_token;
    private String refresh_token;
    private long expires;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public long getExpires() {
        return expires;
    }
}
