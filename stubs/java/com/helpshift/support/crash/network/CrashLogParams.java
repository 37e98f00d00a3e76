package com.helpshift.support.crash.network;

import com.helpshift.logger.model.CrashLogEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Helpshift SDK's crash-log request body: the logs, the user, the domain and the
 * format version as request parameters.
 */
public final class CrashLogParams {

    private CrashLogParams() {
    }

    public static Map<String, String> build(List<CrashLogEntry> logs, String userId, String domain, String version) {
        StringBuilder text = new StringBuilder();
        for (CrashLogEntry log : logs) {
            text.append(log.message).append('\n');
        }
        Map<String, String> params = new HashMap<>();
        params.put("logs", text.toString());
        params.put("uid", userId);
        params.put("domain", domain);
        params.put("v", version);
        return params;
    }
}
