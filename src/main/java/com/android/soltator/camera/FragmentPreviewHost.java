/*
 * Answers the preview library's settings queries and event callbacks for one camera fragment,
 * reading and writing most values in the default SharedPreferences and holding the rest in fields.
 * Per-camera preference keys are built from the cameraId field, so b(int) must run before the
 * getters and setters that should act on the new camera. Focus-state and capture callbacks reach
 * back into the fragment's views, with separate handling for CameraFragment and
 * CameraFragmentForRetake, and hand the captured bytes to PhotoSaver or RetakePhotoSaver.
 * setCaptureMode and the constructor pick a picture size and store it through c(int,int), which
 * r() later reads back. Drawing on the preview canvas uses the paint and fragment of a
 * GuideOverlay built in the constructor.
 */
package com.android.soltator.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.DngCreator;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Pair;

import com.android.soltator.Analytics;
import com.android.vivino.jobqueue.events.CaptureSavedEvent;
import com.android.vivino.jsonModels.Mode;

import de.greenrobot.event.EventBus;

import net.sourceforge.opencamera.Preview.ApplicationInterface;
import net.sourceforge.opencamera.Preview.Preview;
import net.sourceforge.opencamera.CameraController.CameraController.Size;
import net.sourceforge.opencamera.PreferenceKeys;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Bridges the preview library's ApplicationInterface callbacks to the hosting fragment, which is either a
 * CameraFragment or a CameraFragmentForRetake. Most settings go through the default
 * SharedPreferences, while camera id, zoom factor and focus distance live only in fields.
 */
public final class FragmentPreviewHost implements ApplicationInterface {

    /**
     * Build.MODEL values that get an 800x600 default picture size instead of 640x480. A model only
     * counts when Build.BRAND is also exactly the lowercase "htc".
     */
    private static final List<String> htcModels = Arrays.asList("HTC One M9", "HTC_M9u", "0PJA2", "0PJA10", "HTC6535LVW");
    /**
     * Stays null until setCaptureMode runs. d(boolean) compares it against QUICK_COMPARE, and
     * a(byte[], Date) uses it to choose the save mode, so both work on null.
     */
    private CaptureMode captureMode;
    private final Fragment fragment;

    /**
     * Field initializers run before this body even though they are declared further down, so the
     * values restored from args are not overwritten by the zero defaults. With args, no picture
     * size is written. Without args, the device default size is stored under the key for camera 0,
     * because cameraId still holds its initial 0 at that point.
     */
    public FragmentPreviewHost(Fragment fragment, Bundle args) {
        this.fragment = fragment;
        overlay = new GuideOverlay(fragment);
        if (args != null) {
            cameraId = args.getInt("cameraId", 0);
            zoomFactor = args.getInt("zoom_factor", 0);
            focusDistance = args.getFloat("focus_distance", 0);
        } else {
            // The brand check is case-sensitive and uses equals on the constant, so a null
            // Build.BRAND fails the check instead of throwing.
            if ("htc".equals(Build.BRAND) && htcModels.contains(Build.MODEL)) {
                c(800, 600);
            } else {
                c(640, 480);
            }
        }
    }

    /**
     * Created before the constructor body runs and reused for every CameraFragment capture. Retake
     * captures build a new RetakePhotoSaver each time instead.
     */
    private PhotoSaver saver = new PhotoSaver();

    @Override
    public final Context a() {
        return fragment.getContext();
    }

    /**
     * Calls the fragment's own ready hook. A fragment of any other type gets no notification.
     */
    @Override
    public final void b() {
        if (fragment instanceof CameraFragment) {
            ((CameraFragment) fragment).onInitialized();
        } else if (fragment instanceof CameraFragmentForRetake) {
            ((CameraFragmentForRetake) fragment).onCameraReady();
        }
    }

    @Override
    public final boolean c() {
        return false;
    }

    @Override
    public final Location d() {
        throw new RuntimeException();
    }

    @Override
    public final int e() {
        throw new RuntimeException();
    }

    @Override
    public final File f() throws IOException {
        throw new RuntimeException();
    }

    @Override
    public final Uri g() throws IOException {
        throw new RuntimeException();
    }

    @Override
    public final Uri h() {
        throw new RuntimeException();
    }

