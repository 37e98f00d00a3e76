package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.helpshift.conversation.model.message.Message;

/**
 * Stand-in for the Helpshift SDK's adapter of user text messages, which this app's copy of the SDK does not hold:
 * MessageAdapterRegistry registers it, but no conversation here has such a message.
 */
final class UserMessageAdapter extends MessageAdapter<RecyclerView.ViewHolder, Message> {

    UserMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        throw new UnsupportedOperationException("user text messages are not in this copy of the SDK");
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Message message) {
        throw new UnsupportedOperationException("user text messages are not in this copy of the SDK");
    }
}
