/*
 * Shows an admin image attachment as a rounded image bubble with file size and date, driven by the
 * message's image state. The holder caches its views and tints the bubble, progress container and
 * progress bar once. bindViewHolder maps the state to an image path, the overlay views to show and
 * whether the image may be tapped, then loads the path into the image view and sets or clears
 * click listeners that report the message to the adapter's listener. Because holders are recycled,
 * every bind assigns all visibilities and both listeners.
 */
package com.helpshift.support.conversations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.conversation.model.message.AdminImageAttachmentMessage;
import com.helpshift.conversation.model.message.AdminImageAttachmentMessage.ImageState;
import com.helpshift.support.theme.ThemeUtil;
import com.helpshift.support.views.HSRoundedImageView;

final class ImageAttachmentAdapter extends MessageAdapter<ImageAttachmentAdapter.ImageAttachmentViewHolder, AdminImageAttachmentMessage> {

    protected final class ImageAttachmentViewHolder extends RecyclerView.ViewHolder {

        private final View adminMessageView;

        private final TextView fileSizeText;
        private final TextView dateText;

        private final HSRoundedImageView imageView;
        private final View downloadButton;
        private final View downloadProgressContainer;
        private final ProgressBar downloadProgressBar;

        private ImageAttachmentViewHolder(View view) {
            super(view);

            imageView = (HSRoundedImageView) view.findViewById(R.id.admin_attachment_imageview);
            downloadButton = view.findViewById(R.id.download_button);
            downloadProgressContainer = view.findViewById(R.id.download_progressbar_container);
            downloadProgressBar = (ProgressBar) view.findViewById(R.id.download_attachment_progressbar);
            adminMessageView = view.findViewById(R.id.admin_message);
            fileSizeText = (TextView) view.findViewById(R.id.attachment_file_size);
            dateText = (TextView) view.findViewById(R.id.date);

            ThemeUtil.tintAdminMessageBackground(context, adminMessageView.getBackground());
            ThemeUtil.tintProgressContainerBackground(context, downloadProgressContainer.getBackground());
            ThemeUtil.tintProgressBar(context, downloadProgressBar);
        }
    }

    ImageAttachmentAdapter(Context context) {
        super(context);
    }

    @Override
    public final ImageAttachmentViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.hs__msg_attachment_image, parent, false);
        return new ImageAttachmentViewHolder(v);
    }

    @Override
    public final void bindViewHolder(ImageAttachmentViewHolder holder, final AdminImageAttachmentMessage message) {
        // Null means there is nothing to display yet, and it forces the image view hidden below.
        String imgUrl;
        boolean showImageView;
        boolean showDownloadProgressContainer;
        boolean showDownloadProgressBar;
        boolean showDownloadButton;
        boolean allowThumbnailViewFullScreen;

        // Example: THUMBNAIL_DOWNLOADED shows the thumbnail with the download button inside the
        // progress container and lets both the button and the image be tapped; IMAGE_DOWNLOADING
        // shows the thumbnail under a running progress bar with taps disabled; IMAGE_DOWNLOADED
        // shows the full image alone and keeps it tappable.
        switch (message.state) {
            case ImageState.THUMBNAIL_DOWNLOADING:
                imgUrl = null;
                showImageView = false;
                showDownloadProgressContainer = true;
                showDownloadProgressBar = true;
                showDownloadButton = false;
                allowThumbnailViewFullScreen = false;
                break;
            case ImageState.THUMBNAIL_DOWNLOADED:
                imgUrl = message.getThumbnailPath();
                showImageView = true;
                showDownloadProgressContainer = true;
                showDownloadProgressBar = false;
                showDownloadButton = true;
                allowThumbnailViewFullScreen = true;
                break;
            case ImageState.IMAGE_DOWNLOADED:
                imgUrl = message.getImagePath();
                showImageView = true;
                showDownloadProgressContainer = false;
                showDownloadProgressBar = false;
                showDownloadButton = false;
                allowThumbnailViewFullScreen = true;
                break;
            case ImageState.IMAGE_DOWNLOADING:
                imgUrl = message.getThumbnailPath();
                showImageView = true;
                showDownloadProgressContainer = true;
                showDownloadProgressBar = true;
                showDownloadButton = false;
                allowThumbnailViewFullScreen = false;
                break;
            // Unknown states share this branch; the path is null, so although showImageView starts
            // true the image is hidden by the check below, leaving only the spinner. No break is
            // needed because this is the last case.
            case ImageState.THUMBNAIL_NOT_DOWNLOADED:
            default:
                imgUrl = null;
                showImageView = true;
                showDownloadProgressContainer = true;
                showDownloadProgressBar = true;
                showDownloadButton = false;
                allowThumbnailViewFullScreen = true;
        }

        // An image view without a path is never shown, so in THUMBNAIL_NOT_DOWNLOADED the true
        // flag becomes false here.
        showImageView = showImageView && imgUrl != null;

        setVisibleOrGone(holder.downloadProgressContainer, showDownloadProgressContainer);
        setVisibleOrGone(holder.downloadProgressBar, showDownloadProgressBar);
        setVisibleOrGone(holder.downloadButton, showDownloadButton);
        setVisibleOrGone(holder.imageView, showImageView);

        // Called in every state, including a null path, so the view always receives the current
        // message's path.
        holder.imageView.loadImage(imgUrl);

        holder.dateText.setText(message.getDisplayedDate());
        holder.fileSizeText.setText(message.getFormattedFileSize());

        // One listener serves both the download button and the image, so a tap on either reports
        // the same event and message; only the message state distinguishes them.
        View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClicked(message);
                }
            }
        };

        // Listeners are cleared, not left in place, when the view is hidden or taps are
        // disallowed, so a recycled view cannot report a stale message.
        if (showDownloadButton) {
            holder.downloadButton.setOnClickListener(thumbnailClickListener);
        } else {
            holder.downloadButton.setOnClickListener(null);
        }

        if (showImageView && allowThumbnailViewFullScreen) {
            holder.imageView.setOnClickListener(thumbnailClickListener);
        } else {
            holder.imageView.setOnClickListener(null);
        }
    }

}
