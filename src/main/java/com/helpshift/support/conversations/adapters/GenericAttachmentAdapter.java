/*
 * Shows a non-image admin attachment as a bubble with file name, formatted size, date and an icon
 * area whose look follows the message's download state. The view holder caches the views and tints
 * the bubble, icons, ring and spinner with theme colors once. bindViewHolder picks which of four
 * indicator views to show, fills the texts and installs a click listener that reports the message
 * to the adapter's listener. The same holder is reused across messages, so every bind sets all
 * four visibilities and replaces the click listener.
 */
package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.conversation.model.message.AdminAttachmentMessage;
import com.helpshift.conversation.model.message.AdminAttachmentMessage.DownloadState;
import com.helpshift.support.theme.ThemeUtil;

final class GenericAttachmentAdapter extends MessageAdapter<GenericAttachmentAdapter.GenericAttachmentViewHolder, AdminAttachmentMessage> {

    protected final class GenericAttachmentViewHolder extends RecyclerView.ViewHolder {

        private final View adminMessageView;

        /**
         * These four views together form the download-state indicator; bindViewHolder decides
         * which of them are visible.
         */
        private final View downloadRingView;
        private final ImageView downloadIcon;
        private final ProgressBar progressBar;
        private final ImageView attachmentIcon;
        private final TextView fileNameText;
        private final TextView fileSizeText;
        private final TextView dateText;

        private GenericAttachmentViewHolder(View view) {
            super(view);

            fileNameText = (TextView) view.findViewById(R.id.attachment_file_name);
            fileSizeText = (TextView) view.findViewById(R.id.attachment_file_size);
            adminMessageView = view.findViewById(R.id.admin_message);
            downloadRingView = view.findViewById(R.id.download_button_ring);
            downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            attachmentIcon = (ImageView) view.findViewById(R.id.attachment_icon);
            dateText = (TextView) view.findViewById(R.id.attachment_date);

            ThemeUtil.tintAdminMessageBackground(context, view.findViewById(R.id.admin_message).getBackground());
            ThemeUtil.tintWithAccentColor(context, downloadIcon.getDrawable());
            ThemeUtil.tintWithAccentColor(context, attachmentIcon.getDrawable());
            // Only the indeterminate drawable of the progress bar receives the accent tint.
            ThemeUtil.tintWithAccentColor(context, progressBar.getIndeterminateDrawable());
            ThemeUtil.tintWithAccentColor(context, downloadRingView.getBackground());
        }
    }

    GenericAttachmentAdapter(Context context) {
        super(context);
    }

    @Override
    public final GenericAttachmentViewHolder createViewHolder(ViewGroup parent) {
        // Inflates with the adapter's context rather than the parent's, unlike the review and text
        // adapters; attachToRoot is false because the RecyclerView adds the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.hs__msg_attachment_generic, parent, false);
        return new GenericAttachmentViewHolder(v);
    }

    @Override
    public final void bindViewHolder(GenericAttachmentViewHolder holder, final AdminAttachmentMessage message) {
        boolean showDownloadRing;
        boolean showDownloadIcon;
        boolean showProgress;
        boolean showAttachmentIcon;

        // Example: DOWNLOADING shows the spinner with the download icon; DOWNLOADED swaps both for
        // the attachment icon; DOWNLOAD_NOT_STARTED shows the ring with the download icon. Any
        // other state value falls to default, which shows only the download icon.
        switch (message.state) {
            case DownloadState.DOWNLOADING:
                showDownloadRing = false;
                showProgress = true;
                showAttachmentIcon = false;
                showDownloadIcon = true;
                break;
            case DownloadState.DOWNLOADED:
                showDownloadRing = false;
                showProgress = false;
                showAttachmentIcon = true;
                showDownloadIcon = false;
                break;
            case DownloadState.DOWNLOAD_NOT_STARTED:
                showDownloadRing = true;
                showProgress = false;
                showAttachmentIcon = false;
                showDownloadIcon = true;
                break;
            default:
                showDownloadRing = false;
                showProgress = false;
                showAttachmentIcon = false;
                showDownloadIcon = true;
                break;
        }

        // All four are set on every bind because a recycled holder may still show the previous
        // message's indicator.
        setVisibleOrGone(holder.downloadRingView, showDownloadRing);
        setVisibleOrGone(holder.downloadIcon, showDownloadIcon);
        setVisibleOrGone(holder.attachmentIcon, showAttachmentIcon);
        setVisibleOrGone(holder.progressBar, showProgress);

        holder.dateText.setText(message.getDisplayedDate());
        holder.fileNameText.setText(message.fileName);
        holder.fileSizeText.setText(message.getFormattedFileSize());

        // A new listener is made per bind so it captures this message; the click is reported in
        // every download state, leaving the response to the receiver.
        holder.adminMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttachmentClicked(message);
                }
            }
        });
    }

}
