/*
 * Stand-in for Open Camera's Preview, written from its callers FragmentPreviewHost and the camera
 * fragments that hold it. It shows the (plain) camera's preview, focuses where it is touched, and
 * hands the camera's photo to the ApplicationInterface. The members FragmentPreviewHost uses keep
 * the names the given code uses; each says what it stands for.
 */
package net.sourceforge.opencamera.Preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import net.sourceforge.opencamera.CameraController.CameraController;

import java.util.Date;
import java.util.List;

public class Preview {

    private static final int FOCUS_IDLE = 0;
    private static final int FOCUS_WAITING = 1;
    private static final int FOCUS_SUCCESS = 2;
    /** How long the plain camera takes to focus, in milliseconds. */
    private static final long FOCUS_TIME = 300;
    /** How long a finished focus counts as recent, in milliseconds. */
    private static final long FOCUS_RECENT = 1000;

    /** Whether the focus is on a touched point rather than the centre (Open Camera: has_focus_area). */
    public boolean aj;
    /** The picture sizes of the open camera, or null while none is open. */
    public List<CameraController.Size> Z;

    private final ApplicationInterface applicationInterface;
    private final View cameraSurface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraController cameraController;
    private boolean previewStarted;
    private int focusState = FOCUS_IDLE;
    private long focusStartedTime = -1;
    private long focusCompleteTime = -1;
    private int focusX;
    private int focusY;

    public Preview(ApplicationInterface applicationInterface, Bundle savedInstanceState, ViewGroup parent) {
        this.applicationInterface = applicationInterface;
        Context context = applicationInterface.a();
        cameraSurface = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(previewStarted ? Color.DKGRAY : Color.BLACK);
                Preview.this.applicationInterface.a(canvas);
                if ((U() || V()) && W() < 500) {
                    postInvalidateOnAnimation();
                }
            }
        };
        cameraSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startFocus((int) event.getX(), (int) event.getY(), true);
                }
                return true;
            }
        });
        parent.addView(cameraSurface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return cameraSurface;
    }

    /** Opens the camera the ApplicationInterface names and starts the preview. */
    public void onResume() {
        openCamera();
        applicationInterface.b();
        if (applicationInterface.M()) {
            startFocus(cameraSurface.getWidth() / 2, cameraSurface.getHeight() / 2, false);
        }
    }

    /** Stops the preview and closes the camera. */
    public void onPause() {
        previewStarted = false;
        cameraController = null;
        Z = null;
        handler.removeCallbacksAndMessages(null);
        focusState = FOCUS_IDLE;
        cameraSurface.invalidate();
    }

    /** Writes what the ApplicationInterface gets back as its arguments after a restart. */
    public void onSaveInstanceState(Bundle state) {
        state.putInt("cameraId", applicationInterface.i());
        state.putInt("zoom_factor", applicationInterface.V());
        state.putFloat("focus_distance", applicationInterface.Y());
    }

    /** Takes a photo and hands its JPEG to the ApplicationInterface; nothing while no preview runs. */
    public void takePicturePressed() {
        if (cameraController == null || !previewStarted) {
            return;
        }
        applicationInterface.d(true);
        byte[] jpeg = cameraController.takePicture();
        applicationInterface.a(jpeg, new Date());
        applicationInterface.d(false);
    }

    /** Pauses the preview (used before a new picture size applies). */
    public void j() {
        previewStarted = false;
        cameraSurface.invalidate();
    }

    /** Sets the open camera up again, so a new picture size applies. */
    public void b(boolean takePhoto) {
        if (cameraController != null) {
            openCamera();
        }
    }

    /** Starts the preview again. */
    public void c(boolean wasPaused) {
        previewStarted = cameraController != null;
        cameraSurface.invalidate();
    }

    /** Whether the camera is focusing (Open Camera: isFocusWaiting). */
    public boolean U() {
        return focusState == FOCUS_WAITING;
    }

    /** Whether the camera focused within the last second (Open Camera: isFocusRecentSuccess). */
    public boolean V() {
        return focusState == FOCUS_SUCCESS && SystemClock.uptimeMillis() < focusCompleteTime + FOCUS_RECENT;
    }

    /** Whether the camera failed to focus within the last second; the plain camera never fails. */
    public boolean X() {
        return false;
    }

    /** Milliseconds since focusing started (Open Camera: timeSinceStartedAutoFocus). */
    public long W() {
        return focusStartedTime == -1 ? 0 : SystemClock.uptimeMillis() - focusStartedTime;
    }

    /** The point focused on, in view pixels. */
    public Pair<Integer, Integer> Q() {
        return new Pair<>(focusX, focusY);
    }

    private void openCamera() {
        cameraController = new CameraController(applicationInterface.i());
        Z = cameraController.getSupportedPictureSizes();
        previewStarted = true;
        cameraSurface.invalidate();
    }

    private void startFocus(int x, int y, boolean touched) {
        if (cameraController == null) {
            return;
        }
        aj = touched;
        focusX = x;
        focusY = y;
        focusState = FOCUS_WAITING;
        focusStartedTime = SystemClock.uptimeMillis();
        cameraSurface.invalidate();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusState = FOCUS_SUCCESS;
                focusCompleteTime = SystemClock.uptimeMillis();
                cameraSurface.invalidate();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cameraSurface.invalidate();
                    }
                }, FOCUS_RECENT);
            }
        }, FOCUS_TIME);
    }
}
