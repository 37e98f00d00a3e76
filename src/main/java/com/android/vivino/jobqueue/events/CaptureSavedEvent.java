package com.android.vivino.jobqueue.events;

import java.io.File;

/**
 * Posted when a retaken label photo was saved; galleryClicked tells whether it came from the
 * gallery.
 */
public final class CaptureSavedEvent {

    public final File file;
    public final boolean galleryClicked;

    public CaptureSavedEvent(File file, boolean galleryClicked) {
        this.file = file;
        this.galleryClicked = galleryClicked;
    }
}
