/*
 * Runs the label camera screen. onCreateView builds the views, gives a FragmentPreviewHost to an
 * open-camera Preview, and wires the capture, flash and mode buttons, starting in SINGLE mode. The
 * capture button stays disabled until onInitialized is called and is disabled again in onPause,
 * while the Preview is resumed, paused and saved along with the fragment. flashCapture and
 * startScan are called from outside. startScan routes a saved file by the current captureMode and
 * counts label scans on the medal button.
 */
package com.android.soltator.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.MatchStatus;
import com.android.vivino.databasemanager.othermodels.UploadStatus;
import com.android.vivino.databasemanager.vivinomodels.LabelScan;
import com.android.vivino.jobqueue.UploadLabelScanJob;
import com.android.vivino.jobqueue.UploadMenuScanJob;
import com.android.vivino.retrofit.ApiClient;

import net.sourceforge.opencamera.Preview.Preview;

import java.io.File;

import soltator.web.app.R;

/**
 * The label camera: a preview, the capture modes (one label, a wine list, labels to compare) and
 * the flash setting. Each photo is saved and queued as a label scan, or, in the wine-list mode, as
 * a wine-list scan.
 */
public class CameraFragment extends Fragment {

    View capturePager;
    View modeSelectorContainer;
    View flashButton;
    View medalButton;
    Preview preview;
    FragmentPreviewHost host;
    private View captureButton;
    private View flashView;
    /**
     * Holds the same mode last given to host.setCaptureMode; startScan reads it to pick the
     * upload.
     */
    private CaptureMode captureMode;
    /**
     * Counts the label scans this instance started; wine-list scans are not counted.
     * onSaveInstanceState does not write it.
     */
    private int scans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_fragment, container, false);
        capturePager = view.findViewById(R.id.capture_pager);
        modeSelectorContainer = view.findViewById(R.id.mode_selector_container);
        flashButton = view.findViewById(R.id.flash_button);
        medalButton = view.findViewById(R.id.medal_button);
        flashView = view.findViewById(R.id.flash_view);
        captureButton = view.findViewById(R.id.capture_button);
        // The host is created before the Preview, which is built with it, and both receive
        // savedInstanceState.
        host = new FragmentPreviewHost(this, savedInstanceState);
        preview = new Preview(host, savedInstanceState, (ViewGroup) view.findViewById(R.id.preview_container));
        // Stays disabled until onInitialized, so no capture can be pressed before then.
        captureButton.setEnabled(false);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview.takePicturePressed();
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "flash_on" to host.a when host.j() returns "flash_off", and "flash_off"
                // for any other value. The label is then redrawn from host.j().
                host.a("flash_off".equals(host.j()) ? "flash_on" : "flash_off");
                showFlash();
            }
        });
        bindMode(view, R.id.mode_single, CaptureMode.SINGLE);
        bindMode(view, R.id.mode_wine_list, CaptureMode.WINE_LIST);
        bindMode(view, R.id.mode_quick_compare, CaptureMode.QUICK_COMPARE);
        // Sets the first mode, the button highlight and the hint the same way a tap would.
        selectMode(view, CaptureMode.SINGLE);
        showFlash();
        showScans();
        return view;
    }

    private void bindMode(final View view, int id, final CaptureMode mode) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(view, mode);
            }
        });
    }

    /**
     * Each button is selected only when its mode matches, so exactly one of the three is
     * highlighted.
     */
    private void selectMode(View view, CaptureMode mode) {
        captureMode = mode;
        host.setCaptureMode(mode);
        view.findViewById(R.id.mode_single).setSelected(mode == CaptureMode.SINGLE);
        view.findViewById(R.id.mode_wine_list).setSelected(mode == CaptureMode.WINE_LIST);
        view.findViewById(R.id.mode_quick_compare).setSelected(mode == CaptureMode.QUICK_COMPARE);
        ((TextView) capturePager).setText(mode == CaptureMode.WINE_LIST ? R.string.camera_hint_wine_list
                : mode == CaptureMode.QUICK_COMPARE ? R.string.camera_hint_quick_compare : R.string.camera_hint_single);
    }

    private void showFlash() {
        ((TextView) flashButton).setText("flash_off".equals(host.j()) ? R.string.camera_flash_off : R.string.camera_flash_on);
    }

    /**
     * getQuantityString picks the plural form for the count and also formats the count into it,
     * which is why scans is passed twice.
     */
    private void showScans() {
        ((TextView) medalButton).setText(getResources().getQuantityString(R.plurals.camera_scans, scans, scans));
    }

    @Override
    public void onResume() {
        super.onResume();
        preview.onResume();
    }

    @Override
    public void onPause() {
        // The button is disabled on pause, so it cannot be pressed until onInitialized is called
        // again.
        preview.onPause();
        captureButton.setEnabled(false);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        preview.onSaveInstanceState(outState);
    }

    /** The camera is open: photos can be taken. */
    public void onInitialized() {
        captureButton.setEnabled(true);
    }

    /** A short white flash over the preview when a photo is taken. */
    public void flashCapture() {
        // Alpha is set back to 1 first, so a new capture restarts the flash even while the last
        // fade runs. The view then fades to 0 over 150 ms.
        flashView.setAlpha(1f);
        flashView.animate().alpha(0f).setDuration(150);
    }

    /**
     * Starts the scan of a saved photo: a wine list's is queued for the wine-list upload; a label's
     * is stored as a LabelScan row waiting for its upload, and the upload is queued. Nothing when
     * no photo was saved.
     */
    public void startScan(File file) {
        // A null file means nothing was saved, so nothing is queued or counted.
        if (file == null) {
            return;
        }
        // Wine-list photos go straight to the wine-list upload job, with no database row and no
        // count.
        if (captureMode == CaptureMode.WINE_LIST) {
            MainApplication.getJobManager().addJobInBackground(new UploadMenuScanJob(file.getAbsolutePath()));
            return;
        }
        LabelScan labelScan = new LabelScan();
        labelScan.setUser_id(ApiClient.getInstance().getUserId());
        labelScan.setUpload_status(UploadStatus.Pending);
        labelScan.setMatch_status(MatchStatus.Offline);
        // The row is inserted first because the upload job is given its local id.
        long localId = SoltatorDbHelper.labelScanDao.insert(labelScan);
        MainApplication.getJobManager().addJobInBackground(new UploadLabelScanJob(localId, file.getAbsolutePath()));
        // Only label scans raise the counter, and the medal text is redrawn right away.
        scans++;
        showScans();
    }
}
