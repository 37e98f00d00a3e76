package com.helpshift.conversation.model.message;

/**
 * Stand-in for the Helpshift SDK's text message written by the user.
 */
public class UserMessage extends Message {

    public final String body;

    public UserMessage(String body, String displayedDate) {
        super(displayedDate);
        this.body = body;
    }
}
