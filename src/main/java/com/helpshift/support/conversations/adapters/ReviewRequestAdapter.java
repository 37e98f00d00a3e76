/*
 * Renders an admin's review request as a fixed text, a date and a button that reports the message
 * to the adapter's listener. The holder finds the views and tints the message container once.
 * bindViewHolder shows the button only while the request is unanswered and attaches the click
 * handler only while the message is clickable. Both settings are reset on every bind because
 * holders are recycled.
 */
package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.conversation.model.message.RequestAppReviewMessage;
import com.helpshift.support.theme.ThemeUtil;

public final class ReviewRequestAdapter extends MessageAdapter<ReviewRequestAdapter.ReviewRequestViewHolder, RequestAppReviewMessage> {

    protected final class ReviewRequestViewHolder extends RecyclerView.ViewHolder {

        private final TextView messageText;
        private final Button requestButton;
        private final TextView dateText;

        private ReviewRequestViewHolder(View view) {
            super(view);

            messageText = (TextView) view.findViewById(R.id.review_request_message);
            requestButton = (Button) view.findViewById(R.id.review_request_button);
            dateText = (TextView) view.findViewById(R.id.review_request_date);

            ThemeUtil.tintAdminMessageBackground(context, view.findViewById(R.id.review_request_message_container).getBackground());
        }
    }

    public ReviewRequestAdapter(Context context) {
        super(context);
    }

    @Override
    public final ReviewRequestViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_review_request, parent, false);
        return new ReviewRequestViewHolder(v);
    }

    @Override
    public final void bindViewHolder(ReviewRequestViewHolder holder, final RequestAppReviewMessage message) {
        holder.messageText.setText(R.string.hs__review_request_message);
        holder.dateText.setText(message.getDisplayedDate());

        // Answered and clickable are checked separately: an unanswered but unclickable request
        // shows a button that does nothing, and an answered clickable one keeps a listener on a
        // hidden button.
        if (message.isAnswered) {
            holder.requestButton.setVisibility(View.GONE);
        } else {
            holder.requestButton.setVisibility(View.VISIBLE);
        }

        if (message.isClickable) {
            holder.requestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReviewRequestClicked(message);
                    }
                }
            });
        } else {
            // Clearing the listener keeps a recycled button from reporting a previous message.
            holder.requestButton.setOnClickListener(null);
        }
    }

}
