/*
 * Stand-in for Open Camera's PreferenceKeys, written from its caller FragmentPreviewHost: the
 * shared-preference keys of the settings kept per camera. The member names are the ones the given
 * code uses.
 */
package net.sourceforge.opencamera;

public final class PreferenceKeys {

    private PreferenceKeys() {
    }

    /** Key of the flash mode of a camera. */
    public static String a(int cameraId) {
        return "flash_value_" + cameraId;
    }

    /** Key of the focus mode of a camera, for photo or video. */
    public static String a(int cameraId, boolean isVideo) {
        return "focus_value_" + cameraId + "_" + isVideo;
    }

    /** Key of the picture size ("width height") of a camera. */
    public static String b(int cameraId) {
        return "camera_resolution_" + cameraId;
    }

    /** Key of the video quality of a camera. */
    public static String c(int cameraId) {
        return "video_quality_" + cameraId;
    }
}
