package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.conversation.model.message.UserMessage;
import com.helpshift.support.theme.ThemeUtil;

/**
 * Stand-in for the Helpshift SDK's adapter of user text messages, which this app's copy of the SDK does not hold:
 * the message's text and date in a bubble on the user's side.
 */
final class UserMessageAdapter extends MessageAdapter<UserMessageAdapter.TextViewHolder, UserMessage> {

    /** A text message's text and date; AdminMessageAdapter's holder too. */
    static final class TextViewHolder extends RecyclerView.ViewHolder {

        final TextView messageText;
        final TextView dateText;

        TextViewHolder(View view, int messageTextId, int dateTextId) {
            super(view);
            messageText = (TextView) view.findViewById(messageTextId);
            dateText = (TextView) view.findViewById(dateTextId);
        }
    }

    UserMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public TextViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_txt_user, parent, false);
        ThemeUtil.tintWithAccentColor(context, view.findViewById(R.id.user_message_container).getBackground());
        return new TextViewHolder(view, R.id.user_message_text, R.id.user_date_text);
    }

    @Override
    public void bindViewHolder(TextViewHolder holder, UserMessage message) {
        holder.messageText.setText(message.body);
        holder.dateText.setText(message.getDisplayedDate());
    }
}
