package com.helpshift.conversation.model.message;

/**
 * Stand-in for the Helpshift SDK's image attachment sent by support: a thumbnail and the full
 * image, each a local file once downloaded.
 */
public class AdminImageAttachmentMessage extends Message {

    /** The download states: int constants, as the adapters' switch labels need. */
    public static final class ImageState {
        public static final int THUMBNAIL_NOT_DOWNLOADED = 0;
        public static final int THUMBNAIL_DOWNLOADING = 1;
        public static final int THUMBNAIL_DOWNLOADED = 2;
        public static final int IMAGE_DOWNLOADING = 3;
        public static final int IMAGE_DOWNLOADED = 4;

        private ImageState() {
        }
    }

    public int state;
    private final long size;
    private final String thumbnailPath;
    private final String imagePath;

    public AdminImageAttachmentMessage(long size, int state, String thumbnailPath, String imagePath,
                                       String displayedDate) {
        super(displayedDate);
        this.size = size;
        this.state = state;
        this.thumbnailPath = thumbnailPath;
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFormattedFileSize() {
        return AdminAttachmentMessage.formatFileSize(size);
    }
}
