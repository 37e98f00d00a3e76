/*
 * Every intent, the first one from onCreate and any later one from onNewIntent, goes through
 * handleIntent, which finds the user vintage locally or fetches and stores it, then calls
 * showUserVintage to fill the header, or finishes when no user vintage is found. The search and
 * winery buttons open their screens only once userVintage is set, passing its local id. The
 * add-wine spinner lists WineType values by ordinal, and sendWine maps the selected position back
 * to a type to build the queued WineCorrectionJob. The one server fetch is held in userVintageCall
 * and cancelled in onDestroy.
 */
package com.soltator.android.usercorrections.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.soltator.winedetails.WineTypeNames;
import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.jobqueue.WineCorrectionJob;
import com.android.vivino.jsonModels.UserVintageHelper;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.usercorrections.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's bottle and the wine it is matched to, with the ways to correct it: search for another
 * wine, or, for a wine that only has a winery name, pick its winery.
 *
 * It opens with the local user vintage ("arg_user_vintage_id"), or from a link with the user
 * vintage's server id ("user_vintage_id"), which is fetched and stored first. Only one instance
 * runs (singleTask): the correction screens come back to it, and "arg_close" closes it. When the
 * search finds no match it comes back with "arg_add_wine": a form then describes the wine, and Send
 * queues the correction of the bottle's wine.
 */
public class EditWineActivity extends AppCompatActivity {

