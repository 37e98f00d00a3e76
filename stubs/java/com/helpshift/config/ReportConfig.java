package com.helpshift.config;

/**
 * Stand-in for the Helpshift SDK's report settings (served by the support service): only the flag
 * that the session tracker reads. Error reporting is on.
 */
public final class ReportConfig {

    public static boolean errorReportingEnabled = true;

    private ReportConfig() {
    }
}
