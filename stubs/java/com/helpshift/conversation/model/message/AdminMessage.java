package com.helpshift.conversation.model.message;

/**
 * Stand-in for the Helpshift SDK's text message written by support.
 */
public class AdminMessage extends Message {

    public final String body;

    public AdminMessage(String body, String displayedDate) {
        super(displayedDate);
        this.body = body;
    }
}
