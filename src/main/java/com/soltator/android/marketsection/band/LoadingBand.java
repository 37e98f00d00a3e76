/*
 * A one-row placeholder inflated from market_loading, with nothing to fetch. Its callback comes
 * from the constructor rather than from load, and bindViewHolder is the only place that calls it.
 */
package com.soltator.android.marketsection.band;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;

/**
 * {@link LoadingBand} renders the loading view and releases its callback once it is bound.
 */
public class LoadingBand extends BaseBand {

    static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static final String logTag = LoadingBand.class.getSimpleName();

    private BandCallback callback;

    public LoadingBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter mainAdapter, BandCallback callback) {
        super(mainAdapter);
        this.callback = callback;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * The callback argument is ignored; the constructor's callback is used instead.
     */
    @Override
    public void load(BandCallback bandCallback) {
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_loading, parent, false);

        return new LoadingViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Runs on every bind, so rebinding the row calls onLoaded again.
        callback.onLoaded();
    }
}
