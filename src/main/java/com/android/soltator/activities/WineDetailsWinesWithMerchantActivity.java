/*
 * Shows a merchant taken from the serializable "wine" extra and lists the wines it sells, each
 * with its first price. onCreate fills the header at once, gives the RecyclerView an adapter that
 * reads the records list, then starts an asynchronous explore call. On a successful response the
 * records are appended and the adapter redraws, so the list stays empty until the answer arrives.
 * A tapped row opens that vintage's details with the merchant id and the row's price.
 */
package com.android.soltator.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.UsStateNames;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.vivinomodels.Merchant;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.SoltatorWine;
import com.android.vivino.restmanager.vivinomodels.RecordBackend;
import com.android.vivino.restmanager.vivinomodels.VintageCheckoutPrices;
import com.android.vivino.views.TextUtils;
import com.soltator.android.marketsection.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A merchant picked from the list of all merchants (the extra "wine" carries it): its name,
 * where it is and what it says about itself, then its wines with their prices from the merchant
 * explore call; a wine opens its vintage page. "select_tab" names the tab to open; the prices tab
 * is the only one.
 */
public class WineDetailsWinesWithMerchantActivity extends AppCompatActivity {

    public static final int PRICES_TAB = 0;
    /**
     * Shared by the adapter and the call's callback. It starts empty and only grows, and Retrofit
     * delivers callbacks on the Android main thread, so it is read and written on one thread.
     */
    private final List<RecordBackend> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wines_with_merchant_activity);
        SoltatorWine wine = (SoltatorWine) getIntent().getSerializableExtra("wine");
        final Merchant merchant = wine != null ? wine.merchant : null;
        // With no extra, or no merchant in it, the screen closes before any view is filled; the
        // return keeps onCreate from reading the null merchant.
        if (merchant == null) {
            finish();
            return;
        }
        // The location line shows a US state's name only when the country code is "us" and a state
        // is set. Otherwise it shows the country code as it is, for example "fr" for a country
        // "fr".
        setTitle(merchant.getName());
        ((TextView) findViewById(R.id.merchant_name)).setText(merchant.getName());
        ((TextView) findViewById(R.id.location_text)).setText("us".equals(merchant.getCountry()) && merchant.getState() != null
                ? UsStateNames.toStateName(merchant.getState()) : merchant.getCountry());
        ((TextView) findViewById(R.id.description)).setText(merchant.getDescription());

        final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows use the platform two-line item layout, text1 for the vintage name and text2
                // for the price. The empty anonymous subclass is there because
                // RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final RecordBackend record = records.get(position);
                // Only a record's first price is shown and passed on. A record with a null or
                // empty price list shows an empty price line and opens its vintage with a null
                // price.
                final CheckoutPrice price = record.prices != null && !record.prices.isEmpty() ? record.prices.get(0) : null;
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(record.vintage.getName());
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(price != null
                        ? TextUtils.avgPriceFormatterWithZeroes(price.amount, price.currency, MainApplication.userLocale) : "");
                // The listener is set again on each bind, so a recycled row opens the record it
                // shows now, not the one it showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VintageNavigator.openVintageDetails(WineDetailsWinesWithMerchantActivity.this, record.vintage.getId(), null,
                                ScreenSource.SEARCH_MERCHANTS, merchant.getId(), price);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return records.size();
            }
        };
        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(adapter);
        Bundle extras = new Bundle();
        extras.putLong("merchant_id", merchant.getId());
        ExploreResultsActivity.merchantExploreCall(extras, 0, 50).enqueue(new Callback<VintageCheckoutPrices>() {
            @Override
            public void onResponse(Call<VintageCheckoutPrices> call, Response<VintageCheckoutPrices> response) {
                // A failed status, a null body or a body without records leaves the list
                // unchanged.
                if (response.isSuccessful() && response.body() != null && response.body().records != null) {
                    records.addAll(response.body().records);
                    // The records were added outside the adapter, so without this call the list
                    // would keep its old row count.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<VintageCheckoutPrices> call, Throwable t) {
            }
        });
    }
}
