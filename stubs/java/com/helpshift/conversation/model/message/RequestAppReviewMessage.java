package com.helpshift.conversation.model.message;

/**
 * Stand-in for the Helpshift SDK's request from support to review the app.
 */
public class RequestAppReviewMessage extends Message {

    public boolean isAnswered;
    public boolean isClickable = true;

    public RequestAppReviewMessage(String displayedDate) {
        super(displayedDate);
    }
}
