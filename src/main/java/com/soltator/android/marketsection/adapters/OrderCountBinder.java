/*
 * Renders one header row that gives the number of wines in an order, with plural-aware text built
 * from the count PurchaseAdapter passes in.
 */
package com.soltator.android.marketsection.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.marketsection.R;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

public final class OrderCountBinder extends DataBinder {
    /**
     * Set from the item list size, so it counts purchase items, not bottles.
     */
    private final int count;

    public final class CountViewHolder extends RecyclerView.ViewHolder {
        private WhitneyTextView countText;

        public CountViewHolder(View itemView) {
            super(itemView);
            this.countText = (WhitneyTextView) itemView.findViewById(R.id.order_history_wine_count);
        }
    }

    @Override
    public final int getItemCount() {
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new CountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_count_item, parent, false));
    }

    public OrderCountBinder(PurchaseAdapter adapter, int numberOfWines) {
        super(adapter);
        this.count = numberOfWines;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CountViewHolder countViewHolder = (CountViewHolder) holder;
        // getQuantityString picks the plural form by count and formats it with the same number;
        // e.g. in English, 1 selects the one form and 3 the other form.
        countViewHolder.countText.setText(countViewHolder.itemView.getContext().getResources().getQuantityString(R.plurals.wines_count, this.count, new Object[]{Integer.valueOf(this.count)}));
    }
}
