package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.conversation.model.message.AdminAttachmentMessage;
import com.helpshift.conversation.model.message.AdminImageAttachmentMessage;
import com.helpshift.conversation.model.message.Message;
import com.helpshift.conversation.model.message.RequestAppReviewMessage;
import com.helpshift.conversation.model.message.RequestScreenshotMessage;
import com.helpshift.util.LinkifyUtil;
import com.helpshift.util.PatternUtil;

import java.util.regex.Pattern;

/**
 * An adapter that can support a particular viewType is used to create a ViewHolder of type {@link VH}
 * and to bind the ViewHolder to a {@link Message} object.
 *
 * @param <VH> the concrete {@link RecyclerView.ViewHolder} subclass for the particular view
 * @param <M>  the {@link Message} type for the particular view
 */
public abstract class MessageAdapter<VH extends RecyclerView.ViewHolder, M extends Message> {

    /**
     * This stays null until setListener is called. Subclasses check it before every callback.
     */
    protected MessageListener listener;
    protected Context context;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public final void setListener(MessageListener listener) {
        this.listener = listener;
    }


    protected static void linkifyText(TextView tv, LinkifyUtil.LinkClickListener cb) {
        LinkifyUtil.addLinks(tv, cb);
        if (PatternUtil.urlPattern == null) {
            PatternUtil.urlPattern = Pattern.compile("[^\\p{Z}\\n\\p{Ps}]+://[^\\p{Z}\\n\\p{Pe}]*");
        }
        LinkifyUtil.addPatternLinks(tv, PatternUtil.urlPattern, cb);
    }

    /**
     * Newlines are turned into <br/> before parsing because Html.fromHtml treats raw newlines as
     * spaces. So "a\nb" keeps its line break, and "&amp;" becomes "&". A null text throws.
     */
    protected static String toPlainText(String text) {
        return Html.fromHtml(text.replace("\n", "<br/>")).toString();
    }

    /**
     * GONE rather than INVISIBLE, so hidden views take up no layout space.
     */
    protected static void setVisibleOrGone(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Allows a particular {@link MessageAdapter} to create a {@link VH} viewHolder
     *
     * @return A view holder for the particular view
     */
    public abstract VH createViewHolder(ViewGroup parent);

    /**
     * Sets the viewHolder with the data from the {@link M} message object
     */
    public abstract void bindViewHolder(VH holder, M message);

    public interface MessageListener {
        void onCreateContextMenu(ContextMenu menu, View view);
        void onLinkClicked(String url);
        void onAttachmentClicked(AdminAttachmentMessage message);
        void onImageClicked(AdminImageAttachmentMessage message);
        void onReviewRequestClicked(RequestAppReviewMessage message);
        void onScreenshotRequestClicked(RequestScreenshotMessage message);
        void onPositionChanged(int position);
    }

}
