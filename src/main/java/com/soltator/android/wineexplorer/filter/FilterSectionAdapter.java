/*
 * A single-row band holding the more-filters and find-wines buttons. Every label and click goes
 * through the FilterSectionListener given to the constructor. Each bind asks it for the active
 * filter count and the wine count, and each click is forwarded to it. show and hide make the row
 * count one or zero.
 */
package com.soltator.android.wineexplorer.filter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.band.Band;
import com.soltator.android.wineexplorer.R;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

public class FilterSectionAdapter extends DataBinder implements Band {
    private static String TAG = FilterSectionAdapter.class.getSimpleName();
    private boolean bound;
    /**
     * Must be non-null; bindViewHolder and both click handlers call it without a check.
     */
    FilterSectionListener listener;
    public boolean visible = true;

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new FilterSectionViewHolder(parent);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int positionInData) {
        final FilterSectionViewHolder vh = (FilterSectionViewHolder) holder;
        Resources resources = vh.itemView.getResources();
        // The text is reset on every bind before appending, so a rebound row never collects
        // several counts; with 3 active filters, " (3)" is appended once.
        vh.moreFiltersButton.setText(R.string.more_filters);
        int activeFilterCount = this.listener.getActiveFilterCount();
        if (activeFilterCount > 0) {
            vh.moreFiltersButton.append(" (" + activeFilterCount + ")");
        }
        Integer wineCount = this.listener.getWineCount();
        // Null or non-positive counts use the zero-wines string; otherwise the count picks the
        // plural form and is also the format argument, so 12 chooses the form for 12 and formats
        // in 12.
        if ((wineCount != null) && (wineCount.intValue() > 0)) {
            vh.findWinesButton.setText(resources.getQuantityString(R.plurals.show_x_number_of_wines,
                    wineCount.intValue(),
                    wineCount));
        } else {
            vh.findWinesButton.setText(R.string.zero_wines);
        }

        vh.moreFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FilterSectionAdapter.this.listener.onMoreFiltersClicked();
            }
        });

        vh.findWinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FilterSectionAdapter.this.listener.onFindWinesClicked();
            }
        });

    }

    public FilterSectionAdapter(DataBindAdapter builder, FilterSectionListener listener) {
        super(builder);
        this.listener = listener;
    }

    @Override
    public final void load(BandCallback onLoaded) {
        // Nothing is loaded, so completion is reported straight away.
        onLoaded.onLoaded();
    }

    @Override
    public final int getItemCount() {
        return this.visible ? 1 : 0;
    }

    @Override
    public final void cancel() {
        this.bound = true;
    }

    @Override
    public final void show() {
        this.visible = true;
    }

    @Override
    public final void hide() {
        this.visible = false;
    }

    /**
     * Callbacks to the host; onBound is never called by this class, only by BasicFilterAdapter
     * when its panel is created.
     */
    public static abstract interface FilterSectionListener {
        public abstract void onFindWinesClicked();

        public abstract void onMoreFiltersClicked();

        public abstract void onBound();

        public abstract int getActiveFilterCount();

        public abstract Integer getWineCount();
    }

    public final class FilterSectionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after the super constructor has stored the inflated view, so
         * itemView is already set when these lookups execute.
         */
        Button findWinesButton = (Button) this.itemView.findViewById(R.id.find_wines);
        Button moreFiltersButton = (Button) this.itemView.findViewById(R.id.more_filters);

        public FilterSectionViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.wine_explorer_filter_selection, parent, false));
        }
    }
}
