/*
 * Extends the wide wine card with a wine type label. The label's view is made visible at
 * construction and filled after the base bind has set the image and name.
 */
package com.soltator.android.usercorrections.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.soltator.winedetails.WineTypeNames;
import com.soltator.android.usercorrections.R;

public final class WineTypeViewHolder extends WineViewHolder implements VintageBindable {
    public final TextView wineTypeView;

    public WineTypeViewHolder(final ViewGroup parent) {
        super(parent);
        wineTypeView = itemView.findViewById(R.id.wineType);
        wineTypeView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void bind(final Vintage vintage, String filter) {
        super.bind(vintage);
        // The filter text is not used here; the vintage must have a local wine.
        wineTypeView.setText(WineTypeNames.getWineTypeLabel(vintage.getLocal_wine().getType_id(), itemView.getContext()));
    }
}
