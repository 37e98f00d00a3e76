package com.soltator.vclandingpage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.vivino.MainApplication;
import com.soltator.android.marketsection.R;

/**
 * The landing page of the shop's own checkout, opened by the market's shipping banner ("tell me
 * more"). Once seen, the market does not show the banner again.
 */
public class VCLandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vc_landing_activity);
        setTitle(R.string.vc_landing_title);
        MainApplication.getWineListPrefs().edit().putBoolean("pref_vc_landing_visited", true).apply();
    }
}
