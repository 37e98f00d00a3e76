package com.helpshift.util;

import com.helpshift.logger.model.CrashLogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Helpshift SDK's crash logger: the store of crash logs not reported yet.
 */
public final class CrashLogger {

    public static LogStorage logStorage = new LogStorage();

    private CrashLogger() {
    }

    public static int getLogCount() {
        return logStorage == null ? 0 : logStorage.getAll().size();
    }

    public static final class LogStorage {

        private final List<CrashLogEntry> logs = new ArrayList<>();

        public synchronized void add(CrashLogEntry log) {
            logs.add(log);
        }

        public synchronized List<CrashLogEntry> getAll() {
            return new ArrayList<>(logs);
        }

        public synchronized void clear() {
            logs.clear();
        }
    }
}
