/*
 * Shows one row per entry of years, with a check mark when the listener reports that year as
 * selected. A tap hands the year to the listener to flip and redraws only that row, so the
 * selection itself lives outside the adapter.
 */
package com.soltator.android.wineexplorer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.viewholders.FilterItemViewHolder;

import java.util.ArrayList;

/**
 * Vintage year toggles of the vintage picker. Selection state comes from the listener.
 */
public final class VintageAdapter extends RecyclerView.Adapter<FilterItemViewHolder> {
    /**
     * Public and replaceable; after swapping or changing it the owner has to notify, since the
     * adapter does not.
     */
    public ArrayList<Integer> years;
    private final VintageSelectionListener listener;

    public VintageAdapter(ArrayList<Integer> years, VintageSelectionListener listener) {
        this.years = years;
        this.listener = listener;
    }

    @Override
    public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_binder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterItemViewHolder holder, int position) {
        final Integer year = years.get(position);
        holder.image.setVisibility(View.GONE);
        holder.name.setText(year.toString());
        // The listener is asked on every bind, so the check mark follows a toggle once the row is
        // redrawn.
        holder.check.setVisibility(listener.isVintageSelected(year) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVintageToggled(year);
                // The position is read at click time, so it points at this row even if years
                // shifted after the bind.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return years.size();
    }

    /**
     * isVintageSelected must reflect a toggle at once, since the redraw right after
     * onVintageToggled reads it.
     */
    public interface VintageSelectionListener {
        void onVintageToggled(Integer year);

        boolean isVintageSelected(Integer year);
    }
}