    /**
     * Selects which per-camera entries the flash, focus, picture-size and other keyed getters and
     * setters use.
     */
    private int cameraId = 0;

    @Override
    public final int i() {
        return cameraId;
    }

    @Override
    public final String j() {
        // Flash mode is kept per camera through PreferenceKeys.a(cameraId), so switching with b(int) reads
        // another camera's entry, which defaults to "flash_off".
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString(PreferenceKeys.a(cameraId), "flash_off");
    }

    @Override
    public final String a(boolean backCamera) {
        // The key depends on both cameraId and the backCamera flag, so front and back entries for
        // the same id stay separate. A missing entry yields the empty string.
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString(PreferenceKeys.a(cameraId, backCamera), "");
    }

    @Override
    public final boolean k() {
        return false;
    }

    @Override
    public final String l() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_scene_mode", "auto");
    }

    @Override
    public final String m() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_color_effect", "none");
    }

    @Override
    public final String n() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_white_balance", "auto");
    }

    @Override
    public final int o() {
        return 0;
    }

    @Override
    public final String p() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_iso", "auto");
    }

    @Override
    public final int q() {
        // The value is stored as a string, which is why d(int) writes String.valueOf. For example
        // "-2" gives -2, while "abc" or "1.5" fail to parse and give 0.
        String valueString = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_exposure", "0");
        int value;
        try {
            value = Integer.parseInt(valueString);
        } catch (NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    @Override
    public final Pair<Integer, Integer> r() {
        // Reads the "width height" string written by c(int,int) for the current camera.
        String resolution_string = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString(PreferenceKeys.b(cameraId), "");
        if (resolution_string.length() > 0) {
            int index = resolution_string.indexOf(' ');
            // Any format other than two integers separated by the first space falls through to
            // null. For example "1280 960" gives (1280, 960). "1280x960" has no space, and "1280 "
            // leaves an empty height that fails to parse.
            if (index != -1) {
                String resolution_w_s = resolution_string.substring(0, index);
                String resolution_h_s = resolution_string.substring(index + 1);
                try {
                    int picture_width = Integer.parseInt(resolution_w_s);
                    int picture_height = Integer.parseInt(resolution_h_s);
                    return new Pair<>(picture_width, picture_height);
                } catch (NumberFormatException e) {
                }
            }
        }
        // A null result covers a missing entry, an empty entry and an unparsable entry alike.
        return null;
    }

    @Override
    public final int s() {
        // A non-numeric stored value falls back to the same 95 as a missing one.
        String value = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_quality", "95");
        int quality;
        try {
            quality = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            quality = 95;
        }
        return quality;
    }

    @Override
    public final boolean t() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("preference_face_detection", false);
    }

    @Override
    public final String u() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString(PreferenceKeys.c(cameraId), "");
    }

    @Override
    public final boolean v() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("preference_video_stabilization", false);
    }

    @Override
    public final boolean w() {
        return false;
    }

    @Override
    public final String x() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_video_bitrate", "default");
    }

    @Override
    public final String y() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_video_fps", "default");
    }

    @Override
    public final long z() {
        long video_max_duration;
        String video_max_duration_value = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_video_max_duration", "0");
        try {
            // Stored as whole seconds and multiplied by a long, so the product cannot overflow
            // int. For example "30" gives 30000 ms, and "0" or an unparsable value gives 0.
            video_max_duration = Integer.parseInt(video_max_duration_value) * 1000L;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            video_max_duration = 0;
        }
        return video_max_duration;
    }

    @Override
    public final int A() {
        int max_cycle_count;
        String max_cycle_count_value = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_video_restart", "0");
        try {
            // Parsed as a plain count with no unit conversion. An unparsable value gives 0, the
            // same as the default.
            max_cycle_count = Integer.parseInt(max_cycle_count_value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            max_cycle_count = 0;
        }
        return max_cycle_count;
    }

    @Override
    public final net.sourceforge.opencamera.Preview.ApplicationInterface.VideoMaxFileSize B() {
        long video_max_filesize;
        String video_max_filesize_value = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_video_max_filesize", "0");
        try {
            // The value must fit in an int even though the result is a long. For example
            // "5000000000" throws NumberFormatException and becomes 0.
            video_max_filesize = Integer.parseInt(video_max_filesize_value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            video_max_filesize = 0;
        }
        net.sourceforge.opencamera.Preview.ApplicationInterface.VideoMaxFileSize maxFileSize = new net.sourceforge.opencamera.Preview.ApplicationInterface.VideoMaxFileSize();
        maxFileSize.a = video_max_filesize;
        return maxFileSize;
    }

    @Override
    public final boolean C() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("preference_video_flash", false);
    }

    @Override
    public final boolean D() {
        return false;
    }

    @Override
    public final String E() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_preview_size", "preference_preview_size_wysiwyg");
    }

    @Override
    public final String F() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_rotate_preview", "0");
    }

    @Override
    public final String G() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_lock_orientation", "portrait");
    }

    @Override
    public final boolean H() {
        // Both touch-capture checks read the same key. "single" and "double" each enable exactly
        // one of them, and the default "none" enables neither.
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_touch_capture", "none").equals("single");
    }

    @Override
    public final boolean I() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_touch_capture", "none").equals("double");
    }

    @Override
    public final boolean J() {
        return true;
    }

    @Override
    public final boolean K() {
        return false;
    }

    @Override
    public final boolean L() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("preference_shutter_sound", true);
    }

    @Override
    public final boolean M() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("preference_startup_focus", true);
    }

    @Override
    public final long N() {
        long timer_delay;
        String timer = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_timer", "0");
        try {
            timer_delay = Integer.parseInt(timer) * 1000L;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            timer_delay = 0;
        }
        return timer_delay;
    }

    @Override
    public final String O() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_burst_mode", "1");
    }

    @Override
    public final long P() {
        long burst_interval;
        String timer = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_burst_interval", "0");
        try {
            burst_interval = Integer.parseInt(timer) * 1000L;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            burst_interval = 0;
        }
        return burst_interval;
    }

    @Override
    public final boolean Q() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("preference_location", false);
    }

    @Override
    public final boolean R() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("preference_require_location", false);
    }

    @Override
    public final boolean S() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("preference_record_audio", true);
    }

    @Override
    public final String T() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_record_audio_channels", "audio_default");
    }

    @Override
    public final String U() {
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("preference_record_audio_src", "audio_src_camcorder");
    }

    private int zoomFactor = 0;

    @Override
    public final int V() {
        return zoomFactor;
    }

    @Override
    public final double W() {
        return 0;
    }

    @Override
    public final long X() {
        // The default of 33333333 ns is about 33.3 ms. aA() removes the entry, so this getter
        // falls back to that default afterwards.
        return PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getLong("preference_exposure_time", 33333333L);
    }

    private float focusDistance = 0f;

    @Override
    public final float Y() {
        return focusDistance;
    }

    @Override
    public final boolean Z() {
        return false;
    }

    @Override
    public final int aa() {
        return 0;
    }

    @Override
    public final double ab() {
        return 0;
    }

    @Override
    public final boolean ac() {
        return false;
    }

    @Override
    public final boolean ad() {
        return false;
    }

    @Override
    public final boolean ae() {
        return false;
    }

    @Override
    public final boolean af() {
        return false;
    }

    @Override
    public final boolean ag() {
        return false;
    }

    @Override
    public final boolean ah() {
        return false;
    }

    @Override
    public final void a(int saveId, Uri uri, String name) {
        throw new RuntimeException();
    }

    @Override
    public final void b(boolean paused) {

    }

    @Override
    public final void ai() {

    }

    @Override
    public final void aj() {

    }

    @Override
    public final void ak() {

    }

    @Override
    public final void al() {

    }

    @Override
    public final void a(int newWidth, int newHeight) {
        throw new RuntimeException();
    }

    @Override
    public final void am() {

    }

    @Override
    public final void an() {

    }

    @Override
    public final void ao() {

    }

    @Override
    public final void b(int newWidth, int newHeight) {
        throw new RuntimeException();
    }

    @Override
    public final void a(CamcorderProfile profile) {
        throw new RuntimeException();
    }

    @Override
    public final void b(CamcorderProfile profile) {
        throw new RuntimeException();
    }

    @Override
    public final void ap() {

    }

    @Override
    public final void aq() {

    }

    @Override
    public final void c(boolean enabled) {

    }

    private final GuideOverlay overlay;

    /**
     * Hides the overlay controls while focused is true, by fading them to alpha 0, and fades them
     * back to 1 when it is false. In QUICK_COMPARE mode, or before capturePager exists, the pager
     * and mode selector keep their alpha and only the flash and medal buttons change.
     */
    @Override
    public final void d(boolean focused) {
        if (fragment instanceof CameraFragment) {
            if (!CaptureMode.QUICK_COMPARE.equals(captureMode) && ((CameraFragment) fragment).capturePager != null) {
                ((CameraFragment) fragment).capturePager.animate().alpha(focused ? 0f : 1f);
                ((CameraFragment) fragment).modeSelectorContainer.animate().alpha(focused ? 0f : 1f);
            }
            ((CameraFragment) fragment).flashButton.animate().alpha(focused ? 0f : 1f);
            ((CameraFragment) fragment).medalButton.animate().alpha(focused ? 0f : 1f);
        } else if (fragment instanceof CameraFragmentForRetake) {
            ((CameraFragmentForRetake) fragment).flashCheckBox.animate().alpha(focused ? 0f : 1f);
        }
    }

    @Override
    public final void ar() {

    }

    @Override
    public final void as() {

    }

    @Override
    public final void a(long millisUntilEnd) {
        throw new RuntimeException();
    }

    @Override
    public final void at() {

    }

    @Override
    public final void a(int value) {

    }

    /**
     * Changing the id redirects every per-camera key built by PreferenceKeys.a, PreferenceKeys.b and PreferenceKeys.c.
     */
    @Override
    public final void b(int cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public final void a(String value) {
        // Writes the same per-camera key that j() reads, so a value set here is returned by j()
        // while cameraId stays unchanged.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.putString(PreferenceKeys.a(cameraId), value);
        editor.apply();
    }

    @Override
    public final void a(String value, boolean backCamera) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.putString(PreferenceKeys.a(cameraId, backCamera), value);
        editor.apply();
    }

    @Override
    public final void e(boolean is_video) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.putBoolean("is_video", is_video);
        editor.apply();
    }

    @Override
    public final void b(String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        // Pairs with au(). After au() removes the entry, l() reports "auto" again. The
        // color-effect, white-balance, ISO and exposure setters follow the same put and remove
        // pattern with their own getter defaults.
        editor.putString("preference_scene_mode", value);
        editor.apply();
    }

    @Override
    public final void au() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.remove("preference_scene_mode");
        editor.apply();
    }

    @Override
    public final void c(String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.putString("preference_color_effect", value);
        editor.apply();
    }

    @Override
    public final void av() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.remove("preference_color_effect");
        editor.apply();
    }

    @Override
    public final void d(String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.putString("preference_white_balance", value);
        editor.apply();
    }

    @Override
    public final void aw() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.remove("preference_white_balance");
        editor.apply();
    }

    @Override
    public final void c(int value) {

    }

    @Override
    public final void e(String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.putString("preference_iso", value);
        editor.apply();
    }

    @Override
    public final void ax() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.remove("preference_iso");
        editor.apply();
    }

    @Override
    public final void d(int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        // Stored as a string rather than an int so that q() can parse it back from the same key.
        editor.putString("preference_exposure", String.valueOf(value));
        editor.apply();
    }

    @Override
    public final void ay() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.remove("preference_exposure");
        editor.apply();
    }

    @Override
    public final void c(int width, int height) {
        // Stored as "width height" for the current camera. For example, c(1280, 960) stores "1280
        // 960", which r() turns back into the pair (1280, 960).
        String value = width + " " + height;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.putString(PreferenceKeys.b(cameraId), value);
        editor.apply();
    }

    @Override
    public final void f(String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.putString(PreferenceKeys.c(cameraId), value);
        editor.apply();
    }

    @Override
    public final void e(int zoomFactor) {
        // Only the field changes and nothing is written to preferences. The value therefore
        // survives only through the Bundle read in the constructor, and a(float) treats
        // focusDistance the same way.
        this.zoomFactor = zoomFactor;
    }

    @Override
    public final void az() {

    }

    @Override
    public final void b(long exposureTimeNs) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.putLong("preference_exposure_time", exposureTimeNs);
        editor.apply();
    }

    @Override
    public final void aA() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        editor.remove("preference_exposure_time");
        editor.apply();
    }

    @Override
    public final void a(float focusDistance) {
        this.focusDistance = focusDistance;
    }

    @Override
    public final void a(Canvas canvas) {
        GuideOverlay guide = overlay;
        // Used to convert the dp sizes below into pixels.
        float density = guide.fragment.getContext().getResources().getDisplayMetrics().density;
        Preview preview = null;
        if (guide.fragment instanceof CameraFragment) {
            preview = ((CameraFragment) guide.fragment).preview;
        } else if (guide.fragment instanceof CameraFragmentForRetake) {
            preview = ((CameraFragmentForRetake) guide.fragment).preview;
        }
        // Nothing is drawn unless at least one of the three preview checks holds.
        if (preview.U() || preview.V() || preview.X()) {
            // corner brackets whose size grows and shrinks back over the first 500 ms
            long elapsed = preview.W();
            // The +0.5F rounds when the value is later cast to int. With density 2 the base size
            // is 80.5 px and the peak is 90.5 px.
            float size = 40.0F * density + 0.5F;
            float maxSize = density * 45.0F + 0.5F;
            if (elapsed > 0L) {
                // Elapsed time is clamped at 500 ms, so after that the size rests at the base
                // value. Zero or negative elapsed time skips the animation and also keeps the base
                // size.
                float progress = elapsed / 500.0F;
                if (progress > 1.0F) {
                    progress = 1.0F;
                }
                // The first half grows from the base size toward the peak and the second half
                // shrinks back. With density 2, 125 ms gives progress 0.25 and t 0.5, so the size
                // is 85.5. 250 ms gives the peak of 90.5, and 375 ms gives 85.5 again.
                if (progress < 0.5F) {
                    float t = progress * 2.0F;
                    size = size * (1.0F - t) + t * maxSize;
                } else {
                    float t = (progress - 0.5F) * 2.0F;
                    size = size * t + (1.0F - t) * maxSize;
                }
            }
            // Truncates toward zero, so 85.5 becomes a half-width of 85 px.
            int half = (int) size;
            // V() takes precedence over X() when both hold; otherwise the brackets are white.
            if (preview.V()) {
                guide.paint.setColor(Color.rgb(20, 231, 21));
            } else if (preview.X()) {
                guide.paint.setColor(Color.rgb(244, 67, 54));
            } else {
                guide.paint.setColor(Color.WHITE);
            }
            guide.paint.setStyle(Paint.Style.STROKE);
            int centerY;
            int centerX;
            // When this flag is set, the brackets center on the point returned by preview.Q().
            // Otherwise they center on the middle of the canvas.
            if (preview.aj) {
                Pair pair = preview.Q();
                centerX = (Integer) pair.first;
                centerY = (Integer) pair.second;
            } else {
                centerX = canvas.getWidth() / 2;
                centerY = canvas.getHeight() / 2;
            }
            // Each corner gets two strokes half a half-width long, one along each edge. With a
            // half-width of 85 and center (540, 960), the top-left horizontal stroke runs from x
            // 455 to 497.5 at y 875.
            canvas.drawLine(centerX - half, centerY - half, centerX - half * 0.5F, centerY - half, guide.paint);
            canvas.drawLine(half * 0.5F + centerX, centerY - half, centerX + half, centerY - half, guide.paint);
            canvas.drawLine(centerX - half, centerY + half, centerX - half * 0.5F, centerY + half, guide.paint);
            canvas.drawLine(half * 0.5F + centerX, centerY + half, centerX + half, centerY + half, guide.paint);
            canvas.drawLine(centerX - half, centerY - half, centerX - half, centerY - half * 0.5F, guide.paint);
            canvas.drawLine(centerX - half, half * 0.5F + centerY, centerX - half, centerY + half, guide.paint);
            canvas.drawLine(centerX + half, centerY - half, centerX + half, centerY - half * 0.5F, guide.paint);
            canvas.drawLine(centerX + half, half * 0.5F + centerY, centerX + half, centerY + half, guide.paint);
            // Returns the shared paint to FILL so that later users of it are not left with STROKE.
            guide.paint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public final boolean a(DngCreator dngCreator, Image image, Date date) {
        return false;
    }

    @Override
    public final void aB() {

    }

    @Override
    public final void aC() {

    }

    @Override
    public final boolean a(final byte[] data, Date current_date) {
        // Runs the visual flash asynchronously on the UI thread, while saving continues on the
        // calling thread without waiting for it.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment instanceof CameraFragment) {
                    ((CameraFragment) fragment).flashCapture();
                } else if (fragment instanceof CameraFragmentForRetake) {
                    CameraFragmentForRetake retakeFragment = (CameraFragmentForRetake) fragment;
                    retakeFragment.flashView.animate().alpha(1f).setDuration(50).setListener(retakeFragment.flashListener);
                }
            }
        });

        // Requests a collection before the byte array is handed to the saver.
        System.gc();
        if (fragment instanceof CameraFragment) {
            // SINGLE captures are saved as Mode.LISTED. Every other mode, including a null
            // captureMode, is saved as Mode.PERSISTED.
            final File file = saver.savePhoto(data, (CameraFragment) fragment, captureMode, captureMode == CaptureMode.SINGLE ? Mode.LISTED : Mode.PERSISTED);
            ((CameraFragment) fragment).startScan(file);
            // The return value reports whether a file was produced.
            return file != null;
        } else {
            // Every fragment that is not a CameraFragment is cast to CameraFragmentForRetake here.
            File file = new RetakePhotoSaver().savePhoto(data, (CameraFragmentForRetake) fragment);
            CameraFragmentForRetake retakeFragment = (CameraFragmentForRetake) fragment;
            // The capture duration is measured from the fragment's stored captureTime up to the
            // end of the save, in milliseconds.
            long captureTime = System.currentTimeMillis() - retakeFragment.captureTime;
            Analytics.map.put("Capture time", String.valueOf(captureTime));
            // The event is posted even when saving produced no file, so subscribers receive a null
            // file in that case.
            EventBus.getDefault().post(new CaptureSavedEvent(file, retakeFragment.galleryClicked));
            return file != null;
        }
    }

    @Override
    public final boolean a(List<byte[]> images, Date current_date) {
        return false;
    }

    /**
     * Only transitions into or out of WINE_LIST touch the preview. Switching between two other
     * modes just records the new mode. In both branches the fragment must already hold a preview.
     */
    public final void setCaptureMode(CaptureMode captureMode) {
        // Kept so that leaving WINE_LIST can be told apart from never having been in it.
        CaptureMode oldMode = this.captureMode;
        this.captureMode = captureMode;
        Preview preview = null;
        if (fragment instanceof CameraFragment) {
            preview = ((CameraFragment) fragment).preview;
        } else if (fragment instanceof CameraFragmentForRetake) {
            preview = ((CameraFragmentForRetake) fragment).preview;
        }

        // Leaving WINE_LIST restores the device default size, 800x600 or 640x480, before the same
        // three preview calls that the entry branch makes.
        if (!CaptureMode.WINE_LIST.equals(captureMode) && CaptureMode.WINE_LIST.equals(oldMode)) {
            if ("htc".equals(Build.BRAND) && htcModels.contains(Build.MODEL)) {
                c(800, 600);
            } else {
                c(640, 480);
            }
            preview.j();
            preview.b(true);
            preview.c(false);
        } else if (CaptureMode.WINE_LIST.equals(captureMode)) {
            // Entering WINE_LIST, including being set to it again, searches this list. If the list
            // is null, the device default size is kept.
            List<Size> sizes = preview.Z;
            Size selected;
            if ("htc".equals(Build.BRAND) && htcModels.contains(Build.MODEL)) {
                selected = new Size(800, 600);
            } else {
                selected = new Size(640, 480);
            }
            if (sizes != null) {
                for (Size size : sizes) {
                    // The exact double comparison still matches true 4:3 sizes, because
                    // 4000.0/3000.0 and 4d/3d round to the same value. From 4000x3000, 1920x1080
                    // and 1280x960, the result is 4000x3000. Only sizes wider than the default can
                    // replace it.
                    if (((double) size.a / size.b) == (4d / 3d) && size.a > selected.a) {
                        // keep the widest 4:3 size
                        selected = size;
                    }
                }
            }
            // Stores the chosen size under the current camera's key before the preview calls that
            // follow.
            c(selected.a, selected.b);
            preview.j();
            preview.b(true);
            preview.c(false);
        }
    }

    @Override
    public final void aD() {

    }
}
