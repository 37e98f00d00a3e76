package com.soltator.android.marketsection;

/**
 * What a band reports when its load ends: it has rows to show, or it has nothing to show (no data,
 * switched off, or its request failed). Bands may report from any thread.
 */
public interface BandCallback {
    void onLoaded();

    void onNotLoaded();
}
