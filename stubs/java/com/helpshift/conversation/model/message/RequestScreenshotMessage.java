package com.helpshift.conversation.model.message;

/**
 * Stand-in for the Helpshift SDK's request from support to attach a screenshot: an HTML body.
 */
public class RequestScreenshotMessage extends Message {

    public final String body;
    public boolean isAnswered;
    public boolean isClickable = true;

    public RequestScreenshotMessage(String body, String displayedDate) {
        super(displayedDate);
        this.body = body;
    }
}
