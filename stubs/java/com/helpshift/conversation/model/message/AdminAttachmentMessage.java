package com.helpshift.conversation.model.message;

import java.util.Locale;

/**
 * Stand-in for the Helpshift SDK's file attachment sent by support, with its download state.
 */
public class AdminAttachmentMessage extends Message {

    /** The download states: int constants, as the adapters' switch labels need. */
    public static final class DownloadState {
        public static final int DOWNLOAD_NOT_STARTED = 0;
        public static final int DOWNLOADING = 1;
        public static final int DOWNLOADED = 2;

        private DownloadState() {
        }
    }

    public int state;
    public final String fileName;
    private final long size;

    public AdminAttachmentMessage(String fileName, long size, int state, String displayedDate) {
        super(displayedDate);
        this.fileName = fileName;
        this.size = size;
        this.state = state;
    }

    public String getFormattedFileSize() {
        return formatFileSize(size);
    }

    static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
    }
}
