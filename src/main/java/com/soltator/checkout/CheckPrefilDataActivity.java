package com.soltator.checkout;

import android.app.Activity;
import android.os.Bundle;

/**
 * The checkout's close step: the review screen starts it with arg_close when the user closes the
 * checkout, and it closes at once.
 */
public class CheckPrefilDataActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("arg_close", false)) {
            finish();
        }
    }
}
