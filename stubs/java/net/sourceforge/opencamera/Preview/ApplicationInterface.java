/*
 * Stand-in for Open Camera's ApplicationInterface (the callbacks and settings that an app hands to
 * Open Camera's Preview), written from its implementer FragmentPreviewHost. The member names are
 * the ones the given code uses; each says what it stands for.
 */
package net.sourceforge.opencamera.Preview;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.camera2.DngCreator;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.Image;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public interface ApplicationInterface {

    /** The largest video file. */
    class VideoMaxFileSize {

        /** Largest size in bytes (0: no limit). */
        public long a;
    }

    /** The context the preview runs in. */
    Context a();

    /** The camera has been opened and set up (Open Camera: cameraSetup). */
    void b();

    /** Whether to use the camera2 API. */
    boolean c();

    /** The location to geotag photos with. */
    Location d();

    /** How video output is created (video). */
    int e();

    /** Creates the file for a video. */
    File f() throws IOException;

    /** Creates the storage-access URI for a video. */
    Uri g() throws IOException;

    /** Creates the URI for a video. */
    Uri h();

    /** The camera id to open. */
    int i();

    /** The flash mode for the current camera. */
    String j();

    /** The focus mode for the current camera (Open Camera: for photo or video). */
    String a(boolean isVideo);

    /** Whether the preview is in video mode. */
    boolean k();

    /** The scene mode. */
    String l();

    /** The colour effect. */
    String m();

    /** The white balance. */
    String n();

    /** The white balance temperature. */
    int o();

    /** The ISO. */
    String p();

    /** The exposure compensation. */
    int q();

    /** The picture size (width, height) for the current camera, or null for the camera's default. */
    Pair<Integer, Integer> r();

    /** The JPEG quality, 0 to 100. */
    int s();

    /** Whether face detection is on. */
    boolean t();

    /** The video quality for the current camera. */
    String u();

    /** Whether video stabilization is on. */
    boolean v();

    /** Whether 4K video is forced. */
    boolean w();

    /** The video bit rate. */
    String x();

    /** The video frame rate. */
    String y();

    /** The longest video, in milliseconds (0: no limit). */
    long z();

    /** How often a video restarts after reaching its limit. */
    int A();

    /** The largest video file. */
    VideoMaxFileSize B();

    /** Whether the flash stays on while recording video. */
    boolean C();

    /** A further boolean setting (unidentified; the host answers false). */
    boolean D();

    /** The preview size setting. */
    String E();

    /** The preview rotation. */
    String F();

    /** The orientation lock. */
    String G();

    /** Whether a single touch takes a photo. */
    boolean H();

    /** Whether a double tap takes a photo. */
    boolean I();

    /** Whether the preview pauses after a photo (likely). */
    boolean J();

    /** Whether toasts are shown (likely). */
    boolean K();

    /** Whether the shutter sounds. */
    boolean L();

    /** Whether the camera focuses when it starts. */
    boolean M();

    /** The self-timer delay, in milliseconds. */
    long N();

    /** How many photos one press takes. */
    String O();

    /** The delay between repeated photos, in milliseconds. */
    long P();

    /** Whether photos are geotagged. */
    boolean Q();

    /** Whether a location is required to take a photo. */
    boolean R();

    /** Whether video records audio. */
    boolean S();

    /** The audio channels of video. */
    String T();

    /** The audio source of video. */
    String U();

    /** The zoom factor. */
    int V();

    /** The calibrated level angle. */
    double W();

    /** The exposure time, in nanoseconds. */
    long X();

    /** The manual focus distance. */
    float Y();

    /** Whether exposure bracketing is on. */
    boolean Z();

    /** How many images exposure bracketing takes. */
    int aa();

    /** The stops between exposure bracketing images. */
    double ab();

    /** One of six further photo settings (DRO, RAW, fake flash, fast burst, always focus, one unidentified; which is which is unsure). */
    boolean ac();

    /** One of six further photo settings (DRO, RAW, fake flash, fast burst, always focus, one unidentified; which is which is unsure). */
    boolean ad();

    /** One of six further photo settings (DRO, RAW, fake flash, fast burst, always focus, one unidentified; which is which is unsure). */
    boolean ae();

    /** One of six further photo settings (DRO, RAW, fake flash, fast burst, always focus, one unidentified; which is which is unsure). */
    boolean af();

    /** One of six further photo settings (DRO, RAW, fake flash, fast burst, always focus, one unidentified; which is which is unsure). */
    boolean ag();

    /** One of six further photo settings (DRO, RAW, fake flash, fast burst, always focus, one unidentified; which is which is unsure). */
    boolean ah();

    /** A video has been stopped and saved. */
    void a(int saveId, Uri uri, String name);

    /** The preview has been paused or resumed (or the continuous focus moved; unsure which). */
    void b(boolean paused);

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void ai();

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void aj();

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void ak();

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void al();

    /** Information about the video being recorded. */
    void a(int what, int extra);

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void am();

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void an();

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void ao();

    /** An error of the video being recorded. */
    void b(int what, int extra);

    /** A video could not be started. */
    void a(CamcorderProfile profile);

    /** A video could not be stopped. */
    void b(CamcorderProfile profile);

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void ap();

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void aq();

    /** The continuous focus moved (or the preview was paused; unsure which). */
    void c(boolean start);

    /** The camera is (true) or is no longer (false) busy, as while taking a photo. */
    void d(boolean inOperation);

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void ar();

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void as();

    /** The self-timer ticks. */
    void a(long millisUntilEnd);

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void at();

    /** The zoom changed by a pinch. */
    void a(int newZoom);

    /** Stores the camera id. */
    void b(int cameraId);

    /** Stores the flash mode for the current camera. */
    void a(String value);

    /** Stores the focus mode for the current camera. */
    void a(String value, boolean isVideo);

    /** Stores whether the preview is in video mode. */
    void e(boolean isVideo);

    /** Stores the scene mode. */
    void b(String value);

    /** Clears the scene mode. */
    void au();

    /** Stores the colour effect. */
    void c(String value);

    /** Clears the colour effect. */
    void av();

    /** Stores the white balance. */
    void d(String value);

    /** Clears the white balance. */
    void aw();

    /** Stores the white balance temperature. */
    void c(int value);

    /** Stores the ISO. */
    void e(String value);

    /** Clears the ISO. */
    void ax();

    /** Stores the exposure compensation. */
    void d(int value);

    /** Clears the exposure compensation. */
    void ay();

    /** Stores the picture size for the current camera. */
    void c(int width, int height);

    /** Stores the video quality for the current camera. */
    void f(String value);

    /** Stores the zoom factor. */
    void e(int zoomFactor);

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void az();

    /** Stores the exposure time. */
    void b(long exposureTimeNs);

    /** Clears the exposure time. */
    void aA();

    /** Stores the manual focus distance. */
    void a(float focusDistance);

    /** Draws over the preview (Open Camera: onDrawPreview). */
    void a(Canvas canvas);

    /** A RAW photo was taken; true if it was saved. */
    boolean a(DngCreator dngCreator, Image image, Date date);

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void aB();

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void aC();

    /** A photo was taken: its JPEG bytes; true if it was saved (Open Camera: onPictureTaken). */
    boolean a(byte[] data, Date currentDate);

    /** A burst of photos was taken; true if they were saved. */
    boolean a(List<byte[]> images, Date currentDate);

    /** A notification from the preview (one of video started or stopped, an error, front flash, camera closed, layout, permission request, capture started or completed; which one is unsure). */
    void aD();
}
