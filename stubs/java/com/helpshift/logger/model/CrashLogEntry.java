package com.helpshift.logger.model;

/**
 * Stand-in for the Helpshift SDK's stored crash log entry: the logged text.
 */
public final class CrashLogEntry {

    public final String message;

    public CrashLogEntry(String message) {
        this.message = message;
    }
}
