/*
 * Renders a confirmation-rejected message as an admin-styled bubble whose text is a fixed string
 * resource and whose date comes from the message. The holder caches the text views and tints the
 * bubble background once when created; binding only fills the two texts. The class is
 * package-private, so it is built only inside this package, as the registry does.
 */
package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.conversation.model.message.ConfirmationRejectedMessage;
import com.helpshift.support.theme.ThemeUtil;

final class AdminTextAdapter extends MessageAdapter<AdminTextAdapter.AdminTextViewHolder, ConfirmationRejectedMessage> {

    protected final class AdminTextViewHolder extends RecyclerView.ViewHolder {

        private final TextView messageText;
        private final TextView dateText;

        private AdminTextViewHolder(View view) {
            super(view);

            messageText = (TextView) view.findViewById(R.id.admin_message_text);
            dateText = (TextView) view.findViewById(R.id.admin_date_text);

            ThemeUtil.tintAdminMessageBackground(context, view.findViewById(R.id.admin_message_container).getBackground());
        }
    }

    AdminTextAdapter(Context context) {
        super(context);
    }

    @Override
    public final AdminTextViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_txt_admin, parent, false);
        return new AdminTextViewHolder(v);
    }

    @Override
    public final void bindViewHolder(AdminTextViewHolder holder, ConfirmationRejectedMessage message) {
        // No field of the message except its date is shown, so every rejected confirmation reads
        // the same.
        holder.messageText.setText(R.string.hs__cr_msg);
        holder.dateText.setText(message.getDisplayedDate());
    }

}
