package com.android.vivino.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vivino.MainApplication;
import com.android.vivino.database.ExtraHeaders;
import com.android.vivino.database.OAuthService;
import com.android.vivino.restmanager.jsonModels.OAuth;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import soltator.web.app.R;

/**
 * The REST clients. Every field is the same endpoint set on the same base URL; soltatorGoNullsApi
 * also writes null fields into JSON bodies, so a partial update can clear a value.
 */
public class ApiClient {

    /** System property that overrides the api_base_url string resource. */
    public static final String BASE_URL_PROPERTY = "api.base.url";

    public static Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Uri.class, new UriAdapter()).create();

    private static ApiClient instance;

    public final String baseUrl;
    public final String clientId;
    public final String clientSecret;

    /**
     * Calls answer on the main thread, as Retrofit does by itself on a device; the JVM that the
     * tests and the start command run on would otherwise answer on OkHttp's threads.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public final SoltatorGoRestInterface api;
    public final SoltatorGoRestInterface soltatorApi;
    public final SoltatorGoRestInterface soltatorGoApi;
    public final SoltatorGoRestInterface soltatorGoNullsApi;
    public final SoltatorGoRestInterface checkoutApi;
    public final SoltatorGoRestInterface cellarApi;

    private final Context context;

    private ApiClient(Context context) {
        this.context = context;
        String url = System.getProperty(BASE_URL_PROPERTY, context.getString(R.string.api_base_url));
        baseUrl = url.endsWith("/") ? url : url + "/";
        clientId = context.getString(R.string.api_client_id);
        clientSecret = context.getString(R.string.api_client_secret);

        // A token kept from an earlier run goes on the requests again.
        if (MainApplication.getAppContext() != null && ExtraHeaders.get("Authorization") == null) {
            String token = MainApplication.getOauthToken();
            if (token != null) {
                ExtraHeaders.put("Authorization", "Bearer " + token);
            }
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeadersInterceptor())
                .authenticator(new TokenAuthenticator())
                .build();
        SoltatorGoRestInterface plain = new Retrofit.Builder().baseUrl(baseUrl).client(client).callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create(gson)).build()
                .create(SoltatorGoRestInterface.class);
        api = plain;
        soltatorApi = plain;
        soltatorGoApi = plain;
        checkoutApi = plain;
        cellarApi = plain;
        soltatorGoNullsApi = new Retrofit.Builder().baseUrl(baseUrl).client(client).callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeHierarchyAdapter(Uri.class, new UriAdapter()).serializeNulls().create())).build()
                .create(SoltatorGoRestInterface.class);
    }

    /**
     * Creates the clients; the Application calls it at start, tests call it again after setting
     * the base URL property.
     */
    public static synchronized ApiClient init(Context context) {
        instance = new ApiClient(context.getApplicationContext());
        return instance;
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            init(MainApplication.getAppContext());
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public long getUserId() {
        return MainApplication.getUserId();
    }

    /** Adds the ExtraHeaders (the Authorization header among them) to every request. */
    private static class HeadersInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            for (Map.Entry<String, String> header : ExtraHeaders.getInstance().getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            return chain.proceed(builder.build());
        }
    }

    /**
     * On a 401, refreshes the token once through OAuthService and retries the call with the new
     * Authorization header. A retried call that answers 401 again, or the token call itself, is
     * given up; a refused refresh also clears both stored tokens.
     */
    private static class TokenAuthenticator implements Authenticator {
        @Override
        public Request authenticate(Route route, okhttp3.Response response) throws IOException {
            if (response.priorResponse() != null || response.request().url().encodedPath().endsWith("oauth/token")) {
                return null;
            }
            synchronized (TokenAuthenticator.class) {
                String sent = response.request().header("Authorization");
                String current = ExtraHeaders.get("Authorization");
                // Another call may have refreshed the token while this one waited.
                if (current == null || current.equals(sent)) {
                    String refreshToken = MainApplication.getRefreshToken();
                    if (refreshToken == null) {
                        return null;
                    }
                    Response<OAuth> refreshed = OAuthService.refreshAccessToken(refreshToken);
                    if (!refreshed.isSuccessful()) {
                        // Only a refused grant ends the session; after a server error the tokens stay for the next try.
                        if (refreshed.code() == 400 || refreshed.code() == 401) {
                            MainApplication.clearSession();
                        }
                        return null;
                    }
                    current = ExtraHeaders.get("Authorization");
                }
                return response.request().newBuilder().header("Authorization", current).build();
            }
        }
    }
}
