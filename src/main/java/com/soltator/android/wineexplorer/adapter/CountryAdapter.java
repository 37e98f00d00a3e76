/*
 * Shows the countries of one tab as filter rows, each with a check when selected and dimmed when
 * disabled. The adapter keeps no list of its own: every count and bind asks the listener again for
 * the tab's countries, so the rows follow the listener's current state. A click on an enabled
 * country toggles it through the listener and rebinds its row. A click on a disabled country hands
 * the choice over to the event bus.
 */
package com.soltator.android.wineexplorer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.cart.ExploreNavigation;
import com.android.vivino.databasemanager.vivinomodels.Country;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.fragments.CountryFragment;
import com.soltator.android.wineexplorer.tree.FilterNode;
import com.soltator.android.wineexplorer.viewholders.FilterItemViewHolder;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The countries of one tab of the country picker, as the listener hands them out.
 */
public final class CountryAdapter extends RecyclerView.Adapter<FilterItemViewHolder> {
    /**
     * Owns the selection state; the adapter only reads it and forwards toggles.
     */
    final CountryListener selectionManager;
    private final CountryFragment.CountryTab tab;

    public CountryAdapter(CountryListener selectionManager, CountryFragment.CountryTab tab) {
        this.selectionManager = selectionManager;
        this.tab = tab;
    }

    /**
     * The list is fetched again on each call and may be null.
     */
    private List<Country> countries() {
        return selectionManager.getCountriesFor(tab);
    }

    @Override
    public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_binder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterItemViewHolder holder, int position) {
        // The position must lie within the count that getItemCount took from this same list.
        final Country country = countries().get(position);
        // Country rows never show an image.
        holder.image.setVisibility(View.GONE);
        holder.name.setText(country.getName());
        holder.check.setVisibility(selectionManager.isCountrySelected(country) ? View.VISIBLE : View.GONE);
        // Disabled countries stay clickable, but they are drawn at 40% opacity.
        holder.itemView.setAlpha(selectionManager.isCountryDisabled(country) ? 0.4f : 1f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // An enabled country is toggled and its row is refreshed. Clicking a disabled
                // country posts a FilterNode for countries and types on the event bus instead.
                if (!selectionManager.isCountryDisabled(country)) {
                    selectionManager.toggleCountry(country);
                    // The holder's current position is used, not the bound one, because rows may
                    // have moved since binding. notifyItemChanged rebinds the row, which updates
                    // its check.
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    // The node carries the row's current position.
                    FilterNode filterNode = new FilterNode(ExploreNavigation.FilterType.COUNTRIES, holder.getAdapterPosition(), ExploreNavigation.FilterType.TYPES);
                    EventBus.getDefault().post(filterNode);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        List<Country> countries = countries();
        // A null list gives an empty tab rather than a crash.
        return countries != null ? countries.size() : 0;
    }

    /**
     * Implemented by the countries' owner, which decides what each tab lists, what is selected or
     * disabled, and what a toggle changes.
     */
    public interface CountryListener {
        void toggleCountry(Country country);

        boolean isCountrySelected(Country country);

        boolean isCountryDisabled(Country country);

        List<Country> getCountriesFor(CountryFragment.CountryTab tab);
    }
}
