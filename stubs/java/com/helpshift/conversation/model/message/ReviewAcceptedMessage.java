package com.helpshift.conversation.model.message;

/**
 * Stand-in for the Helpshift SDK's message telling that the user accepted to review the app.
 */
public class ReviewAcceptedMessage extends Message {

    public ReviewAcceptedMessage(String displayedDate) {
        super(displayedDate);
    }
}
