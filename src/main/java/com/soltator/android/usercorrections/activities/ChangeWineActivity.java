/*
 * Loads the user vintage and the winery named by the intent, asks the server for vintages by the
 * winery's name, and shows the ones whose wine belongs to that winery, one per wine, in a
 * two-column grid. A tap on one passes the user vintage's local id and the chosen vintage's id to
 * the confirmation screen. The one server request is held in vintagesCall: both callbacks clear
 * it, and onDestroy cancels it only while it is still running.
 */
package com.soltator.android.usercorrections.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Winery;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.usercorrections.R;
import com.soltator.android.usercorrections.adapter.VintageListAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The wines of the winery that the user picked for their bottle ("arg_winery_id"), found on the
 * server by the winery's name; picking one goes on to the confirmation of the change of the user
 * vintage ("arg_user_vintage_id").
 */
public class ChangeWineActivity extends AppCompatActivity implements VintageListAdapter.VintageClickListener {

    private UserVintage userVintage;
    private long wineryId;
    private RecyclerView recyclerView;
    private Call<List<VintageBackend>> vintagesCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userVintage = SoltatorDbHelper.userVintageDao.load(getIntent().getLongExtra("arg_user_vintage_id", 0L));
        // The default of -1 is used when the intent carries no winery id.
        wineryId = getIntent().getLongExtra("arg_winery_id", -1L);
        Winery winery = SoltatorDbHelper.wineryDao.load(wineryId);
        if (userVintage == null || winery == null) {
            // Throwing here ends the activity with a crash instead of showing a screen with
            // nothing to pick from.
            throw new IllegalArgumentException("user vintage or winery not found");
        }
        setContentView(R.layout.activity_change_wine);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.winery_name)).setText(winery.getName());
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // The search goes only by name, which is why the results are filtered by winery id below.
        vintagesCall = ApiClient.getInstance().soltatorGoApi.findVintages(winery.getName());
        vintagesCall.enqueue(new Callback<List<VintageBackend>>() {
            @Override
            public void onResponse(Call<List<VintageBackend>> call, Response<List<VintageBackend>> response) {
                vintagesCall = null;
                List<Vintage> vintages = new ArrayList<>();
                if (response.isSuccessful() && response.body() != null) {
                    // One vintage per wine of this winery, in the order found.
                    Set<Long> wineIds = new HashSet<>();
                    // saveVintages stores the server vintages and returns local Vintage entities,
                    // whose local wine gives the winery id to compare.
                    for (Vintage vintage : VintageHelper.saveVintages(response.body())) {
                        // A vintage passes only when its wine's winery id equals this winery's id,
                        // and only the first vintage of each wine, since wineIds.add returns false
                        // for a wine already seen; e.g. the 2015 and 2016 of one wine keep only
                        // whichever came first.
                        if (vintage.getLocal_wine() != null && Long.valueOf(wineryId).equals(vintage.getLocal_wine().getWinery_id())
                                && wineIds.add(vintage.getWine_id())) {
                            vintages.add(vintage);
                        }
                    }
                }
                findViewById(R.id.progress).setVisibility(View.GONE);
                // An unsuccessful response reaches here with an empty list, so it shows the
                // no-match text just as a search that found nothing does.
                findViewById(R.id.no_wine_match_TextView).setVisibility(vintages.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setAdapter(new VintageListAdapter(ChangeWineActivity.this, vintages));
            }

            @Override
            public void onFailure(Call<List<VintageBackend>> call, Throwable t) {
                vintagesCall = null;
                findViewById(R.id.progress).setVisibility(View.GONE);
                // The adapter is never set on failure, so the grid stays empty under the no-match
                // text.
                findViewById(R.id.no_wine_match_TextView).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onVintageClick(Vintage vintage, int itemCount) {
        Intent intent = new Intent(this, ChangeWineConfirmationActivity.class);
        intent.putExtra("arg_user_vintage_id", userVintage.getLocal_id());
        intent.putExtra("arg_new_vintage_id", vintage.getId());
        startActivity(intent);
    }

    /**
     * Footer taps are ignored on this screen.
     */
    @Override
    public void onFooterClick() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callbacks clear vintagesCall, so only a request still in flight is cancelled.
        if (vintagesCall != null) {
            vintagesCall.cancel();
            vintagesCall = null;
        }
    }
}
