/*
 * Each time the promos list stops scrolling, stores the index of its first fully visible promo in
 * the band's shared position field.
 */
package com.soltator.android.marketsection.band;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** Keeps the promos band's position: the first fully shown promo once the list comes to rest. */
final class PromosListListener extends RecyclerView.OnScrollListener {
    private final PromosBand band;
    private final PromosBand.PromosViewHolder holder;

    PromosListListener(PromosBand band, PromosBand.PromosViewHolder holder) {
        this.band = band;
        this.holder = holder;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state counts, so positions passed during a drag or fling are never stored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The layout manager comes from the holder's list, not from the recyclerView argument,
            // and must be a LinearLayoutManager or the cast throws.
            LinearLayoutManager layoutManager = (LinearLayoutManager) holder.wineList.getLayoutManager();
            if (layoutManager != null) {
                // This is RecyclerView.NO_POSITION (-1) when no promo is fully visible.
                band.position = layoutManager.findFirstCompletelyVisibleItemPosition();
            }
        }
    }
}