    private UserVintage userVintage;
    private Call<UserVintageBackend> userVintageCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_wine);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.search_wine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(EditWineSearchActivity.class);
            }
        });
        findViewById(R.id.change_winery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ChangeWineForLightWineActivity.class);
            }
        });
        // Labels are placed at each type's ordinal, so spinner position i is WineType.values()[i];
        // sendWine and the selection in showUserVintage both rely on this.
        String[] types = new String[WineType.values().length];
        for (WineType type : WineType.values()) {
            types[type.ordinal()] = WineTypeNames.getWineTypeLabel(type, this);
        }
        ((Spinner) findViewById(R.id.add_wine_type)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types));
        findViewById(R.id.send_wine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWine();
            }
        });
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the arg_add_wine check in
        // showUserVintage, read this new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The arg_close check comes first, so a closing intent never loads or shows a user
        // vintage.
        if (intent.getBooleanExtra("arg_close", false)) {
            finish();
            return;
        }
        // 0 stands for no local id, so the server-id extra is tried next.
        long localId = intent.getLongExtra("arg_user_vintage_id", 0L);
        if (localId != 0L) {
            userVintage = SoltatorDbHelper.userVintageDao.load(localId);
        } else if (intent.hasExtra("user_vintage_id")) {
            final long serverId = intent.getLongExtra("user_vintage_id", 0L);
            // The local database is searched by server id first; the server is asked only when no
            // stored row matches.
            userVintage = findByServerId(serverId);
            if (userVintage == null) {
                userVintageCall = ApiClient.getInstance().soltatorGoApi.getUserVintage(serverId, true);
                userVintageCall.enqueue(new Callback<UserVintageBackend>() {
                    @Override
                    public void onResponse(Call<UserVintageBackend> call, Response<UserVintageBackend> response) {
                        userVintageCall = null;
                        // On success the user vintage is stored, then looked up again by server
                        // id, so userVintage holds the stored local entity, not the server model.
                        if (response.isSuccessful() && response.body() != null) {
                            UserVintageHelper.saveUserVintage(response.body());
                            userVintage = findByServerId(serverId);
                        }
                        // A response that is not successful leaves userVintage null, so
                        // showUserVintage finishes the screen.
                        showUserVintage();
                    }

                    @Override
                    public void onFailure(Call<UserVintageBackend> call, Throwable t) {
                        userVintageCall = null;
                        // A failed fetch also goes through showUserVintage, which finishes the
                        // screen since userVintage is still null.
                        showUserVintage();
                    }
                });
                // Returning here leaves the display to the callback, once the fetch is done.
                return;
            }
        }
        // userVintage is not reset at the start, so an intent with neither id keeps the one from
        // an earlier intent; on the first intent it stays null and the screen finishes.
        showUserVintage();
    }

    /**
     * Id is the server id, not local_id; limit(1) keeps unique() to at most one row, and it
     * returns null when none matches.
     */
    private static UserVintage findByServerId(long serverId) {
        return SoltatorDbHelper.userVintageDao.queryBuilder()
                .where(UserVintageDao.Properties.Id.eq(serverId))
                .limit(1)
                .build()
                .unique();
    }

    /** Shows the winery, wine and year; without a user vintage there is nothing to edit. */
    private void showUserVintage() {
        // A user vintage without a local vintage finishes the screen just as a missing user
        // vintage does.
        if (userVintage == null || userVintage.getLocal_vintage() == null) {
            finish();
            return;
        }
        // refresh reloads the entity from the database, so changes stored by the correction
        // screens show when this screen is brought back.
        userVintage.refresh();
        Vintage vintage = userVintage.getLocal_vintage();
        Wine wine = vintage.getLocal_wine();
        String wineryName = null;
        // A wine's own winery wins over its light winery; with neither, the winery text is set to
        // null and shows empty.
        if (wine != null && wine.getLocal_winery() != null) {
            wineryName = wine.getLocal_winery().getName();
        } else if (wine != null && wine.getLightWinery() != null) {
            wineryName = wine.getLightWinery().getName();
        }
        ((TextView) findViewById(R.id.winery_name)).setText(wineryName);
        String wineName = wine != null ? wine.getName() : null;
        if (!TextUtils.isEmpty(vintage.getYear())) {
            // E.g. wine "Reserva" and year "2015" give "Reserva 2015"; with no wine name the text
            // is just "2015".
            wineName = (wineName != null ? wineName + " " : "") + vintage.getYear();
        }
        ((TextView) findViewById(R.id.wine_name_textView)).setText(wineName);
        // Only a wine without a winery of its own has a winery to pick.
        boolean lightWine = wine != null && wine.getLocal_winery() == null && wine.getLightWinery() != null;
        // The winery button shows only for a wine that has a light winery and no winery of its
        // own.
        findViewById(R.id.change_winery).setVisibility(lightWine ? View.VISIBLE : View.GONE);
        // The form is only ever made visible here, so once shown it stays shown for later intents
        // too.
        if (getIntent().getBooleanExtra("arg_add_wine", false)) {
            findViewById(R.id.add_wine_form).setVisibility(View.VISIBLE);
            // The wine's type ordinal is its spinner position, from the way the labels were filled
            // in onCreate.
            if (wine != null && wine.getType_id() != null) {
                ((Spinner) findViewById(R.id.add_wine_type)).setSelection(wine.getType_id().ordinal());
            }
        }
    }

    /** Queues the correction of the bottle's wine with the form's fields; a wine name and producer are needed. */
    private void sendWine() {
        String name = field(R.id.add_wine_name);
        String producer = field(R.id.add_wine_producer);
        // When both fields are empty, only the name field gets the error.
        if (name == null || producer == null) {
            ((EditText) findViewById(name == null ? R.id.add_wine_name : R.id.add_wine_producer)).setError(getString(R.string.add_wine_required));
            return;
        }
        // The selected position maps back to a WineType by ordinal, matching the order the spinner
        // was filled.
        WineType type = WineType.values()[((Spinner) findViewById(R.id.add_wine_type)).getSelectedItemPosition()];
        // Year, region, country, grape and note may each be null when their field is empty; the
        // job runs in the background after this returns.
        MainApplication.getJobManager().addJobInBackground(new WineCorrectionJob(name, producer, field(R.id.add_wine_year), type,
                field(R.id.add_wine_region), field(R.id.add_wine_country), field(R.id.add_wine_grape),
                userVintage.getLocal_vintage().getWine_id(), field(R.id.add_wine_note)));
        finish();
    }

    /** The field's trimmed text, or null when it is empty. */
    private String field(int id) {
        // Whitespace-only text is trimmed to empty, so it counts as missing.
        String text = ((EditText) findViewById(id)).getText().toString().trim();
        return text.isEmpty() ? null : text;
    }

    private void open(Class<?> screen) {
        // Taps are ignored while no user vintage is known, such as during the server fetch.
        if (userVintage == null) {
            return;
        }
        Intent intent = new Intent(this, screen);
        intent.putExtra("arg_user_vintage_id", userVintage.getLocal_id());
        startActivity(intent);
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
        // Both callbacks clear userVintageCall, so only a fetch still in flight is cancelled.
        if (userVintageCall != null) {
            userVintageCall.cancel();
            userVintageCall = null;
        }
    }
}
