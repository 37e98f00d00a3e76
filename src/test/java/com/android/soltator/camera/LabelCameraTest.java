/*
 * Robolectric tests of the label camera against the WithBackend test backend. They cover opening
 * it from the market menu, saving a capture as a local label scan and uploading it, sending a
 * wine-list capture as a menu scan instead, marking a refused upload as failed, the preview host's
 * per-camera settings and saved state, the capture size per mode, and the retake flow. Each test
 * that needs the camera goes through open(), which empties the label scan table first; close()
 * then pauses, stops and destroys the activity.
 */
package com.android.soltator.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.widget.TextView;

import com.android.soltator.Analytics;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.UploadStatus;
import com.android.vivino.databasemanager.vivinomodels.LabelScan;
import com.android.vivino.jobqueue.events.CaptureSavedEvent;
import com.soltator.android.marketsection.activities.MarketActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import soltator.web.app.R;
import soltator.web.app.WithBackend;

@RunWith(RobolectricTestRunner.class)
public class LabelCameraTest extends WithBackend {

    private ActivityController<LabelCameraActivity> controller;

    /**
     * greenrobot EventBus finds subscribers by their public onEvent methods, so while registered
     * this collects every CaptureSavedEvent posted to the default bus.
     */
    public static class Saved {
        final List<CaptureSavedEvent> events = new ArrayList<>();

        public void onEvent(CaptureSavedEvent event) {
            events.add(event);
        }
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned; retake
     * true makes the camera open in its retake form.
     */
    private LabelCameraActivity open(boolean retake) {
        // The camera's own scans alone: the start stored those of the user's synced bottles.
        SoltatorDbHelper.labelScanDao.deleteAll();
        Intent intent = new Intent().putExtra(LabelCameraActivity.EXTRA_RETAKE, retake);
        controller = Robolectric.buildActivity(LabelCameraActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The cast is unchecked, so the caller's variable type picks the fragment class, and a wrong
     * type fails with ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    private static <F> F fragment(Activity activity) {
        return (F) ((LabelCameraActivity) activity).getSupportFragmentManager().findFragmentById(R.id.camera_container);
    }

    @After
    public void close() {
        // The controller stays null in tests that never call open(), such as the market menu test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void launcherMenuOpensTheCamera() {
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        // Only the class of the next started intent is checked; the camera activity itself is not
        // built here.
        shadowOf(market).clickMenuItem(R.id.menu_label_camera);
        assertEquals(LabelCameraActivity.class.getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoIsSavedAndUploadedAsLabelScan() throws Exception {
        LabelCameraActivity activity = open(false);
        CameraFragment camera = fragment(activity);
        // The assertions right after the click show the scan row, its medal count text and the
        // photo in label_scans/listed exist before any waiting.
        activity.findViewById(R.id.capture_button).performClick();

        List<LabelScan> scans = SoltatorDbHelper.labelScanDao.loadAll();
        assertEquals(1, scans.size());
        assertEquals(backend.userId(), scans.get(0).getUser_id());
        assertEquals("1 scan", ((TextView) camera.medalButton).getText().toString());
        File[] saved = new File(activity.getFilesDir(), "label_scans/listed").listFiles();
        assertEquals(1, saved.length);

        // After settling, the scan is read back by local id: it must be Uploaded with no match
        // status, and the bytes the backend holds under its server id must equal the saved file.
        settle(1500);
        LabelScan scan = SoltatorDbHelper.labelScanDao.load(scans.get(0).getLocal_id());
        assertEquals(UploadStatus.Uploaded, scan.getUpload_status());
        assertNull(scan.getMatch_status());
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), backend.labelScanPhoto(scan.getId()));
    }

    @Test
    public void wineListPhotoIsUploadedAsMenuScanAndMakesNoLabelScan() throws Exception {
        // Counting the backend's menu photos first lets the test expect exactly one more, whatever
        // was already there; the newest one is compared with the file under label_scans/persisted.
        int menuScans = backend.menuScanPhotos().size();
        LabelCameraActivity activity = open(false);
        activity.findViewById(R.id.mode_wine_list).performClick();
        activity.findViewById(R.id.capture_button).performClick();

        settle(1500);
        assertEquals(0, SoltatorDbHelper.labelScanDao.count());
        List<byte[]> menus = backend.menuScanPhotos();
        assertEquals(menuScans + 1, menus.size());
        File[] saved = new File(activity.getFilesDir(), "label_scans/persisted").listFiles();
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), menus.get(menus.size() - 1));
    }

