package com.android.vivino.jobqueue.events;

/**
 * Posted when a vintage was added to or removed from the wishlist.
 */
public final class WishlistChangedEvent {

    public final Long vintageId;
    public final long localId;
    public final boolean wishlisted;

    public WishlistChangedEvent(Long vintageId, long localId, boolean wishlisted) {
        this.vintageId = vintageId;
        this.localId = localId;
        this.wishlisted = wishlisted;
    }
}
