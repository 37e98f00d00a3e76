package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.helpshift.R;
import com.helpshift.conversation.model.message.AdminMessage;
import com.helpshift.support.theme.ThemeUtil;

/**
 * Stand-in for the Helpshift SDK's adapter of admin text messages, which this app's copy of the SDK does not hold:
 * the message's text and date in an admin bubble.
 */
final class AdminMessageAdapter extends MessageAdapter<UserMessageAdapter.TextViewHolder, AdminMessage> {

    AdminMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public UserMessageAdapter.TextViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_txt_admin, parent, false);
        ThemeUtil.tintAdminMessageBackground(context, view.findViewById(R.id.admin_message_container).getBackground());
        return new UserMessageAdapter.TextViewHolder(view, R.id.admin_message_text, R.id.admin_date_text);
    }

    @Override
    public void bindViewHolder(UserMessageAdapter.TextViewHolder holder, AdminMessage message) {
        holder.messageText.setText(message.body);
        holder.dateText.setText(message.getDisplayedDate());
    }
}
