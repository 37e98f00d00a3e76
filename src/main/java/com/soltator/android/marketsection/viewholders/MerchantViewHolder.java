/*
 * Looks up a merchant row's views once, when the holder is created, so rebinding a recycled row
 * reuses them instead of searching its layout again.
 */
package com.soltator.android.marketsection.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltator.android.marketsection.R;

/** One row of the all merchants list: logo, name, and the US state or the description. */
public final class MerchantViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final TextView name;
    public final View stateContainer;
    public final TextView state;
    public final TextView description;

    public MerchantViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.merchant_image);
        name = (TextView) itemView.findViewById(R.id.merchant_name);
        // The container is kept apart from the state text inside it, as a plain View, so the two
        // can be handled separately.
        stateContainer = itemView.findViewById(R.id.state_container);
        // The state text uses the location_text id, the same one the merchant band's holder uses
        // for a merchant's location.
        state = (TextView) itemView.findViewById(R.id.location_text);
        description = (TextView) itemView.findViewById(R.id.description);
    }
}
