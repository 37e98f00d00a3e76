package com.soltator.android.marketsection.band;

import com.soltator.android.marketsection.BandCallback;

/**
 * Lifecycle contract for a market band: loading, visibility and cancelling.
 */
public interface Band {
    void load(BandCallback callback);

    void hide();
    
    void show();

    void cancel();
}
