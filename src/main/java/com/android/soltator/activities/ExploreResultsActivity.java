/*
 * Shows a list of vintages found by an explore request built from the intent's extras, and
 * rebuilds it when a new intent arrives. load cancels any request still running, empties the list
 * and the count, then enqueues either the merchant call (when the extras hold "merchant_id") or
 * the general explore call. On a successful response, show sets the count text and replaces the
 * list. The adapter reads the shared vintages list directly, so each change to it is followed by
 * notifyDataSetChanged. The static exploreCall and merchantExploreCall build their arguments
 * through Filters, which reads the extras plus the currency of the stored price range.
 */
package com.android.soltator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.cart.ExploreNavigation;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.restmanager.vivinomodels.RecordBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.restmanager.vivinomodels.VintageCheckoutPrices;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.wineexplorer.R;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The wines that match the explore filters in the intent's extras (as ExploreNavigation writes
 * them), from the explore call; with "merchant_id", one merchant's wines. A row opens its vintage
 * page.
 */
public class ExploreResultsActivity extends AppCompatActivity {
    /**
     * Each load asks for this many records from offset 0, and no later page is requested anywhere
     * in this class.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Backing list of the adapter: load and show clear and refill it, and onBindViewHolder and
     * getItemCount read it.
     */
    private final List<VintageBackend> vintages = new ArrayList<>();
    private TextView countView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * The request started by the latest load, kept so the next load can cancel it before its
     * response replaces newer results; a cancelled Retrofit call reports to onFailure, which does
     * nothing here.
     */
    private Call<?> pendingCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_results_activity);
        setTitle(R.string.explorer_explore_results);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        countView = (TextView) findViewById(R.id.explore_results_count);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row uses the platform two-line item layout, and the anonymous subclass is
                // needed because ViewHolder is abstract.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Text1 gets the vintage name, and text2 gets the winery name, or stays blank when
                // the wine or winery is missing. The click listener is set again on every bind, so
                // a recycled row opens the vintage it now shows.
                final VintageBackend vintage = vintages.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(vintage.getName());
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(vintage.wine != null && vintage.wine.winery != null ? vintage.wine.winery.getName() : "");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExploreNavigation.launchVintageDetails(ExploreResultsActivity.this, vintage.getId(), null);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return vintages.size();
            }
        };
        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(adapter);
        // Null extras reach Filters as an empty Bundle, so every filter is null and the general
        // explore call is made.
        load(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Brought to the front with other filters.
        setIntent(intent);
        // load then throws away the current results and requests those for the new extras.
        load(intent.getExtras());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar simply finishes this screen instead of navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void load(Bundle extras) {
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        // Old results are cleared at once, so stale rows and count are not shown while the new
        // request runs.
        countView.setText("");
        vintages.clear();
        adapter.notifyDataSetChanged();
        // Only the presence of the key decides the branch. Its value is read later by
        // merchantExploreCall.
        if (extras != null && extras.containsKey("merchant_id")) {
            Call<VintageCheckoutPrices> request = merchantExploreCall(extras, 0, PAGE_SIZE);
            pendingCall = request;
            request.enqueue(new Callback<VintageCheckoutPrices>() {
                @Override
                public void onResponse(Call<VintageCheckoutPrices> call, Response<VintageCheckoutPrices> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        List<VintageBackend> list = new ArrayList<>();
                        // Only the vintage of each record is kept for the list; the record's other
                        // fields are dropped.
                        for (RecordBackend record : response.body().records) {
                            list.add(record.vintage);
                        }
                        // records_matched is the total the server reports, so the count text can
                        // be larger than the number of rows shown.
                        show(response.body().records_matched, list);
                    }
                }

                // A failed request is ignored, so the screen keeps the empty list and blank count
                // set by load.
                @Override
                public void onFailure(Call<VintageCheckoutPrices> call, Throwable t) {
                }
            });
        } else {
            Call<ExploreResult> request = exploreCall(extras, 0, PAGE_SIZE);
            pendingCall = request;
            request.enqueue(new Callback<ExploreResult>() {
                @Override
                public void onResponse(Call<ExploreResult> call, Response<ExploreResult> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        show(response.body().records_matched, response.body().vintages);
                    }
                }

                // Failures here are ignored in the same way as in the merchant branch.
                @Override
                public void onFailure(Call<ExploreResult> call, Throwable t) {
                }
            });
        }
    }

    private void show(int recordsMatched, List<VintageBackend> list) {
        // The plural form is chosen by recordsMatched, and the same number is formatted into the
        // text, so 1 and 120 get different wording.
        countView.setText(getResources().getQuantityString(R.plurals.explorer_explore_results_count, recordsMatched, recordsMatched));
        vintages.clear();
        // A null list still leaves the count shown, with no rows.
        if (list != null) {
            vintages.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /** The explore call for the filters in these extras, in the price range's currency. */
    public static Call<ExploreResult> exploreCall(Bundle extras, int startFrom, int limit) {
        Filters f = new Filters(extras);
        // Parameters that Filters does not supply are passed as null.
        return ApiClient.getInstance().soltatorApi.explore(startFrom, limit, f.styles, f.typeIds, f.countries, f.grapes,
                f.foods, f.regions, f.minRating, f.years, f.priceMin, f.priceMax, null, f.currency, null);
    }

    /** The merchant explore call for the filters in these extras (which hold "merchant_id"). */
    public static Call<VintageCheckoutPrices> merchantExploreCall(Bundle extras, int startFrom, int limit) {
        Filters f = new Filters(extras);
        // The extras are not null here, because load takes this branch only when they contain
        // "merchant_id".
        return ApiClient.getInstance().soltatorApi.explore(extras.getLong("merchant_id"), startFrom, limit, f.styles,
                f.typeIds, f.countries, f.grapes, f.foods, f.regions, f.minRating, f.years, f.priceMin, f.priceMax,
                null, null, f.currency, null, null, null);
    }

    /** The filters of the extras that ExploreNavigation.buildExploreIntent writes. */
    private static final class Filters {
        ArrayList<Long> styles;
        ArrayList<Integer> typeIds;
        ArrayList<String> countries;
        ArrayList<Long> grapes;
        ArrayList<Long> foods;
        ArrayList<Long> regions;
        Float minRating;
        ArrayList<Integer> years;
        Float priceMin;
        Float priceMax;
        Currency currency;

        @SuppressWarnings("unchecked")
        Filters(Bundle extras) {
            // With null extras an empty Bundle is read instead, so every lookup below yields null
            // or a missing key.
            Bundle e = extras != null ? extras : new Bundle();
            styles = (ArrayList<Long>) e.getSerializable("styles");
            // Wine types arrive as WineType objects and are sent to the API as their number()
            // values.
            ArrayList<WineType> types = (ArrayList<WineType>) e.getSerializable("types");
            // When no types are given, typeIds stays null rather than becoming an empty list.
            if (types != null) {
                typeIds = new ArrayList<>();
                for (WineType type : types) {
                    typeIds.add(type.number());
                }
            }
            countries = (ArrayList<String>) e.getSerializable("countries");
            grapes = (ArrayList<Long>) e.getSerializable("grapes");
            foods = (ArrayList<Long>) e.getSerializable("foods");
            regions = (ArrayList<Long>) e.getSerializable("regions");
            // The containsKey checks keep unset floats null instead of getFloat's default 0. For
            // example, with no "price_min", priceMin is null rather than a zero minimum.
            minRating = e.containsKey("min_rating") ? e.getFloat("min_rating") : null;
            years = (ArrayList<Integer>) e.getSerializable("wine_years");
            priceMin = e.containsKey("price_min") ? e.getFloat("price_min") : null;
            priceMax = e.containsKey("price_max") ? e.getFloat("price_max") : null;
            // The currency comes from the stored price range in WineExplorerSearchStore, not from
            // the extras, and is null when no range is stored.
            PriceRange priceRange = WineExplorerSearchStore.getPriceRange();
            currency = priceRange != null ? priceRange.currency : null;
        }
    }
}
