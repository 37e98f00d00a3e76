/*
 * A one-row band showing popular-search presets through WineListBand, adapted to the Band
 * lifecycle. load() posts a show event and reports success straight away, with no network call.
 * Visibility uses this class's own flag, and cancel() does nothing.
 */
package com.soltator.android.marketsection.band;

import com.soltator.android.analytics.AnalyticsEvents.Event2;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.wineexplorer.band.WineListBand;
import com.soltator.android.wineexplorer.preset.WineExplorerPreset;

import java.io.Serializable;
import java.util.List;

public final class PopularSearchesBand extends WineListBand implements Band {
    /**
     * Starts true, unlike BaseBand, so the row shows before any call to show(); getItemCount()
     * reads this field.
     */
    public boolean visible = true;

    public PopularSearchesBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, List<WineExplorerPreset> presets, int filtersVersion) {
        super(adapter, presets, filtersVersion, (byte) 0);
    }

    @Override
    public final void load(BandCallback callback) {
        // Event.
        EventPoster.postEvent(Event2.MARKET_SHOW_BAND, new Serializable[] { "Band type", "Popular we searches", 
                "Position of the band", adapter.getPosition(this, 0) });
        
        // Always reports loaded, because the presets come in through the constructor.
        callback.onLoaded();
    }

    /**
     * Cancelling has no effect for this band.
     */
    @Override
    public final void cancel() {}

    @Override
    public final void show() {
        visible = true;
    }

    @Override
    public final void hide() {
        visible = false;
    }

    @Override
    public final int getItemCount() {
        // The whole band takes exactly one row while visible.
        return visible ? 1 : 0;
    }

    @Override
    public final void openSearchResults() {
        // Replaces the inherited action with WineExplorerPreset.applyPriceRange on this band's
        // presets.
        WineExplorerPreset.applyPriceRange(presets);
    }
}
