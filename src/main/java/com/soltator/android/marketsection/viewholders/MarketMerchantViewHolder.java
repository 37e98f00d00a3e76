/*
 * Looks up the merchant item's three views once, when the holder is created, so binding a recycled
 * item does not search its layout again.
 */
package com.soltator.android.marketsection.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltator.android.marketsection.R;

/** One merchant of the recommended merchants band: logo, name and where it is. */
public final class MarketMerchantViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final TextView name;
    public final TextView location;

    public MarketMerchantViewHolder(View itemView) {
        super(itemView);
        // Each field is null if the inflated layout lacks that id.
        image = (ImageView) itemView.findViewById(R.id.merchant_image);
        name = (TextView) itemView.findViewById(R.id.merchant_name);
        location = (TextView) itemView.findViewById(R.id.location_text);
    }
}
