/*
 * Loads the "computational" top lists for the user's stored country and state, keeps up to four of
 * them by price level, and shows them as one market row with a radio group of price levels above a
 * list of vintages. load() fills topLists and reports through the BandCallback. bindViewHolder()
 * needs topLists to be set, draws the currency symbols and the visible level buttons, then
 * restores the stored level. Picking a level fetches that list, saves its vintages in one database
 * transaction and refills the shared wine adapter, then requests prices and one more inherited
 * lookup for the vintages. The chosen level index is kept in the wine list preferences under
 * getLevelPreferenceKey(), and scrolling to the end of the list posts LoadMoreEvents in two
 * stages.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.soltator.activities.VintageAdapter;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.UsStateNames;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Country;
import com.android.vivino.databasemanager.vivinomodels.CountryDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.TopListHelper;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.PerfectBottleAdapter;
import com.soltator.android.marketsection.events.LoadMoreEvent;

import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The whole band takes one row of the parent adapter, and its state lives in these fields, shared
 * by every bind of that row.
 */
public class ComputationalTopListSection extends BaseBand {

    static String TAG = ComputationalTopListSection.class.getSimpleName();

    /**
     * Used for drawables and strings, and to post the price redraw back onto the UI thread.
     */
    final Activity activity;
    /**
     * One adapter for the band's whole life: each level switch clears and refills it, and each
     * bind attaches it to the holder's RecyclerView.
     */
    protected final VintageAdapter<?> wineAdapter;

    /**
     * The index is the level minus one, so slots 0 to 3 hold levels 1 to 4, and slots for levels
     * the server did not send stay null. The field stays null until a successful non-empty
     * response, and bindViewHolder draws nothing while it is null.
     */
    protected TopListBackend[] topLists = null;

    /**
     * Only these five country codes get currency labels and the empty background on the level
     * buttons; any other country, including the empty default, keeps the layout's text and
     * background.
     */
    private List<String>
        countryCodes = Arrays.asList("us", "nl", "de", "gb", "fr");

    /**
     * Scroll stage for load-more: 0 means the end has not been reached since the list last stopped
     * elsewhere, 1 means LoadMoreEvent(false) was posted, and 2 means LoadMoreEvent(true) was
     * posted too, after which nothing more is posted.
     */
    int loadStage = 0;

    /**
     * Builds the band with a PerfectBottleAdapter tagged with the market action band event code
     * and the MARKET screen source.
     */
    public ComputationalTopListSection(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter parentAdapter, Activity activity, FragmentManager fragmentManager) {
        this(parentAdapter, activity, new PerfectBottleAdapter(activity, AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, ScreenSource.MARKET, fragmentManager));
    }

    /**
     * bandType comes from getTitle(), so a subclass that overrides getTitle tags its adapter with
     * its own title.
     */
    ComputationalTopListSection(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter parentAdapter, Activity activity, VintageAdapter<?> adapter) {
        super(parentAdapter);

        this.activity = activity;
        this.wineAdapter = adapter;
        wineAdapter.bandType = getTitle();
    }

    @Override public final int getRowCount() {
        return  1;
    }

    public String getTitle() {
        return "Computational top list";
    }

