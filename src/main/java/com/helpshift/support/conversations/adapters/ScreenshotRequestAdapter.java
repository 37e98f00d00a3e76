/*
 * Renders an admin's screenshot request as the message body converted from HTML to plain text, a
 * date and an attach button, and turns URLs in the body into clickable links. The adapter itself
 * is the link listener passed to linkifyText, and it relays each link tap to the adapter's
 * MessageListener. The button's click handler checks the message state when tapped, not when
 * bound.
 */
package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.conversation.model.message.RequestScreenshotMessage;
import com.helpshift.support.theme.ThemeUtil;
import com.helpshift.util.LinkifyUtil;

public final class ScreenshotRequestAdapter extends MessageAdapter<ScreenshotRequestAdapter.ScreenshotRequestViewHolder, RequestScreenshotMessage> implements LinkifyUtil.LinkClickListener {

    protected final class ScreenshotRequestViewHolder extends RecyclerView.ViewHolder {

        private final TextView requestText;
        private final Button screenshotButton;
        private final LinearLayout messageContainer;
        private final TextView dateText;

        private ScreenshotRequestViewHolder(View view) {
            super(view);

            requestText = (TextView) view.findViewById(R.id.admin_attachment_request_text);
            screenshotButton = (Button) view.findViewById(R.id.admin_attach_screenshot_button);
            messageContainer = (LinearLayout) view.findViewById(R.id.admin_message);
            dateText = (TextView) view.findViewById(R.id.admin_date_text);

            ThemeUtil.tintAdminMessageBackground(context, messageContainer.getBackground());
        }
    }

    public ScreenshotRequestAdapter(Context context) {
        super(context);
    }

    @Override
    public final ScreenshotRequestViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_request_screenshot, parent, false);
        return new ScreenshotRequestViewHolder(v);
    }

    @Override
    public final void bindViewHolder(ScreenshotRequestViewHolder holder, final RequestScreenshotMessage message) {
        // The body is stripped of HTML first, so the link pass below works on plain text.
        holder.requestText.setText(toPlainText(message.body));
        holder.dateText.setText(message.getDisplayedDate());

        setVisibleOrGone(holder.screenshotButton, !message.isAnswered);
        holder.screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evaluated on each tap, so if the message becomes answered or unclickable after
                // binding, taps stop reporting without a rebind.
                boolean isClickable = !message.isAnswered && message.isClickable;
                if (isClickable && listener != null) {
                    listener.onScreenshotRequestClicked(message);
                }
            }
        });

        // Runs after setText because it receives only the view and therefore links whatever text
        // the view holds at that moment.
        linkifyText(holder.requestText, this);
    }

    @Override
    public final void onLinkClicked(String url) {
        if (listener != null) {
            listener.onLinkClicked(url);
        }
    }
}
