/*
 * Stand-in for Open Camera's CameraController (the camera device), written from its callers
 * FragmentPreviewHost (CameraController.Size) and the Preview stand-in. A plain camera without
 * hardware: it lists a few picture sizes, and every photo it takes is the same small JPEG made in
 * code.
 */
package net.sourceforge.opencamera.CameraController;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraController {

    /** A picture size. The member names are the ones the given code uses. */
    public static class Size {

        /** Width in pixels. */
        public final int a;
        /** Height in pixels. */
        public final int b;

        public Size(int width, int height) {
            a = width;
            b = height;
        }
    }

    private static final int PHOTO_WIDTH = 160;
    private static final int PHOTO_HEIGHT = 120;
    private static final int PHOTO_COLOR = Color.rgb(0x8c, 0x1c, 0x2f);

    /** Opens a camera; every id gives the same plain camera. */
    public CameraController(int cameraId) {
    }

    public List<Size> getSupportedPictureSizes() {
        return new ArrayList<>(Arrays.asList(new Size(640, 480), new Size(800, 600), new Size(1280, 720),
                new Size(1600, 1200), new Size(2048, 1536)));
    }

    /** Takes a photo: a 160x120 JPEG of one colour. */
    public byte[] takePicture() {
        Bitmap bitmap = Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOR);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        bitmap.recycle();
        return jpeg.toByteArray();
    }
}
