package com.android.vivino.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers that ApiClient adds to every request, e.g. the Authorization header that OAuthService
 * sets after a sign-in. One shared instance; put is static, clear goes through getInstance().
 */
public class ExtraHeaders {

    private static final ExtraHeaders instance = new ExtraHeaders();

    private final Map<String, String> headers = new LinkedHashMap<>();

    public static ExtraHeaders getInstance() {
        return instance;
    }

    public static void put(String name, String value) {
        synchronized (instance.headers) {
            instance.headers.put(name, value);
        }
    }

    public static String get(String name) {
        synchronized (instance.headers) {
            return instance.headers.get(name);
        }
    }

    /**
     * A copy, so callers can iterate while another thread signs in or out.
     */
    public Map<String, String> getHeaders() {
        synchronized (headers) {
            return new LinkedHashMap<>(headers);
        }
    }

    public void clear() {
        synchronized (headers) {
            headers.clear();
        }
    }
}
