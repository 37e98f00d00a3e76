/*
 * Shows preset searches as cards with an image, a title, an average-rating line and a price range.
 * Tapping a card opens the results of that preset's search. Each card is bound from one
 * WineExplorerPreset: its resource ids set the image and title, and its search supplies the rating
 * and price text. A null list of presets gives zero cards.
 */
package com.soltator.android.wineexplorer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.fragments.WineExplorerFragment;
import com.soltator.android.wineexplorer.preset.WineExplorerPreset;
import com.soltator.android.wineexplorer.panel.FilterPanel;

import java.util.List;

public final class PopularSearchAdapter extends RecyclerView.Adapter {
    private List<WineExplorerPreset> popularSearches;
    int gridSpan;
    Integer maxItems;


    /**
     * Integer codes 1 to 4 for kinds of popular search list; WineExplorerAdapter passes
     * VIEW_TYPE_2 to its popular band.
     */
    public static final class PopularSearchViewType {
        public static final int VIEW_TYPE_1 = 1;
        public static final int VIEW_TYPE_2 = 2;
        public static final int VIEW_TYPE_3 = 3;
        public static final int VIEW_TYPE_4 = 4;

        private static final int[] VIEW_TYPES = {
            VIEW_TYPE_1,
            VIEW_TYPE_2,
            VIEW_TYPE_3,
            VIEW_TYPE_4
        };

        /**
         * Returns a copy of the array, so callers cannot change the shared constants through it.
         */
        public static int[] getViewTypes() {
            return VIEW_TYPES.clone();
        }

        /**
         * Protected because the class only holds constants and needs no instances from outside the
         * package or its subclasses.
         */
        protected PopularSearchViewType() {

        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.popular_search, parent, false);


        return new PopularSearchViewHolder(v);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PopularSearchViewHolder psvh = (PopularSearchViewHolder) holder;
        final WineExplorerPreset popularSearch = popularSearches.get(position);

        /*
         * Set image.
         */
        psvh.image.setImageResource(popularSearch.imageResId);

        /*
         * Set name.
         */
        psvh.name.setText(popularSearch.titleResId);

        /*
         * Set average rating.
         */
        String averageRating = "";
        // A rating text is built only when the search has an average rating. Otherwise the view is
        // set to an empty string, so a recycled card does not keep an earlier rating.
        if (popularSearch.search.getAverage_rating() != null) {
            averageRating = psvh.itemView.getContext().getString(R.string.average_rating_above, popularSearch.search.getAverage_rating());
        }
        psvh.averageRating.setText(averageRating);

        /*
         * Set price.
         */
        String price = "";
        // The price shows only when the currency, the minimum and the maximum are all present.
        // Each end is formatted on its own with the user's locale and the stored price range, and
        // the two are joined with " - ". For example, a minimum of 10 and a maximum of 20 become
        // two formatted prices around a dash.
        if (popularSearch.search.getCurrency() != null
                && popularSearch.search.getPrice_range_minimum() != null
                && popularSearch.search.getPrice_range_maximum() != null) {
            price =   FilterPanel.formatPrice(
                            popularSearch.search.getPrice_range_minimum().floatValue(),
                            popularSearch.search.getCurrency(),
                            MainApplication.userLocale,
                            WineExplorerSearchStore.getPriceRange()
                    )
                    + " - "
                    + FilterPanel.formatPrice(
                            popularSearch.search.getPrice_range_maximum().floatValue(),
                            popularSearch.search.getCurrency(),
                            MainApplication.userLocale,
                            WineExplorerSearchStore.getPriceRange()
                    );
        }
        psvh.price.setText(price);

        /*
         * Set click listener.
         */
        psvh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the results of the preset's search; the working search is kept.
                WineExplorerFragment.openResults(v.getContext(), popularSearch.search);
            }
        });
    }

    public PopularSearchAdapter(List<WineExplorerPreset> popularSearches, int gridSpan, Integer maxItems) {
        this.popularSearches = popularSearches;
        this.gridSpan = gridSpan;
        this.maxItems = maxItems;
    }

    @Override public int getItemCount() {
        return popularSearches != null ? popularSearches.size() : 0;
    }

    /**
     * Caches the four child views of a card; they are looked up by id once, when the row is
     * created.
     */
    public final static class PopularSearchViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        private TextView name;

        private TextView averageRating;

        private TextView price;

        public PopularSearchViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.price);
            averageRating = (TextView) itemView.findViewById(R.id.average_rating);
        }
    }
}
