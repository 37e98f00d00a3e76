/*
 * Detects when the app comes to the foreground and goes to the background by counting activity
 * starts and stops. Both callbacks hand their work to a background worker, and the counters,
 * session and flags are static fields shared by those tasks. The first counted start of a
 * foreground period does the foreground work: it updates the review state and may open the review
 * screen, tells the core the app is in the foreground, fetches server config, starts the flow
 * controller according to its mode, sends pending events and uploads stored crash logs at most
 * once a day. When the stop count catches up with the start count, the flow controller is stopped
 * and the next start repeats the foreground work. A stop caused by a configuration change is not
 * counted, and it makes the following start uncounted too.
 */
package com.helpshift.support;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;

import com.helpshift.config.ReportConfig;
import com.helpshift.flows.FlowController;
import com.helpshift.logger.model.CrashLogEntry;
import com.helpshift.support.crash.network.CrashLogParams;
import com.helpshift.util.ConnectivityUtils;
import com.helpshift.util.CrashLogger;
import com.helpshift.util.SdkCore;
import com.helpshift.util.TimeUtils;
import com.helpshift.util.threading.worker.BackgroundWorker;

import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
final class LifecycleSessionTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Created lazily by getInstance and then reused.
     */
    private static LifecycleSessionTracker instance = null;

    /**
     * These counters are never reset, so only their equality matters. For example, starting A
     * gives 1/0, starting B gives 2/0, stopping A gives 2/1 and stopping B gives 2/2, which is
     * treated as going to the background.
     */
    private static int startedCount = 0;
    private static int stoppedCount = 0;

    /**
     * Created on the first counted start from the application context. The storage field is that
     * session's local storage.
     */
    private static HelpshiftSession session = null;
    private static LocalStorage storage = null;
    /**
     * True from the first counted start until the counts are equal again, so the foreground work
     * runs once per foreground period.
     */
    private static boolean initialized = false;

    /**
     * Set by a stop that happened during a configuration change. The recreated activity's start is
     * then skipped, which keeps the two counts balanced.
     */
    private static boolean changingConfigurations = false;

    private LifecycleSessionTracker() {
    }

    public static LifecycleSessionTracker getInstance() {
        if (instance == null) {
            instance = new LifecycleSessionTracker();
        }
        return instance;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // The application context is captured because the task runs later, and starting an
        // activity from it needs the new-task flag set below.
        final Context context = activity.getApplicationContext();
        BackgroundWorker.getInstance().submit(new Runnable() {
            public void run() {
                if(!changingConfigurations) {
                    if (session == null) {
                        session = new HelpshiftSession(context);
                        storage = session.localStorage;
                    }

                    startedCount ++;

                    if(!initialized) {
                        session.updateReviewState();
                        if (session.shouldShowReview()) {
                            // Show the review prompt.
                            Intent intent = new Intent(context, HSReview.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                        SdkCore.getCore().onAppForeground();
                        SdkCore.getCore().fetchServerConfig();
                        final FlowController flowController = SdkCore.getCore().getFlowController();
                        if(flowController.mode == FlowController.Mode.ACTIVE) {
                            flowController.startActive();
                        } else if(flowController.mode == FlowController.Mode.PASSIVE){
                            flowController.startPassive();
                        } else{
                            flowController.start();
                        }
                        SdkCore.getCore().sendPendingEvents();
                        // Connectivity is checked once, and the crash upload is attempted only
                        // when online and error reporting is enabled.
                        final boolean isConnected = ConnectivityUtils.isOnline(context);

                        synchronized (this) {
                            if (isConnected && ReportConfig.errorReportingEnabled) {
                                // Report previous crashes.
                                long lastReportedTime = storage.preferences.getLong("lastErrorReportedTime", 0);
                                long now = TimeUtils.getAdjustedTimeInMillis(
                                        SdkCore.getPlatform().getTimeSource().getServerTimeDelta());
                                // For example, with the last report at 10:00 and now at 09:00 the
                                // next day, the gap is 23 hours, so nothing is sent.
                                if (now - lastReportedTime > DateUtils.DAY_IN_MILLIS &&
                                        CrashLogger.getLogCount() > 0) {
                                    List<CrashLogEntry> crashLogs;
                                    if (CrashLogger.logStorage == null) {
                                        crashLogs = null;
                                    } else {
                                        crashLogs = CrashLogger.logStorage.getAll();
                                    }
                                    if (crashLogs != null && !crashLogs.isEmpty()) {
                                        // The time is stored before the request is issued, using
                                        // the same server-adjusted clock as the check above.
                                        storage.setLastErrorReportedTime(now);
                                        HelpshiftSession currentSession = session;
                                        if (crashLogs != null && !crashLogs.isEmpty()) {
                                            HelpshiftSession.CrashLogSentCallback sentCallback =
                                                    new HelpshiftSession.CrashLogSentCallback(currentSession);
                                            HelpshiftSession.CrashLogFailedCallback failedCallback =
                                                    new HelpshiftSession.CrashLogFailedCallback(currentSession);
                                            Handler successHandler = new Handler(sentCallback);
                                            Handler failureHandler = new Handler(failedCallback);
                                            // The success and failure handlers wrap the session's
                                            // crash-log callbacks.
                                            currentSession.apiClient.request("POST", "/events/crash-log",
                                                    CrashLogParams.build(crashLogs,
                                                            SdkCore.getCore().getUserManager().getActiveUser().identifier,
                                                            currentSession.localStorage.getValue("domain"), "2"),
                                                    successHandler, failureHandler, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Setting this makes later starts in the same foreground period skip the
                    // foreground work above.
                    initialized = true;
                }

                // Cleared on every start, so a configuration-change stop suppresses only the one
                // start that follows it.
                changingConfigurations = false;
            }
        });
    }

    @Override
    public final void onActivityResumed(Activity activity) {

    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Read now, on the calling thread, because the activity's state may have changed by the
        // time the task runs.
        final boolean isChangingConfigurations =
                activity != null && activity.isChangingConfigurations();
        BackgroundWorker.getInstance().submit(new Runnable() {
            public void run() {
                changingConfigurations = isChangingConfigurations;

                if(!changingConfigurations) {
                    stoppedCount ++;

                    // Every counted start has a matching stop, so the flags reset and the flow
                    // controller stops until the next foreground start.
                    if(startedCount == stoppedCount) {
                        initialized = false;
                        SdkCore.getCore().getFlowController().stop();
                    }
                }
            }
        });
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