    @Test
    public void refusedUploadMarksTheScanFailed() throws Exception {
        CameraFragment camera = fragment(open(false));
        // A null file makes no scan, as the zero count shows; the zero-byte temp file then does
        // make one, whose upload ends Failed with no server id.
        camera.startScan(null);
        assertEquals(0, SoltatorDbHelper.labelScanDao.count());

        File empty = File.createTempFile("empty", ".jpg");
        camera.startScan(empty);
        settle(1500);
        LabelScan scan = SoltatorDbHelper.labelScanDao.loadAll().get(0);
        assertEquals(UploadStatus.Failed, scan.getUpload_status());
        assertNull(scan.getId());
    }

    @Test
    public void hostKeepsSettingsPerCameraInPreferences() {
        CameraFragment camera = fragment(open(false));
        FragmentPreviewHost host = camera.host;
        assertEquals("flash_off", host.j());
        host.a("flash_on");
        host.a("continuous", false);
        assertEquals("flash_on", PreferenceManager.getDefaultSharedPreferences(camera.getContext()).getString("flash_value_0", null));
        assertEquals("flash_on", host.j());
        assertEquals("continuous", host.a(false));
        assertEquals(new Pair<>(640, 480), host.r());

        host.b(1);
        assertEquals("flash_off", host.j());
        assertEquals("", host.a(false));
        assertNull(host.r());

        // The restored host is built from the bundle the preview saved after both changes, so it
        // must carry them, while its size pair comes back null.
        Bundle state = new Bundle();
        host.e(3);
        camera.preview.onSaveInstanceState(state);
        FragmentPreviewHost restored = new FragmentPreviewHost(camera, state);
        assertEquals(1, restored.i());
        assertEquals(3, restored.V());
        assertNull(restored.r());
    }

    @Test
    public void wineListModeTakesTheWidestFourToThreeSize() {
        LabelCameraActivity activity = open(false);
        FragmentPreviewHost host = ((CameraFragment) fragment(activity)).host;
        activity.findViewById(R.id.mode_wine_list).performClick();
        // 2048 by 1536 is a 4:3 size; switching to quick compare brings back 640 by 480, compared
        // by Pair equality on both members.
        assertEquals(new Pair<>(2048, 1536), host.r());
        activity.findViewById(R.id.mode_quick_compare).performClick();
        assertEquals(new Pair<>(640, 480), host.r());
    }

    @Test
    public void retakePostsTheSavedPhotoAndCloses() {
        // Removing the key first makes the later assertNotNull prove that this capture recorded
        // it.
        Analytics.map.remove("Capture time");
        Saved subscriber = new Saved();
        List<CaptureSavedEvent> events = subscriber.events;
        EventBus.getDefault().register(subscriber);
        try {
            LabelCameraActivity activity = open(true);
            activity.findViewById(R.id.capture_button).performClick();
            // Idling the main looper runs the work posted by the capture, so the event, the result
            // intent and finishing are all in place before the checks.
            shadowOf(android.os.Looper.getMainLooper()).idle();

            assertEquals(1, events.size());
            assertTrue(events.get(0).file.isFile());
            assertFalse(events.get(0).galleryClicked);
            assertNotNull(Analytics.map.get("Capture time"));
            assertTrue(activity.isFinishing());
            assertEquals(events.get(0).file.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra(LabelCameraActivity.RESULT_FILE));
        } finally {
            // Unregistering in finally keeps the subscriber off the default bus for later tests,
            // even when an assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void retakeThatCannotBeSavedAnswersFalse() throws Exception {
        LabelCameraActivity activity = open(true);
        // A plain file now occupies cache/retake before the photo is saved; with that in place the
        // save must answer false and the activity must stay open.
        assertTrue(new File(activity.getCacheDir(), "retake").createNewFile());
        CameraFragmentForRetake retake = fragment(activity);

        assertFalse(retake.host.a(new byte[] {1, 2, 3}, new Date()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
