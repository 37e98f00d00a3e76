package com.helpshift.conversation.model.message;

/**
 * Stand-in for the Helpshift SDK's conversation message: the base of every message model, with
 * the date as shown.
 */
public abstract class Message {

    private final String displayedDate;

    protected Message(String displayedDate) {
        this.displayedDate = displayedDate;
    }

    public String getDisplayedDate() {
        return displayedDate;
    }
}
