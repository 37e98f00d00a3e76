/*
 * Builds one adapter instance per message view type when constructed and looks them up by the
 * integer key used as the RecyclerView view type. Footer and header adapters are created alongside
 * them but kept in public fields instead of the keyed table.
 */
package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.util.SparseArray;

/**
 * Contains all the registered message adapters and returns them by view type.
 */
public final class MessageAdapterRegistry {

    /**
     * Contains the view adapters indexed by viewType
     */
    private SparseArray<MessageAdapter> adapters = new SparseArray<>();

    public ConversationFooterAdapter footerAdapter;

    public ConversationHeaderAdapter headerAdapter;

    public MessageAdapterRegistry(Context context) {
        // Each put uses an enum's key; if two types shared a key, the later put would replace the
        // earlier adapter.
        adapters.put(MessageViewType.ADMIN_TEXT_MESSAGE.key, new AdminMessageAdapter(context));
        adapters.put(MessageViewType.USER_TEXT_MESSAGE.key, new UserMessageAdapter(context));
        adapters.put(MessageViewType.USER_SCREENSHOT_ATTACHMENT.key, new UserScreenshotAdapter(context));
        adapters.put(MessageViewType.ADMIN_ATTACHMENT_IMAGE.key, new ImageAttachmentAdapter(context));
        adapters.put(MessageViewType.ADMIN_ATTACHMENT_GENERIC.key, new GenericAttachmentAdapter(context));
        adapters.put(MessageViewType.REQUESTED_APP_REVIEW.key, new ReviewRequestAdapter(context));
        adapters.put(MessageViewType.ACCEPTED_APP_REVIEW.key, new AcceptedReviewAdapter(context));
        adapters.put(MessageViewType.CONFIRMATION_REJECTED.key, new AdminTextAdapter(context));
        adapters.put(MessageViewType.ADMIN_REQUEST_ATTACHMENT.key, new ScreenshotRequestAdapter(context));
        // Reopen requests get their own AdminMessageAdapter instance, separate from the one for
        // admin text.
        adapters.put(MessageViewType.REQUEST_FOR_REOPEN.key, new AdminMessageAdapter(context));

        footerAdapter = new ConversationFooterAdapter(context);
        headerAdapter = new ConversationHeaderAdapter(context);
    }

    public final MessageAdapter getAdapter(int viewType) {
        // Returns null for a view type that was never registered.
        return adapters.get(viewType);
    }

}
