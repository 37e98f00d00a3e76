package com.helpshift.support;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.helpshift.util.CrashLogger;

import java.util.Map;

/**
 * Stand-in for the Helpshift SDK's session: its local storage, its client of the support service
 * and the review prompt state. The support service is outside this app: the client answers every
 * request as accepted, and no review prompt is configured.
 */
public final class HelpshiftSession {

    public final LocalStorage localStorage;
    public final ApiClient apiClient = new ApiClient();

    public HelpshiftSession(Context context) {
        localStorage = new LocalStorage(context.getApplicationContext());
    }

    public void updateReviewState() {
    }

    public boolean shouldShowReview() {
        return false;
    }

    public static final class ApiClient {

        public void request(String method, String path, Map<String, String> params,
                            Handler successHandler, Handler failureHandler, boolean authenticated) {
            successHandler.sendEmptyMessage(0);
        }
    }

    /** The crash logs were received: they are removed from the store. */
    public static final class CrashLogSentCallback implements Handler.Callback {

        public CrashLogSentCallback(HelpshiftSession session) {
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (CrashLogger.logStorage != null) {
                CrashLogger.logStorage.clear();
            }
            return true;
        }
    }

    /** The crash logs were not received: they stay for the next report. */
    public static final class CrashLogFailedCallback implements Handler.Callback {

        public CrashLogFailedCallback(HelpshiftSession session) {
        }

        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    }
}
