/*
 * Declares the callbacks a conversation screen receives from message views: context menu creation,
 * taps on links, attachments, images, messages, review requests and screenshot requests, plus
 * rating submission and a footer action. Compared with MessageAdapter.MessageListener it adds the
 * message, rating and footer events and has no onPositionChanged.
 */
package com.helpshift.support.conversations.adapters;

import android.view.ContextMenu;
import android.view.View;

import com.helpshift.conversation.model.message.AdminAttachmentMessage;
import com.helpshift.conversation.model.message.AdminImageAttachmentMessage;
import com.helpshift.conversation.model.message.Message;
import com.helpshift.conversation.model.message.RequestAppReviewMessage;
import com.helpshift.conversation.model.message.RequestScreenshotMessage;

/**
 * Contains callbacks for message view click events
 */
public interface ConversationItemListener {
    void onCreateContextMenu(ContextMenu menu, View view);
    void onLinkClicked(String url);
    void onAttachmentClicked(AdminAttachmentMessage message);
    void onImageClicked(AdminImageAttachmentMessage message);
    void onMessageClicked(Message message);
    void onReviewRequestClicked(RequestAppReviewMessage message);
    void onScreenshotRequestClicked(RequestScreenshotMessage message);

    void onRatingSubmitted(int rating, String feedback);
    void onFooterAction();
}
