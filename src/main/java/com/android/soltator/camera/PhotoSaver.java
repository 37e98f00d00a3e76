package com.android.soltator.camera;

import android.util.Log;

import com.android.vivino.jsonModels.Mode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Saves the JPEG of a label photo in the app's files, in a folder per Mode (LISTED or PERSISTED).
 */
public class PhotoSaver {

    private static final String TAG = PhotoSaver.class.getSimpleName();

    /** The saved file, or null when it could not be written. */
    public File savePhoto(byte[] data, CameraFragment fragment, CaptureMode captureMode, Mode mode) {
        File folder = new File(new File(fragment.getContext().getFilesDir(), "label_scans"), mode.name().toLowerCase(Locale.US));
        String mark = captureMode != null ? captureMode.name().toLowerCase(Locale.US) : "capture";
        return write(data, folder, mark + "_" + System.currentTimeMillis() + ".jpg");
    }

    static File write(byte[] data, File folder, String name) {
        File file = new File(folder, name);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.w(TAG, "Cannot create " + folder);
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file;
        } catch (IOException e) {
            Log.w(TAG, "Cannot save " + file, e);
            return null;
        }
    }
}
