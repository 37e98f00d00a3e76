package com.android.soltator.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.vivino.jobqueue.events.CaptureSavedEvent;

import de.greenrobot.event.EventBus;

import soltator.web.app.R;

/**
 * Hosts the label camera, or with the extra "retake" set, the camera that takes a label photo
 * again; a saved retake closes the screen with the photo's path ("file") as its result.
 */
public class LabelCameraActivity extends AppCompatActivity {

    public static final String EXTRA_RETAKE = "retake";
    public static final String RESULT_FILE = "file";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.camera_container, getIntent().getBooleanExtra(EXTRA_RETAKE, false) ? new CameraFragmentForRetake() : new CameraFragment())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(CaptureSavedEvent event) {
        if (event.file != null) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE, event.file.getAbsolutePath()));
            finish();
        }
    }
}
