package com.android.vivino.jobqueue.events;

/** A message for the user, posted on the EventBus; the application shows it. */
public class NoticeEvent {
    public final String message;
    public final String title;
    public final double delay;

    public NoticeEvent(String message, String title, double delay) {
        this.message = message;
        this.title = title;
        this.delay = delay;
    }
}
