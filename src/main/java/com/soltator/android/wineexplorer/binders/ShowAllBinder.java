/*
 * Renders one show-all row per country code held in showAllCountries, a list that the binder's
 * owner fills. A click first removes that code from the list and then passes it to the listener,
 * which decides how to reveal the country's remaining styles.
 */
package com.soltator.android.wineexplorer.binders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltator.android.wineexplorer.R;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The "show all" rows of the regional style picker, one per country with hidden styles. A click
 * drops the country's row and tells the listener to show the rest of its styles.
 */
public final class ShowAllBinder extends DataBinder<RecyclerView.ViewHolder> {
    /**
     * Public and mutable: the owner adds codes and clicks remove them, and the row count follows
     * the list's size.
     */
    public final List<String> showAllCountries = new ArrayList<>();
    private final ShowAllListener listener;

    public ShowAllBinder(DataBindAdapter dataBindAdapter, ShowAllListener listener) {
        super(dataBindAdapter);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explorer_show_all, parent, false)) {
        };
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The code is captured at bind time, and the click removes it by value rather than by
        // position, so the right code goes even if earlier rows have been removed since binding.
        final String code = showAllCountries.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed before the listener runs, so any refresh the listener triggers no longer
                // counts this row.
                showAllCountries.remove(code);
                listener.onShowAllClicked(code);
            }
        });
    }

    @Override
    public int getItemCount() {
        return showAllCountries.size();
    }

    public interface ShowAllListener {
        void onShowAllClicked(String countryCode);
    }
}
