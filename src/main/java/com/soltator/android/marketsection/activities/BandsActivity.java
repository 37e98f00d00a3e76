package com.soltator.android.marketsection.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.BinderAdapter;
import com.soltator.android.marketsection.band.Band;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen made of bands in one list: the storefront and the cart screens. Each band loads its own
 * data and shows its rows once it reports them loaded; a band that reports nothing stays hidden.
 */
public abstract class BandsActivity extends AppCompatActivity {

    protected RecyclerView recyclerView;
    protected View progress;
    protected BinderAdapter adapter;
    private final List<Band> bands = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bands_activity);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progress = findViewById(R.id.progress);
    }

    /**
     * Drops the bands shown so far and starts a new list; the caller adds the bands in display
     * order and then calls loadBands.
     */
    protected BinderAdapter newBands() {
        for (Band band : bands) {
            band.cancel();
        }
        bands.clear();
        adapter = new BinderAdapter();
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    protected <T extends Band> T add(T band) {
        bands.add(band);
        adapter.addBinder(band);
        return band;
    }

    protected void loadBands() {
        for (final Band band : new ArrayList<>(bands)) {
            final BinderAdapter bandsAdapter = adapter;
            band.load(new BandCallback() {
                @Override
                public void onLoaded() {
                    onBandLoaded(bandsAdapter, band, true);
                }

                @Override
                public void onNotLoaded() {
                    onBandLoaded(bandsAdapter, band, false);
                }
            });
        }
    }

    /** Bands may report from any thread; their rows change on the main thread. */
    private void onBandLoaded(final BinderAdapter bandsAdapter, final Band band, final boolean loaded) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A report for a list that was replaced meanwhile is dropped.
                if (!isFinishing() && bandsAdapter == adapter) {
                    setVisible(band, isShown(band, loaded));
                }
            }
        });
    }

    /** Whether a band that reported is shown: here, when it has rows to show. */
    protected boolean isShown(Band band, boolean loaded) {
        return loaded;
    }

    /** Shows or hides a band and tells the list which of its rows came or went. */
    protected void setVisible(Band band, boolean visible) {
        setVisible(adapter, band, visible);
    }

    /** Shows or hides a band of the given list and tells the list which of its rows came or went. */
    static void setVisible(BinderAdapter adapter, Band band, boolean visible) {
        DataBinder binder = (DataBinder) band;
        int start = adapter.getPosition(binder, 0);
        int before = binder.getItemCount();
        if (visible) {
            band.show();
        } else {
            band.hide();
        }
        int after = binder.getItemCount();
        if (Math.min(before, after) > 0) {
            adapter.notifyItemRangeChanged(start, Math.min(before, after));
        }
        if (after > before) {
            adapter.notifyItemRangeInserted(start + before, after - before);
        } else if (before > after) {
            adapter.notifyItemRangeRemoved(start + after, before - after);
        }
    }

    @Override
    protected void onDestroy() {
        // Loads that answer after the screen is gone are dropped.
        for (Band band : bands) {
            band.cancel();
        }
        super.onDestroy();
    }
}