    /**
     * Inflated without attaching, because the parent RecyclerView attaches the row view itself.
     */
    @Override public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_top_lists, parent, false);

        return new TopListViewHolder(view);
    }

    /**
     * The stored value is a level index from 0 to 3, not the level number. A subclass that
     * overrides this key keeps its own stored level.
     */
    protected String getLevelPreferenceKey() {
        return "market_toplist_level";
    }

    /**
     * The country code read at load time. Binding reuses it for the currency symbols and the
     * charts label. It is the empty string when no country preference exists.
     */
    private String country;

    /**
     * The country, plus the stored state (or null when no state is stored), selects which
     * computational lists the server returns for this user.
     */
    @Override public void load(final BandCallback callback) {

        country =
                ApiClient
                    .getInstance()
                    .getPreferences()
                    .getString("pref_key_country", "");

        ApiClient
            .getInstance()
            .soltatorGoApi
            .getTopLists(
                MainApplication.getUserId(),
                "computational",
                country,
                ApiClient.getInstance().getPreferences().getString("pref_key_state", null)
            )
            .enqueue(new Callback<List<TopListBackend>>() {
                @Override public void onResponse(Call<List<TopListBackend>> call, Response<List<TopListBackend>> topListBackendResponse) {
                    // Once the band is cancelled, a late response is dropped and the callback is
                    // never called, so an earlier result is not replaced.
                    if (cancelled) {
                        return;
                    }

                    // A non-2xx response ends like a failure in onFailure: the band reports not
                    // loaded.
                    if (topListBackendResponse.isSuccessful()) {

                        List<TopListBackend> body = topListBackendResponse.body();

                        if (body == null || body.isEmpty()) {
                            callback.onNotLoaded();
                            return;
                        }

                        // Counts the lists placed in the array, so a body whose entries all have a
                        // null or non-positive level still reports not loaded.
                        int defined = 0;

                        // A fresh array is made on each successful load, so levels from an earlier
                        // load do not linger.
                        topLists = new TopListBackend[4];

                        for (TopListBackend backend : body) {
                            if (backend.getLevel() != null && backend.getLevel() > 0) {
                                // level 1 is at position 0 etc
                                topLists[backend.getLevel() - 1] = backend;
                                defined++;
                            }
                        }

                        if (defined == 0) {
                            callback.onNotLoaded();
                            return;
                        }

                        // The preference holds an index, so adding one reports the level number.
                        // With nothing stored, the default index 1 is reported as level 2.
                        MainApplication.getApplicationInstance().trackEvent(
                            AnalyticsEvents.Event2.MARKET_SHOW_BAND.code,
                            "Band type",
                            getTitle(),
                            "Position of the band",
                            getBandPosition(0),
                            "Level",
                            MainApplication.getWineListPrefs().getInt(getLevelPreferenceKey(), 1) + 1,
                            "Position of the band",
                            getBandPosition(0)
                        );
                        // Reached only once topLists holds at least one list, which bindViewHolder
                        // relies on.
                        callback.onLoaded();

                    } else {
                        callback.onNotLoaded();
                    }
                }

                // Network or parsing failures end the same way as a missing or empty body.
                @Override public void onFailure(Call<List<TopListBackend>> call, Throwable t) {
                    callback.onNotLoaded();
                }
            });
    }

    @Override public final void bindViewHolder(final RecyclerView.ViewHolder holder1, int startIndex) {

        final TopListViewHolder holder = (TopListViewHolder) holder1;

        if (topLists != null) {

            // The contains check keeps the string switch below from running for other codes or for
            // a null country, which a string switch cannot take.
            if (countryCodes.contains(country)) {
                holder.level1.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.btn_pricerange_empty));
                holder.level2.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.btn_pricerange_empty));
                holder.level3.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.btn_pricerange_empty));
                holder.level4.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.btn_pricerange_empty));

                // Example: country "de" gives buttons labelled €, €€, €€€ and €€€€.
                switch (country) {
                    case "us":
                        holder.level1.setText("$");
                        holder.level2.setText("$$");
                        holder.level3.setText("$$$");
                        holder.level4.setText("$$$$");
                        break;

                    case "nl": case "de": case "fr":
                    holder.level1.setText("€");
                    holder.level2.setText("€€");
                    holder.level3.setText("€€€");
                    holder.level4.setText("€€€€");
                    break;

                    case "gb":
                        holder.level1.setText("£");
                        holder.level2.setText("££");
                        holder.level3.setText("£££");
                        holder.level4.setText("££££");
                        break;
                }
            }

            // set level visibility
            for (TopListBackend backend : topLists) {
                if (backend == null) {
                    continue;
                }
                if (backend.getLevel() == 1) {
                    holder.level1.setVisibility(View.VISIBLE);
                } else if (backend.getLevel() == 2) {
                    holder.level2.setVisibility(View.VISIBLE);
                } else if (backend.getLevel() == 3) {
                    holder.level3.setVisibility(View.VISIBLE);
                } else if (backend.getLevel() == 4) {
                    holder.level4.setVisibility(View.VISIBLE);
                }
            }

            // Holders are rebound, so old listeners are removed first. Otherwise each bind would
            // add one more listener, and duplicate LoadMoreEvents would be posted.
            holder.wines.clearOnScrollListeners();
            holder.wines.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    // Example: the user flings to the last wine and stops, which posts
                    // LoadMoreEvent(false) and sets stage 1. Stopping at the end again posts
                    // LoadMoreEvent(true) and sets stage 2. Later stops at the end post nothing,
                    // until a stop anywhere else resets the stage to 0.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        LinearLayoutManager layoutManager = (LinearLayoutManager) holder.wines.getLayoutManager();

                        int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                        // With an empty adapter both sides are -1, since RecyclerView.NO_POSITION
                        // is -1, so any idle stop counts as reaching the end.
                        if (lastCompletelyVisibleItemPosition == wineAdapter.getItemCount() - 1) {

                            if (loadStage == 0) {
                                EventBus.getDefault().post(new LoadMoreEvent(false));
                                loadStage = 1;
                            } else if (loadStage == 1) {
                                EventBus.getDefault().post(new LoadMoreEvent(true));
                                loadStage = 2;
                            }

                        } else {
                            loadStage = 0;
                        }
                    }
                }
            });

            // Set again on every bind, so the single adapter follows whichever holder currently
            // shows the band.
            holder.wines.setAdapter(wineAdapter);
            holder.wines.setNestedScrollingEnabled(false);
            holder.wines.setHasFixedSize(true);

            // create price range listener
            holder.levels.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // i is the view id of the checked button.
                @Override public void onCheckedChanged(final RadioGroup group, int i) {

                    // clearCheck's -1 is no level: nothing is loaded or stored for it
                    if (i == -1) {
                        return;
                    }

                    // disable all controls
                    for (int j = 0; j < group.getChildCount(); j++) {
                        group.getChildAt(j).setEnabled(false);
                    }

                    // scroll to top
                    if (wineAdapter.getItemCount() > 0) {
                        holder.wines.scrollToPosition(0);
                    }

                    // Maps the button id to an index into topLists; any id other than the first
                    // three counts as the fourth level.
                    int lvl = 0;
                    if (i == R.id.level1) {
                        lvl = 0;
                    } else if (i == R.id.level2) {
                        lvl = 1;
                    } else if (i == R.id.level3) {
                        lvl = 2;
                    } else {
                        lvl = 3;
                    }

                    // Example: topLists holds only levels 2 and 3 and the user picks level 1. Slot
                    // 0 is null, so slot 1 (level 2) is loaded and stored instead, while the level
                    // 1 button stays checked. If slot 1 is null too, the buttons are re-enabled
                    // and nothing else changes.
                    if (topLists[lvl] == null) {
                        if (topLists[1] != null) {
                            lvl = 1;
                        } else {
                            // enable all controls
                            for (int j = 0; j < group.getChildCount(); j++) {
                                group.getChildAt(j).setEnabled(true);
                            }
                            return;
                        }
                    }

                    // Stores the index actually loaded, which after the fallback can differ from
                    // the button that was checked.
                    MainApplication.getWineListPrefs().edit().putInt(getLevelPreferenceKey(), lvl).apply();

                    final TopListBackend selectedTopList = topLists[lvl];
                    // Not null at this point: the check above either leaves lvl on a filled slot
                    // or returns.
                    if (selectedTopList != null) {

                        bindTopListViewHolder(holder);

                        // The header texts are set as soon as a level is picked, before its wines
                        // arrive.
                        holder.title.setText(getChartsLabel());
                        holder.subtitle.setText(getUpdatedText());

                        holder.description.setText(selectedTopList.getName());

                        ApiClient
                            .getInstance()
                            .soltatorGoApi
                            .getTopList(
                                selectedTopList.getId().toString()
                            )
                            .enqueue(new Callback<TopListBackend>() {
                                @Override public void onResponse(Call<TopListBackend> call, Response<TopListBackend> response) {

                                    if (response.isSuccessful()) {
                                        TopListBackend backend = response.body();

                                        // The list record is saved before its items.
                                        TopListHelper.saveTopList(backend);

                                        // One id per saved vintage, in list order, for the price
                                        // request below.
                                        final List<Long> vintageIds = new ArrayList<>(50);

                                        // setTransactionSuccessful is reached only when every item
                                        // was saved and added; endTransaction runs in finally
                                        // either way.
                                        SoltatorDbHelper.beginTransaction();
                                        try {
                                            // The adapter's contents are replaced here, but the
                                            // list on screen is only redrawn once the price
                                            // callback below runs.
                                            wineAdapter.clear();
                                            for (TopListItem topListItem : backend.items) {
                                                // save the vintage to the database
                                                Vintage vintage = VintageHelper.saveVintage(topListItem.getVintage());
                                                wineAdapter.addVintage(vintage);
                                                vintageIds.add(vintage.getId());
                                            }
                                            SoltatorDbHelper.setTransactionSuccessful();
                                        } finally {
                                            SoltatorDbHelper.endTransaction();
                                        }

                                        /** get price async **/
                                        PriceAvailabilityManager.fetchPriceAvailabilityAsync(vintageIds, new PriceAvailabilityManager.PriceCallback() {
                                            @Override public void onPricesLoaded(Map<Long, PriceAvailabilityBackend> map) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override public void run() {
                                                        // An exception from the redraw is swallowed so that
                                                        // the buttons below are still re-enabled.
                                                        try {
                                                            wineAdapter.notifyDataSetChanged();
                                                        } catch (Exception e) {
                                                            // ignored
                                                        }
                                                        // enable all controls
                                                        for (int j = 0; j < group.getChildCount(); j++) {
                                                            group.getChildAt(j).setEnabled(true);
                                                        }

                                                    }
                                                });
                                            }
                                        });

                                        // This inherited call starts right after the price
                                        // request, without waiting for prices, using the adapter's
                                        // current vintages.
                                        loadFriendsReviews(wineAdapter, wineAdapter.vintages);
                                    } else {
                                        // enable all controls
                                        for (int j = 0; j < group.getChildCount(); j++) {
                                            group.getChildAt(j).setEnabled(true);
                                        }
                                    }
                                }

                                // After a failed or unsuccessful request the adapter keeps its
                                // previous wines, and only the picker is re-enabled.
                                @Override public void onFailure(Call<TopListBackend> call, Throwable t) {
                                    // enable all controls
                                    for (int j = 0; j < group.getChildCount(); j++) {
                                        group.getChildAt(j).setEnabled(true);
                                    }
                                }
                            });
                    }
                }
            });

            // stored level if available, otherwise the first one
            int level = topLists[MainApplication.getWineListPrefs().getInt(getLevelPreferenceKey(), 1)] != null
                    ? MainApplication.getWineListPrefs().getInt(getLevelPreferenceKey(), 1) : 0;

            // The stored index is used directly as an array index. Example: with stored 2 and
            // level 3 present, index 2 is restored; with level 3 absent, index 0 is restored.
            // clearCheck fires the listener with -1, which it ignores, and leaves nothing checked.
            // The delayed check therefore fires the listener even for the same button as before,
            // so the list reloads on every bind.
            holder.levels.clearCheck();

            // select the level after a short delay
            holder.levels.postDelayed(
                new RestoreLevels(level, holder),
                100
            );
        }
    }

    /**
     * Empty by default. The level listener calls it with the holder each time a list is about to
     * load, before the header texts are set.
     */
    protected void bindTopListViewHolder(final TopListViewHolder holder) {
    }

    /**
     * Turns a level index into a check of its radio button, which fires the level listener and
     * loads that list.
     */
    private class RestoreLevels implements Runnable {
        final int level;
        final TopListViewHolder holder;

        public RestoreLevels(int level, TopListViewHolder holder) {
            this.level = level;
            this.holder = holder;
        }

        @Override public void run() {
            // Index 0 and any value outside 0 to 3 both check the first button.
            switch (level) {
                case 0:
                    holder.levels.check(R.id.level1);
                    break;
                case 1:
                    holder.levels.check(R.id.level2);
                    break;
                case 2:
                    holder.levels.check(R.id.level3);
                    break;
                case 3:
                    holder.levels.check(R.id.level4);
                    break;
                default:
                    holder.levels.check(R.id.level1);
            }
        }
    }

    /**
     * Subtitle text, taken from the updated_every_ string resource.
     */
    protected String getUpdatedText() {
        return activity.getString(R.string.updated_every_);
    }

    /**
     * Example: for country "us", the top_charts_in text is filled with the name of the stored
     * state. For other codes it uses the country's name from the local country table, and an
     * unknown code gives an empty label.
     */
    protected String getChartsLabel() {
        String label;

        if ("us".equals(country)) {
            label = activity.getString(R.string.top_charts_in, UsStateNames.toStateName(ApiClient.getInstance().getPreferences().getString("pref_key_state", "")));
        } else {
            // unique() gives the single Country with this code, or null when there is none.
            Country c = SoltatorDbHelper
            .countryDao
            .queryBuilder()
            .where(CountryDao.Properties.Code.eq(country))
            .build()
            .unique();

            if (c != null) {
                label = activity.getString(R.string.top_charts_in, c.getName());
            } else {
                label = "";
            }
        }
        return  label;
    }

    /**
     * Looks up each view of the market_top_lists layout once per inflated row, so later binds
     * reuse the references without searching the view tree again.
     */
    public static final class TopListViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;

        TextView subtitle;

        RadioGroup levels;

        RecyclerView wines;
        RadioButton level1;
        RadioButton level2;
        RadioButton level3;
        RadioButton level4;


        ImageView image;
        ImageView overlay;

        public TopListViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);

            subtitle = (TextView) itemView.findViewById(R.id.subtitle);

            levels = (RadioGroup) itemView.findViewById(R.id.levels);
            level1 = (RadioButton) itemView.findViewById(R.id.level1);
            level2 = (RadioButton) itemView.findViewById(R.id.level2);
            level3 = (RadioButton) itemView.findViewById(R.id.level3);
            level4 = (RadioButton) itemView.findViewById(R.id.level4);

            wines = (RecyclerView) itemView.findViewById(R.id.wines);

            image = (ImageView) itemView.findViewById(R.id.image);
            overlay = (ImageView) itemView.findViewById(R.id.overlay);
        }
    }
}
