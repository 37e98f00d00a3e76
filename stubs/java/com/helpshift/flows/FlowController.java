package com.helpshift.flows;

/**
 * Stand-in for the Helpshift SDK's flow controller. The flows themselves run against the support
 * service, which is outside this app, so this only counts how often it is started and stopped.
 */
public final class FlowController {

    public enum Mode {
        ACTIVE,
        PASSIVE
    }

    public Mode mode;

    private int startCount;
    private int stopCount;

    public synchronized void startActive() {
        startCount++;
    }

    public synchronized void startPassive() {
        startCount++;
    }

    public synchronized void start() {
        startCount++;
    }

    public synchronized void stop() {
        stopCount++;
    }

    public synchronized int getStartCount() {
        return startCount;
    }

    public synchronized int getStopCount() {
        return stopCount;
    }
}
