/*
 * Builds the vintage page in two passes. onCreate sets up the three lists and starts a thread that
 * runs load. load fetches data with blocking calls, fills the activity's fields, then posts bind
 * to the main thread unless the activity is finishing. bind reads those fields and the local
 * database to fill the header, price, buying options, vintage comparison and similar wines.
 * bindComparison runs again whenever a sort choice is tapped. The ComparisonHost methods expose
 * the vintage id and the retail prices to VintageComparison.
 */
package com.android.soltator.winedetails;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.soltator.activities.SimilarWineViewHolder;
import com.android.soltator.activities.SimilarWinesAdapter;
import com.android.soltator.buyingoption.BuyingOptionsAdapter;
import com.android.vivino.cart.ExploreNavigation;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.cart.PriceDisplay;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.VintageComparison;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.jobqueue.SimilarVintagesJob;
import com.android.vivino.jobqueue.events.LinkClickEvent;
import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.ApiClient;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.event.EventBus;
import retrofit2.Response;
import soltator.web.app.R;

/**
 * The vintage page: the vintage with its price, its buying options (merchants with the app's
 * checkout, online shops), the other vintages of its wine to compare, and similar wines. Callers
 * start it by class name with the extra VINTAGE_ID (a long).
 */
public class VintageDetailsActivity extends AppCompatActivity implements VintageComparison.ComparisonHost {

    private static final String TAG = VintageDetailsActivity.class.getSimpleName();

    /**
     * Read from the VINTAGE_ID extra. A missing extra gives 0, which load then requests like any
     * other id.
     */
    long vintageId;
    Vintage vintage;
    /**
     * Starts as an empty map and is replaced only when the price fetch in load succeeds. If that
     * fetch throws or is never reached, bind and getRetailPrices still get an empty map rather
     * than null.
     */
    Map<Long, PriceAvailabilityBackend> retailPrices = new HashMap<>();
    /**
     * Stays an empty list when load throws before assigning it, so the isEmpty check in bind needs
     * no null test.
     */
    List<Vintage> similarVintages = new ArrayList<>();
    /**
     * These two stay null when their calls fail. A null merchants value makes bind pass a null
     * list, and the adapter then shows its message row.
     */
    MerchantCheckoutPricesAndAvailability merchants;
    List<CartBackend> carts;
    /**
     * The order the comparison first uses. Tapping a sort choice changes it and rebuilds the
     * section.
     */
    VintageComparison.SortOrder sortOrder = VintageComparison.SortOrder.RECENT;

