package com.soltator.android.wineexplorer.adapter;

import android.view.View;

import com.android.vivino.cart.ExploreNavigation;
import com.android.vivino.databasemanager.vivinomodels.Country;
import com.soltator.android.wineexplorer.tree.FilterNode;
import com.soltator.android.wineexplorer.viewholders.FilterItemViewHolder;

import de.greenrobot.event.EventBus;

/**
 * Handles clicks on a country row.
 */
final class CountryAdapter$1 implements View.OnClickListener {
    final CountryAdapter countryAdapter;
    final Country country;
    final FilterItemViewHolder holder;

    CountryAdapter$1(CountryAdapter countryAdapter, Country country, FilterItemViewHolder holder) {
        this.countryAdapter = countryAdapter;
        this.country = country;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // An unselected country is selected and its row is refreshed. Clicking an already selected
        // country posts a FilterNode for countries and types on the event bus instead.
        if (!countryAdapter.selectionManager.isSelected(country)) {
            countryAdapter.selectionManager.select(country);
            countryAdapter.d(holder.getAdapterPosition());
        } else {
            // The position is read at click time, so it reflects where the row is now.
            FilterNode filterNode = new FilterNode(ExploreNavigation.FilterType.COUNTRIES, holder.getAdapterPosition(), ExploreNavigation.FilterType.TYPES);
            EventBus.getDefault().post(filterNode);
        }
    }
}
