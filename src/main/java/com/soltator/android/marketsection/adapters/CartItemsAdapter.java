package com.soltator.android.marketsection.adapters;

import android.content.Context;
import android.net.Uri;

import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import java.util.List;

/**
 * The bottles of a cart in its overview row: each item's picture with its bottle count, or the
 * unavailable mark for an item that cannot be bought.
 */
public class CartItemsAdapter extends BottleBandAdapter {

    private final List<CartItemBackend> items;

    public CartItemsAdapter(Context context, List<CartItemBackend> items) {
        super(context);
        this.items = items;
    }

    @Override
    protected int getBottleCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected VintageBackend getVintage(int position) {
        return items.get(position).vintage;
    }

    @Override
    protected boolean isRatingAvailable(int position) {
        return items.get(position).valid;
    }

    @Override
    protected int getRatingCount(int position) {
        return items.get(position).bottle_count;
    }

    @Override
    protected Uri getThumbnailUri(int position) {
        VintageBackend vintage = items.get(position).vintage;
        if (vintage == null || vintage.image == null || vintage.image.variations == null) {
            return null;
        }
        return vintage.image.variations.medium;
    }
}
