package com.android.soltator.camera;

import java.io.File;

/**
 * Saves the JPEG of a retaken label photo in the app's cache.
 */
public class RetakePhotoSaver {

    /** The saved file, or null when it could not be written. */
    public File savePhoto(byte[] data, CameraFragmentForRetake fragment) {
        return PhotoSaver.write(data, new File(fragment.getContext().getCacheDir(), "retake"), "retake_" + System.currentTimeMillis() + ".jpg");
    }
}
