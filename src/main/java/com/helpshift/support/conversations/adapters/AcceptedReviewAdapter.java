/*
 * Renders a review-accepted message as a fixed localized text plus the message's displayed date.
 * createViewHolder inflates the layout and builds a holder that caches both text views and tints
 * the container background once. bindViewHolder then only sets the two texts, so recycled holders
 * keep their tint.
 */
package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.conversation.model.message.ReviewAcceptedMessage;
import com.helpshift.support.theme.ThemeUtil;

public final class AcceptedReviewAdapter extends MessageAdapter<AcceptedReviewAdapter.AcceptedReviewViewHolder, ReviewAcceptedMessage> {

    protected final class AcceptedReviewViewHolder extends RecyclerView.ViewHolder {

        private final TextView messageText;
        private final TextView dateText;

        private AcceptedReviewViewHolder(View view) {
            super(view);

            messageText = (TextView) view.findViewById(R.id.review_accepted_message);
            dateText = (TextView) view.findViewById(R.id.review_accepted_date);

            // Tinting happens when the holder is built, not on bind, so each inflated view is
            // tinted once; context is the enclosing adapter's field inherited from MessageAdapter.
            ThemeUtil.tintAdminMessageBackground(context, view.findViewById(R.id.review_accepted_message_container).getBackground());
        }
    }

    public AcceptedReviewAdapter(Context context) {
        super(context);
    }

    @Override
    public final AcceptedReviewViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_review_accepted, parent, false);
        return new AcceptedReviewViewHolder(v);
    }

    @Override
    public final void bindViewHolder(AcceptedReviewViewHolder holder, ReviewAcceptedMessage message) {
        // The message body is not read; every accepted review shows the same string resource.
        holder.messageText.setText(R.string.hs__review_accepted_message);
        holder.dateText.setText(message.getDisplayedDate());
    }
}
