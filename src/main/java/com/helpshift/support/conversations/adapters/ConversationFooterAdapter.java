/*
 * Holds the context and listener for the conversation footer and defines its view holder, which
 * looks up the footer text, new-conversation controls, rating view and archival stub in one
 * inflated view. The holder implements the click and rating callbacks itself and forwards each to
 * the adapter's public listener field, dropping the event when that listener is null. The holder
 * does not register itself on any of its views, so it must be attached as their listener elsewhere
 * for onClick and onCsatSubmitted to fire.
 */
package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.widget.CSATView;

public final class ConversationFooterAdapter {

    /**
     * Public and mutable, and read at each event rather than captured, so it can be set or
     * replaced after holders already exist.
     */
    public FooterListener listener;
    public Context context;

    public ConversationFooterAdapter(Context context) {
        this.context = context;
    }

    public final class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CSATView.RatingListener {

        private final View rootView;
        private final TextView footerTextView;
        private final LinearLayout newConversationContainer;
        private final Button newConversationButton;
        private final CSATView csatView;
        private final View archivalStubView;

        public View getRootView() {
            return rootView;
        }

        public TextView getFooterTextView() {
            return footerTextView;
        }

        public LinearLayout getNewConversationContainer() {
            return newConversationContainer;
        }

        public Button getNewConversationButton() {
            return newConversationButton;
        }

        public CSATView getCsatView() {
            return csatView;
        }

        public View getArchivalStubView() {
            return archivalStubView;
        }

        public FooterViewHolder(View view) {
            super(view);
            this.rootView = view;

            footerTextView = (TextView) view.findViewById(R.id.footer_message);
            newConversationContainer = (LinearLayout) view.findViewById(R.id.hs__new_conversation);
            newConversationButton = (Button) view.findViewById(R.id.hs__new_conversation_btn);
            csatView = (CSATView) view.findViewById(R.id.csat_view_layout);
            // Kept as a plain View because the id names a stub; it is not inflated here.
            archivalStubView = view.findViewById(R.id.issue_archival_message_view_stub);
        }

        @Override
        public final void onClick(View v) {
            if (listener != null) {
                listener.onNewConversation();
            }
        }

        @Override
        public final void onCsatSubmitted(int rating, String feedback) {
            if (listener != null) {
                listener.onCsatSubmitted(rating, feedback);
            }
        }
    }

    public interface FooterListener {
        void onNewConversation();
        public void onCsatSubmitted(int rating, String feedback);
    }

}
