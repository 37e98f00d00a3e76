package com.android.vivino.jobqueue;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

/**
 * Base of the jobs that send the user's changes to the server. A subclass overrides onRun, runJob
 * or run: onRun runs runJob, which runs run. A job that throws is run again after a growing delay
 * (1, 2, 4 ... seconds) until the retry limit, then cancelled.
 */
public abstract class BaseJob2 extends Job {

    /**
     * The jobs that change a user vintage share this group, so they reach the server one at a
     * time and in order.
     */
    public static final String GROUP_ID = "user_vintage";
    public static final String REVIEW_GROUP_ID = "review";

    protected static final int PRIORITY = 1;
    private static final long RETRY_DELAY_MS = 1000;

    public BaseJob2(String groupId) {
        this(groupId, PRIORITY);
    }

    public BaseJob2(String groupId, int priority) {
        this(groupId, priority, 0L);
    }

    public BaseJob2(String groupId, int priority, long delayMs) {
        super(new Params(priority).requireNetwork().groupBy(groupId).delayInMs(delayMs));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        runJob();
    }

    public void runJob() throws Throwable {
        run();
    }

    public void run() throws Throwable {
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, RETRY_DELAY_MS);
    }
}
