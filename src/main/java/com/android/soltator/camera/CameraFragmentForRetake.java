package com.android.soltator.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.sourceforge.opencamera.Preview.Preview;

import soltator.web.app.R;

/**
 * The camera for taking a label photo again: a preview and the flash setting. The saved photo is
 * posted as a CaptureSavedEvent.
 */
public class CameraFragmentForRetake extends Fragment {

    View flashCheckBox;
    View flashView;
    /** Fades the capture flash out again once it is shown. */
    final Animator.AnimatorListener flashListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            flashView.animate().alpha(0f).setDuration(150).setListener(null);
        }
    };
    Preview preview;
    /** When the camera became ready; the time to the capture is reported. */
    long captureTime;
    /** Whether the photo was picked from the gallery; this screen only takes photos. */
    boolean galleryClicked;
    FragmentPreviewHost host;
    private View captureButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_fragment_retake, container, false);
        flashCheckBox = view.findViewById(R.id.flash_check_box);
        flashView = view.findViewById(R.id.flash_view);
        captureButton = view.findViewById(R.id.capture_button);
        host = new FragmentPreviewHost(this, savedInstanceState);
        preview = new Preview(host, savedInstanceState, (ViewGroup) view.findViewById(R.id.preview_container));
        captureButton.setEnabled(false);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview.takePicturePressed();
            }
        });
        ((CheckBox) flashCheckBox).setChecked(!"flash_off".equals(host.j()));
        ((CheckBox) flashCheckBox).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                host.a(isChecked ? "flash_on" : "flash_off");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        preview.onResume();
    }

    @Override
    public void onPause() {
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
    public void onCameraReady() {
        captureTime = System.currentTimeMillis();
        captureButton.setEnabled(true);
    }
}
