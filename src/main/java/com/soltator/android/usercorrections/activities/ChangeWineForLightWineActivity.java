/*
 * Shows the user's photo and the light winery recorded for a user vintage's wine, and offers two
 * ways to correct it: picking a winery or searching for a wine. Picking a winery starts
 * ChangeWineryActivity for a result, and a returned winery id goes with the user vintage id to
 * ChangeWineActivity, after which this screen finishes. The search menu item opens
 * EditWineSearchActivity with the same id, and tapping the photo passes its URL to
 * ViewUtils.startShowImageActivity.
 */
package com.soltator.android.usercorrections.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.LightWinery;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.jsonModels.UserVintageHelper;
import com.android.vivino.views.ViewUtils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.usercorrections.CorrectionsAnalytics;
import com.soltator.android.usercorrections.R;

import java.util.Locale;

/**
 * Allows the user to change the winery of a light wine.
 *
 */
public class ChangeWineForLightWineActivity extends AppCompatActivity {

    private static final String TAG = ChangeWineForLightWineActivity.class.getSimpleName();

    /**
     * Loaded once in onCreate; its local id is forwarded to every screen opened from here.
     */
    private       UserVintage    userVintage;
    private       View           changeWineryView;
    private       TextView       wineryNameView;
    /**
     * Gives the wine photo 5 dp rounded corners.
     */
    private final Transformation imageTransform = new RoundedTransformationBuilder().cornerRadiusDp(5.0F).build();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives id 0; the check below rejects any id that loads no record.
        userVintage = SoltatorDbHelper.userVintageDao.load(getIntent().getLongExtra("arg_user_vintage_id", 0L));

        // Throws before any layout is set, so the screen never renders without a user vintage.
        if (userVintage == null || userVintage.getVintage_id() == null)
            throw new IllegalArgumentException("user vintage not found");

        setContentView(R.layout.activity_change_wine_for_light_winery);

        // Setup action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewUtils.setActionBarTypeface(this);

        // Winery views.
        changeWineryView = findViewById(R.id.change_winery);
        changeWineryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CorrectionsAnalytics.track(CorrectionsAnalytics.Event.WINE_EDIT_CHANGE_WINERY);
                Intent intent = new Intent(ChangeWineForLightWineActivity.this, ChangeWineryActivity.class);
                intent.putExtra("arg_user_vintage_id", userVintage.getLocal_id());
                // Request code 1 is the one onActivityResult matches when it reads the chosen
                // winery.
                startActivityForResult(intent, 1);
            }
        });

        wineryNameView = (TextView) findViewById(R.id.winery_name);

        Uri image_uri = UserVintageHelper.getImageUrl(userVintage);

        if (image_uri != null) {
            RequestCreator rc = Picasso.with(this).load(image_uri).placeholder(R.drawable.thumbnail_placeholder).centerCrop();
            rc.fit();
            rc.transform(imageTransform).into((ImageView) findViewById(R.id.wineImage), null);
        }

        // The screen works only for wines recorded with a light winery; without one it throws
        // instead of showing.
        final LightWinery lw = userVintage.getLocal_vintage().getLocal_wine().getLightWinery();

        if (lw == null) {
            throw new IllegalArgumentException("no light winery");

        } else {
            // Light winery name.
            final String wineryName = lw.getName();

            if (!TextUtils.isEmpty(wineryName)) {
                wineryNameView.setText(wineryName);
            }

            CorrectionsAnalytics.track(CorrectionsAnalytics.Event.WINE_EDIT_WINERY_SHOW);

            String region = lw.getRegion();
            String country = lw.getCountry();

            // Origin is "region, country name", otherwise whichever part exists; the name comes
            // from the country code in the user's locale.
            String origin = null;
            if (!TextUtils.isEmpty(region)) {
                if (!TextUtils.isEmpty(country)) {
                    origin = region + ", " + new Locale("", country).getDisplayCountry(MainApplication.userLocale);
                } else {
                    origin = region;
                }
            } else if (!TextUtils.isEmpty(country)) {
                origin = new Locale("", country).getDisplayCountry(MainApplication.userLocale);
            }

            // Get country name, flag and region.
            TextView countryView = (TextView) findViewById(R.id.country);
            // Without a country code the row is made INVISIBLE, so it keeps its space in the
            // layout, even when a region is known.
            if (!TextUtils.isEmpty(country)) {
                countryView.setCompoundDrawablesWithIntrinsicBounds(ViewUtils.getCountryFlagDrawable(this, country), null, null, null);
                countryView.setText(origin);
            } else {
                countryView.setVisibility(View.INVISIBLE);
            }
        }

        // Same URL as the thumbnail above; the tap handler is attached only when a photo exists.
        final Uri imageUri = UserVintageHelper.getImageUrl(userVintage);

        if (imageUri != null) {
            findViewById(R.id.image_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // The clicked view is image_layout, so the wine image is looked up inside it
                    // and passed along with the URL.
                    ViewUtils.startShowImageActivity(ChangeWineForLightWineActivity.this, imageUri.toString(), view.findViewById(R.id.wineImage));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful result for request 1 is handled here; anything else goes to the
        // default handling.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // -1 marks a missing extra; in that case nothing happens and this screen stays open.
            long wineryId = data.getLongExtra("arg_winery_id", -1);
            if (wineryId != -1) {
                Intent intent = new Intent(this, ChangeWineActivity.class);

                intent.putExtra("arg_user_vintage_id", userVintage.getLocal_id());
                intent.putExtra("arg_winery_id", wineryId);
                startActivity(intent);

                // Finishes, so going back from ChangeWineActivity does not return here.
                supportFinishAfterTransition();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu holds the search item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.changewinemenu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Search opens the wine search for this user vintage and leaves this screen open; home
        // acts as back.
        if (item.getItemId() == R.id.search) {
            CorrectionsAnalytics.track(CorrectionsAnalytics.Event.WINE_EDIT_SEARCH);
            Intent intent = new Intent(ChangeWineForLightWineActivity.this, EditWineSearchActivity.class);
            intent.putExtra("arg_user_vintage_id", userVintage.getLocal_id());
            startActivity(intent);
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
