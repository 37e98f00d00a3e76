package com.helpshift.conversation.model.message;

/**
 * Stand-in for the Helpshift SDK's message telling that the user did not confirm the resolution.
 */
public class ConfirmationRejectedMessage extends Message {

    public ConfirmationRejectedMessage(String displayedDate) {
        super(displayedDate);
    }
}