    RecyclerView buyingOptions;
    RecyclerView comparison;
    RecyclerView similarWines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vintage_details_activity);
        vintageId = getIntent().getLongExtra("VINTAGE_ID", 0);

        buyingOptions = (RecyclerView) findViewById(R.id.buying_options);
        buyingOptions.setLayoutManager(new LinearLayoutManager(this));
        comparison = (RecyclerView) findViewById(R.id.vintage_comparison);
        comparison.setLayoutManager(new LinearLayoutManager(this));
        similarWines = (RecyclerView) findViewById(R.id.similar_wines);
        // Similar wines scroll sideways; the other two lists are vertical.
        similarWines.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // load makes blocking network calls, so it runs on its own thread. bind touches views, so
        // it is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps bind from filling a screen that is already being closed.
                        if (!isFinishing()) {
                            bind();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a LinkClickEvent reaches this page only
        // while it is visible. EventBus delivers the event to onEventMainThread on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** An online shop's price was tapped: its page opens in the browser. */
    public void onEventMainThread(LinkClickEvent event) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.url)));
    }

    /**
     * Loads, off the main thread, the vintage, the other vintages of its wine, similar wines,
     * their prices where the user lives, the merchants that sell the vintage and the user's carts.
     * Each part that fails is left out.
     */
    void load() {
        SharedPreferences preferences = ApiClient.getInstance().getPreferences();
        // The country defaults to "us" and the state to null. Both go to the merchant query; only
        // the state goes to the vintage query.
        String country = preferences.getString("pref_key_country", "us");
        String state = preferences.getString("pref_key_state", null);
        try {
            Response<VintageBackend> response = ApiClient.getInstance().soltatorGoApi.getVintageDetails(String.valueOf(vintageId), false, null, false, null, null, state).execute();
            if (response.isSuccessful() && response.body() != null) {
                VintageHelper.saveVintage(response.body());
            }
        } catch (IOException e) {
            Log.w(TAG, "Vintage not loaded", e);
        }
        // The vintage is read from the local database, not from the response, so a failed fetch
        // still shows a copy stored earlier. With no local row, load stops and bind shows the
        // not-found text.
        vintage = SoltatorDbHelper.vintageDao.load(vintageId);
        if (vintage == null) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        try {
            Wine wine = vintage.getLocal_wine();
            // Other vintages are looked up by the wine's name and saved locally, so the local
            // query below can find them.
            if (wine != null && wine.getName() != null) {
                try {
                    Response<List<VintageBackend>> response = ApiClient.getInstance().soltatorGoApi.findVintages(wine.getName()).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        VintageHelper.saveVintages(response.body());
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Other vintages not loaded", e);
                }
            }
            // Collects the ids of the wine's local vintages for the price request.
            for (Vintage other : VintageComparison.queryVintages(vintage.getWine_id(), 0L, VintageComparison.SortOrder.RECENT, null, null)) {
                ids.add(other.getId());
            }
            SimilarVintagesJob job = new SimilarVintagesJob(vintageId);
            job.findSimilarVintages();
            similarVintages = job.vintages;
            for (Vintage similar : similarVintages) {
                ids.add(similar.getId());
            }
            // The page's own vintage is added if it is not already there, so one price request
            // covers it, its sibling vintages and the similar ones.
            if (!ids.contains(vintageId)) {
                ids.add(vintageId);
            }
            // An IOException anywhere in this block keeps the values already set. For example,
            // similarVintages stays assigned if only the price fetch throws.
            retailPrices = PriceAvailabilityManager.fetchPriceAvailability(ids);
        } catch (IOException e) {
            Log.w(TAG, "Vintages not loaded", e);
        }
        try {
            // Both calls share one try, so if the merchant call throws, the carts are not fetched.
            // An HTTP error status does not throw; it gives a null body.
            merchants = ApiClient.getInstance().soltatorGoApi.getMerchantCheckoutPricesAndAvailability(vintageId, country, state).execute().body();
            carts = ApiClient.getInstance().soltatorGoApi.getCarts().execute().body();
        } catch (IOException e) {
            Log.w(TAG, "Buying options not loaded", e);
        }
    }

    void bind() {
        // The progress bar is hidden in every case, including when no vintage was found.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        TextView name = (TextView) findViewById(R.id.vintage_name);
        if (vintage == null) {
            name.setText(R.string.vintage_not_found);
            return;
        }
        setTitle(vintage.getName());
        name.setText(vintage.getName());
        Wine wine = vintage.getLocal_wine();
        if (wine != null && wine.getLocal_winery() != null) {
            ((TextView) findViewById(R.id.vintage_winery)).setText(wine.getLocal_winery().getName());
        }
        // Shows the region's name, a comma, and the country code from VintageHelper in upper case.
        if (wine != null && wine.getLocal_region() != null) {
            ((TextView) findViewById(R.id.vintage_region)).setText(wine.getLocal_region().getName() + ", "
                    + VintageHelper.getCountryCode(vintage).toUpperCase(Locale.ROOT));
        }
        // Locale.ROOT makes %.1f print one decimal with a dot. An average of 4.23 with 120 ratings
        // gives "4.2 (120 " followed by the ratings string and ")".
        if (vintage.getLocal_statistics() != null && vintage.getLocal_statistics().getRatings_average() != null) {
            ((TextView) findViewById(R.id.vintage_rating)).setText(String.format(Locale.ROOT, "%.1f (%d %s)",
                    vintage.getLocal_statistics().getRatings_average(), vintage.getLocal_statistics().getRatings_count(),
                    getString(R.string.ratings)));
        }
        Uri image = VintageHelper.getImageUrl(vintage);
        if (image != null) {
            Picasso.with(this).load(image).placeholder(R.drawable.thumbnail_placeholder).into((ImageView) findViewById(R.id.vintage_image));
        }
        // The shop price: the preferred price of the merchants with checkout, where the user lives.
        PriceAvailability priceAvailability = SoltatorDbHelper.priceAvailabilityDao.load(vintageId);
        // The price block is shown only when a stored preferred checkout price is above 0;
        // otherwise it keeps its layout visibility.
        if (priceAvailability != null && priceAvailability.getRetail_vc_prices_preferred() > 0) {
            findViewById(R.id.vintage_price_container).setVisibility(View.VISIBLE);
            PriceDisplay.bindAvailabilityPrice((TextView) findViewById(R.id.vintage_symbol_left), (TextView) findViewById(R.id.vintage_price),
                    (TextView) findViewById(R.id.vintage_symbol_right), priceAvailability);
        }

        // Buying options are set whenever the vintage was found. With no merchant data, the
        // adapter shows one message row.
        buyingOptions.setAdapter(new BuyingOptionsAdapter(this, vintage, merchants != null ? merchants.merchants_with_prices : null, carts));
        bindComparison();
        if (!similarVintages.isEmpty()) {
            findViewById(R.id.similar_wines_container).setVisibility(View.VISIBLE);
            similarWines.setAdapter(new SimilarWinesAdapter(similarVintages, ScreenSource.SIMILAR_WINES_WINE_PAGE, getSupportFragmentManager()) {
                {
                    // The instance initializer sets the adapter's inherited activity field to this
                    // page.
                    activity = VintageDetailsActivity.this;
                }

                @Override
                public void onBindViewHolder(final SimilarWineViewHolder holder, int i) {
                    super.onBindViewHolder(holder, i);
                    // The id is read at bind time and captured, so the tap opens the vintage the
                    // row was bound to, and the row's image view is passed along.
                    final long similarId = getItemId(i);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ExploreNavigation.launchVintageDetails(VintageDetailsActivity.this, similarId, holder.image);
                        }
                    });
                }
            });
        }
    }

    /**
     * The vintages of the wine in the chosen order, with one choice per sort order the page
     * offers. Shown when the wine has more than this vintage.
     */
    void bindComparison() {
        List<Vintage> vintages = VintageComparison.queryVintages(vintage.getWine_id(), vintageId, sortOrder, retailPrices, null);
        // The section is shown only when the query returns at least two vintages. The adapter is
        // set even when the section is hidden.
        findViewById(R.id.vintage_comparison_container).setVisibility(vintages.size() > 1 ? View.VISIBLE : View.GONE);
        comparison.setAdapter(new VintageComparison.VintageAdapter(vintages));
        LinearLayout sortOrders = (LinearLayout) findViewById(R.id.vintage_sort_orders);
        // The choices are rebuilt from scratch on each call, so repeated taps add no duplicates
        // and the bold text and colour move to the chosen order.
        sortOrders.removeAllViews();
        for (final VintageComparison.SortOrder order : VintageComparison.getSortOrders(this)) {
            TextView choice = new TextView(this);
            choice.setText(VintageComparison.getSortLabelRes(order));
            choice.setPadding(0, 0, 24, 0);
            choice.setTypeface(null, order == sortOrder ? Typeface.BOLD : Typeface.NORMAL);
            choice.setTextColor(ContextCompat.getColor(this, order == sortOrder ? R.color.vintage_sort_selected : R.color.light_text));
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap stores the order and redraws the whole section, which queries the
                    // vintages again.
                    sortOrder = order;
                    bindComparison();
                }
            });
            sortOrders.addView(choice, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * VintageComparison compares this id with each row's vintage id to tell the page's own
     * vintage, which stays grey and does not open again; so the page gives its vintage's id.
     */
    @Override
    public long getVintageId() {
        return vintageId;
    }

    @Override
    public Map<Long, PriceAvailabilityBackend> getRetailPrices() {
        // Returns the same map bindComparison passes to the query; it stays empty until load has
        // fetched prices.
        return retailPrices;
    }
}
