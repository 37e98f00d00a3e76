package com.android.vivino.jobqueue;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import de.greenrobot.event.EventBus;

/**
 * Base of the jobs that fetch data from the server. A subclass overrides onRun, runJob or
 * execute: onRun runs runJob, which runs execute. A job that throws is not retried; it is
 * cancelled, and onCancel then calls the onCancel() and onError hooks.
 */
public abstract class BaseJob extends Job {

    protected static final int PRIORITY = 1;

    /**
     * Jobs with the same group id run one at a time, in the order they were added.
     */
    public BaseJob(String groupId) {
        this(new Params(PRIORITY).requireNetwork().groupBy(groupId));
    }

    public BaseJob(Params params) {
        super(params);
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        runJob();
    }

    public void runJob() throws Throwable {
        execute();
    }

    public void execute() throws Throwable {
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        onCancel();
        onError(cancelReason, throwable);
    }

    protected void onCancel() {
    }

    /**
     * Called when the job ends without finishing; the throwable is null when it was cancelled
     * without an error.
     */
    protected void onError(int cancelReason, Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    protected void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
