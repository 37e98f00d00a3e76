package com.android.soltator.database;

import com.android.soltator.MainApplication;
import com.android.soltator.restmanager.jsonModels.OAuth;
import com.android.soltator.retrofit.ApiClient;

import d.l;

import java.io.IOException;

/**
 * Manages OAuth-related interactions with the API
 */
public class OAuthService {
    private static final String TAG = OAuthService.class.getSimpleName();

    /**
     * Uses the OAuth password grant. If the call throws IOException nothing is stored; otherwise
     * the response is returned to the caller whether or not tokens were saved.
     */
    public static l<OAuth> loginWithPassword(String username, String password) throws IOException {
        l<OAuth> response = ApiClient.getInstance().soltatorGoApi.requestOAuthTokenLogin("password", username,
                password, ApiClient.getInstance().clientId, ApiClient.getInstance().clientSecret).a();
        // Access token, refresh token, expiry and the Authorization header are all written
        // together only when this check passes, so they stay in step.
        if (response.a.a()) {
            OAuth oAuth = response.b;
            MainApplication.setOauthToken(oAuth.getAccessToken());
            MainApplication.setRefreshToken(oAuth.getRefreshToken());
            MainApplication.setTokenExpiry(oAuth.getExpires());
            ExtraHeaders.put("Authorization", "Bearer " + oAuth.getAccessToken());
        }
        return response;
    }

    public static l<OAuth> loginWithFacebook(String username, String fbToken) throws IOException {
        // External grant: the provider token is passed before the username here, so keep this
        // argument order when editing.
        l<OAuth> response = ApiClient.getInstance().soltatorGoApi.requestOAuthTokenExternal("external", "facebook",
                fbToken, username, ApiClient.getInstance().clientId, ApiClient.getInstance().clientSecret).a();
        if (response.a.a()) {
            OAuth oAuth = response.b;
            MainApplication.setOauthToken(oAuth.getAccessToken());
            MainApplication.setRefreshToken(oAuth.getRefreshToken());
            MainApplication.setTokenExpiry(oAuth.getExpires());
            ExtraHeaders.put("Authorization", "Bearer " + oAuth.getAccessToken());
        }
        return response;
    }

    public static l<OAuth> loginWithGoogle(String email, String googleToken) throws IOException {
        l<OAuth> response = ApiClient.getInstance().soltatorGoApi.requestOAuthTokenExternal("external", "google",
                googleToken, email, ApiClient.getInstance().clientId, ApiClient.getInstance().clientSecret).a();

        if (response.a.a()) {
            OAuth oAuth = response.b;
            MainApplication.setOauthToken(oAuth.getAccessToken());
            MainApplication.setRefreshToken(oAuth.getRefreshToken());
            MainApplication.setTokenExpiry(oAuth.getExpires());
            ExtraHeaders.put("Authorization", "Bearer " + oAuth.getAccessToken());
        }
        return response;
    }

    /**
     * The refresh token from the response is stored in place of the one passed in, so read the
     * stored value afterwards.
     */
    public static l<OAuth> refreshAccessToken(String refreshToken) throws IOException {
        l<OAuth> response = ApiClient.getInstance().soltatorGoApi.refreshToken("refresh_token", refreshToken,
                ApiClient.getInstance().clientId, ApiClient.getInstance().clientSecret, null, null).a();
        if (response.a.a()) {
            OAuth oAuth = response.b;
            MainApplication.setOauthToken(oAuth.getAccessToken());
            MainApplication.setRefreshToken(oAuth.getRefreshToken());
            MainApplication.setTokenExpiry(oAuth.getExpires());
            ExtraHeaders.put("Authorization", "Bearer " + oAuth.getAccessToken());
        }
        return response;
    }
}
