/*
 * Gets or renews OAuth tokens from the API with blocking calls, by password, by an external
 * Facebook or Google token, or by refresh token. Each method runs its request on the calling
 * thread and, on a successful HTTP status, stores the access token, refresh token and expiry in
 * MainApplication and sets an Authorization bearer header in ExtraHeaders. The Response is
 * returned either way, so callers check success themselves; a failed status leaves stored tokens
 * unchanged.
 */
package com.android.vivino.database;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.jsonModels.OAuth;
import com.android.vivino.retrofit.ApiClient;

import retrofit2.Response;

import java.io.IOException;

/**
 * Manages OAuth-related interactions with the API
 */
public class OAuthService {
    private static final String TAG = OAuthService.class.getSimpleName();

    public static Response<OAuth> loginWithPassword(String username, String password) throws IOException {
        // execute() blocks until the server answers and throws IOException on network failure, so
        // callers should run this off the UI thread.
        Response<OAuth> response = ApiClient.getInstance().soltatorGoApi.requestOAuthTokenLogin("password", username,
                password, ApiClient.getInstance().clientId, ApiClient.getInstance().clientSecret).execute();
        // Only a 2xx status stores anything; Retrofit leaves the body null for other statuses.
        if (response.raw().isSuccessful()) {
            OAuth oAuth = response.body();
            MainApplication.setOauthToken(oAuth.getAccessToken());
            MainApplication.setRefreshToken(oAuth.getRefreshToken());
            MainApplication.setTokenExpiry(oAuth.getExpires());
            // The header is "Bearer " followed by the access token, so a token abc gives "Bearer
            // abc".
            ExtraHeaders.put("Authorization", "Bearer " + oAuth.getAccessToken());
        }
        return response;
    }

    public static Response<OAuth> loginWithFacebook(String username, String fbToken) throws IOException {
        // Facebook and Google share one external endpoint, told apart by the provider string; here
        // the token comes before the user name, unlike the password grant.
        Response<OAuth> response = ApiClient.getInstance().soltatorGoApi.requestOAuthTokenExternal("external", "facebook",
                fbToken, username, ApiClient.getInstance().clientId, ApiClient.getInstance().clientSecret).execute();
        if (response.raw().isSuccessful()) {
            OAuth oAuth = response.body();
            MainApplication.setOauthToken(oAuth.getAccessToken());
            MainApplication.setRefreshToken(oAuth.getRefreshToken());
            MainApplication.setTokenExpiry(oAuth.getExpires());
            ExtraHeaders.put("Authorization", "Bearer " + oAuth.getAccessToken());
        }
        return response;
    }

    public static Response<OAuth> loginWithGoogle(String email, String googleToken) throws IOException {
        Response<OAuth> response = ApiClient.getInstance().soltatorGoApi.requestOAuthTokenExternal("external", "google",
                googleToken, email, ApiClient.getInstance().clientId, ApiClient.getInstance().clientSecret).execute();

        if (response.raw().isSuccessful()) {
            OAuth oAuth = response.body();
            MainApplication.setOauthToken(oAuth.getAccessToken());
            MainApplication.setRefreshToken(oAuth.getRefreshToken());
            MainApplication.setTokenExpiry(oAuth.getExpires());
            ExtraHeaders.put("Authorization", "Bearer " + oAuth.getAccessToken());
        }
        return response;
    }

    public static Response<OAuth> refreshAccessToken(String refreshToken) throws IOException {
        // The two trailing nulls leave the endpoint's last arguments unset.
        Response<OAuth> response = ApiClient.getInstance().soltatorGoApi.refreshToken("refresh_token", refreshToken,
                ApiClient.getInstance().clientId, ApiClient.getInstance().clientSecret, null, null).execute();
        if (response.raw().isSuccessful()) {
            OAuth oAuth = response.body();
            MainApplication.setOauthToken(oAuth.getAccessToken());
            // The refresh token from the response overwrites the stored one, so the argument
            // passed in is not kept.
            MainApplication.setRefreshToken(oAuth.getRefreshToken());
            MainApplication.setTokenExpiry(oAuth.getExpires());
            ExtraHeaders.put("Authorization", "Bearer " + oAuth.getAccessToken());
        }
        return response;
    }
}
