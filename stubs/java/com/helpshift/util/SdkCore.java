package com.helpshift.util;

import com.helpshift.flows.FlowController;

import java.util.UUID;

/**
 * Stand-in for the Helpshift SDK's core and platform: the support service it talks to is outside
 * this app, so foregrounding, the server config and pending events do nothing here; it holds the
 * flow controller, the active (anonymous) user and the server time offset.
 */
public final class SdkCore {

    private static final SdkCore core = new SdkCore();
    private static final Platform platform = new Platform();

    private final FlowController flowController = new FlowController();
    private final UserManager userManager = new UserManager();

    private SdkCore() {
    }

    public static SdkCore getCore() {
        return core;
    }

    public static Platform getPlatform() {
        return platform;
    }

    public void onAppForeground() {
    }

    public void fetchServerConfig() {
    }

    public void sendPendingEvents() {
    }

    public FlowController getFlowController() {
        return flowController;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public static final class Platform {

        private final TimeSource timeSource = new TimeSource();

        public TimeSource getTimeSource() {
            return timeSource;
        }
    }

    public static final class TimeSource {

        public long getServerTimeDelta() {
            return 0;
        }
    }

    public static final class UserManager {

        private final User activeUser = new User(UUID.randomUUID().toString());

        public User getActiveUser() {
            return activeUser;
        }
    }

    public static final class User {

        public final String identifier;

        User(String identifier) {
            this.identifier = identifier;
        }
    }
}
