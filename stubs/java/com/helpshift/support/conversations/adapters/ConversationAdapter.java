/*
 * Stand-in for the Helpshift SDK's conversation list adapter, written from MessageAdapterRegistry,
 * ConversationFooterAdapter and ConversationItemListener: it lays out the stand-in's in-memory
 * conversation with the registry's adapters.
 */
package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.helpshift.R;
import com.helpshift.conversation.model.message.AdminAttachmentMessage;
import com.helpshift.conversation.model.message.AdminMessage;
import com.helpshift.conversation.model.message.AdminImageAttachmentMessage;
import com.helpshift.conversation.model.message.ConfirmationRejectedMessage;
import com.helpshift.conversation.model.message.Message;
import com.helpshift.conversation.model.message.RequestAppReviewMessage;
import com.helpshift.conversation.model.message.RequestScreenshotMessage;
import com.helpshift.conversation.model.message.ReviewAcceptedMessage;
import com.helpshift.conversation.model.message.UserMessage;

import java.util.List;

/**
 * The conversation list: each message is shown by the MessageAdapterRegistry adapter of its view
 * type, then, while the conversation has ended, the footer by the registry's
 * ConversationFooterAdapter. Message and footer taps are passed to the ConversationItemListener.
 */
public final class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MessageAdapter.MessageListener, ConversationFooterAdapter.FooterListener {

    /** Not a MessageViewType key. */
    private static final int FOOTER_VIEW_TYPE = 0;

    private final MessageAdapterRegistry registry;
    private final List<Message> messages;
    private final ConversationItemListener itemListener;
    /** False while the conversation is open, so the user can write in it. */
    public boolean showFooter = true;

    public ConversationAdapter(Context context, List<Message> messages, ConversationItemListener itemListener) {
        this.registry = new MessageAdapterRegistry(context);
        this.messages = messages;
        this.itemListener = itemListener;
        for (MessageViewType viewType : MessageViewType.values()) {
            registry.getAdapter(viewType.key).setListener(this);
        }
        registry.footerAdapter.listener = this;
    }

    private static MessageViewType viewTypeOf(Message message) {
        if (message instanceof UserMessage) {
            return MessageViewType.USER_TEXT_MESSAGE;
        } else if (message instanceof AdminMessage) {
            return MessageViewType.ADMIN_TEXT_MESSAGE;
        } else if (message instanceof ConfirmationRejectedMessage) {
            return MessageViewType.CONFIRMATION_REJECTED;
        } else if (message instanceof ReviewAcceptedMessage) {
            return MessageViewType.ACCEPTED_APP_REVIEW;
        } else if (message instanceof RequestAppReviewMessage) {
            return MessageViewType.REQUESTED_APP_REVIEW;
        } else if (message instanceof RequestScreenshotMessage) {
            return MessageViewType.ADMIN_REQUEST_ATTACHMENT;
        } else if (message instanceof AdminImageAttachmentMessage) {
            return MessageViewType.ADMIN_ATTACHMENT_IMAGE;
        } else if (message instanceof AdminAttachmentMessage) {
            return MessageViewType.ADMIN_ATTACHMENT_GENERIC;
        }
        throw new IllegalArgumentException("No view type for " + message.getClass().getName());
    }

    @Override
    public int getItemCount() {
        return messages.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == messages.size()) {
            return FOOTER_VIEW_TYPE;
        }
        return viewTypeOf(messages.get(position)).key;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__conversation_footer, parent, false);
            ConversationFooterAdapter.FooterViewHolder holder = registry.footerAdapter.new FooterViewHolder(view);
            holder.getNewConversationButton().setOnClickListener(holder);
            holder.getCsatView().setRatingListener(holder);
            return holder;
        }
        return registry.getAdapter(viewType).createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < messages.size()) {
            registry.getAdapter(holder.getItemViewType()).bindViewHolder(holder, messages.get(position));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view) {
        itemListener.onCreateContextMenu(menu, view);
    }

    @Override
    public void onLinkClicked(String url) {
        itemListener.onLinkClicked(url);
    }

    @Override
    public void onAttachmentClicked(AdminAttachmentMessage message) {
        itemListener.onAttachmentClicked(message);
    }

    @Override
    public void onImageClicked(AdminImageAttachmentMessage message) {
        itemListener.onImageClicked(message);
    }

    @Override
    public void onReviewRequestClicked(RequestAppReviewMessage message) {
        itemListener.onReviewRequestClicked(message);
    }

    @Override
    public void onScreenshotRequestClicked(RequestScreenshotMessage message) {
        itemListener.onScreenshotRequestClicked(message);
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onNewConversation() {
        itemListener.onFooterAction();
    }

    @Override
    public void onCsatSubmitted(int rating, String feedback) {
        itemListener.onRatingSubmitted(rating, feedback);
    }
}
