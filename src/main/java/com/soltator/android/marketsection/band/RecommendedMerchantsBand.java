/*
 * A one-row band listing recommended merchants, shown only when the RECOMMENDED_MERCHANTS
 * experiment value is not 0. load() fetches merchants for the stored country and state, saves them
 * to the local merchant table inside one transaction, and reports loaded only if the response held
 * at least one merchant. bindViewHolder() does not use the response directly; it gives a new
 * MerchantAdapter to the nested list and reads the merchant table's row count to decide whether to
 * show the "show all" button.
 */
package com.soltator.android.marketsection.band;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.jsonModels.MerchantHelper;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents.Event2;
import com.soltator.android.experiments.Experiment;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.MerchantAdapter;

import java.io.Serializable;
import java.util.List;

public class RecommendedMerchantsBand extends BaseBand {
    private static String TAG = RecommendedMerchantsBand.class.getSimpleName();
    /**
     * Used to turn the stored state into a state code and to build the MerchantAdapter.
     */
    final Context context;

    static final class MerchantsViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        View showAllButton;
        
        public MerchantsViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            showAllButton = itemView.findViewById(R.id.show_all_merchants);
        }
    }
    
    @Override
    public final int getRowCount() {
        return 1;
    }
    
    @Override
    public final void load(final BandCallback callback) {
        // With the default of 0, the band reports not loaded without making any request.
        if (MainApplication.getApplicationInstance().getExperimentValue(Experiment.RECOMMENDED_MERCHANTS, 0) == 0) {
            callback.onNotLoaded();
            return;
        }

        // The stored state is converted to a state code before the request is sent, and a null
        // country or state is passed on as it is.
        ApiClient.getInstance().soltatorGoApi.getMerchants(null, 0, 50, 
                ApiClient.getInstance().getPreferences().getString("pref_key_country", null), 
                Address.getStateCode(ApiClient.getInstance().getPreferences().getString("pref_key_state", null), context))
            .enqueue(new retrofit2.Callback<List<MerchantBackend>>() {
            @Override
            public void onResponse(retrofit2.Call<List<MerchantBackend>> call, retrofit2.Response<List<MerchantBackend>> response) {
                // An unsuccessful response is expected to give a null body here, which ends in
                // onNotLoaded instead of an error.
                final List<MerchantBackend> merchants = response.body();
                boolean data = false;
                // The save runs in one transaction, marked successful only after it finishes;
                // finally ends it even if saving throws. Merchants stored by other screens stay.
                SoltatorDbHelper.beginTransaction();
                try {
                    if (merchants != null && !merchants.isEmpty()) {
                        MerchantHelper.saveMerchants(merchants);
                        data = true;
                    }
                    SoltatorDbHelper.setTransactionSuccessful();
                } finally {
                    SoltatorDbHelper.endTransaction();
                }

                if (data) {
                    // Analytics event when data is about to show.
                    EventPoster.postEvent(Event2.MARKET_SHOW_BAND, new Serializable[] { "Band type", "Recommended merchants", 
                            "Number of merchants", SoltatorDbHelper.merchantDao.count(), 
                            "Position of the band", getBandPosition(0) });
                    callback.onLoaded();
                } else {
                    callback.onNotLoaded();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<MerchantBackend>> call, Throwable t) {
                callback.onNotLoaded();
            }
        });
    }

    public RecommendedMerchantsBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, Context context) {
        super(adapter);
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_merchants, parent, false);
        MerchantsViewHolder viewHolder = new MerchantsViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MerchantsViewHolder itemViewHolder = (MerchantsViewHolder) holder;
        
        // Prepare merchants recyclerview.
        itemViewHolder.recyclerView.setAdapter(new MerchantAdapter(context, getBandPosition(0)));
        // Reset the button.
        itemViewHolder.showAllButton.setVisibility(View.GONE);
        // Show the view all button if there are more that 5 merchants.
        if (SoltatorDbHelper.merchantDao.count() > 5L) {
            itemViewHolder.showAllButton.setVisibility(View.VISIBLE);
            itemViewHolder.showAllButton.setOnClickListener(new ShowAllClickListener(this));
        }
    }
}
