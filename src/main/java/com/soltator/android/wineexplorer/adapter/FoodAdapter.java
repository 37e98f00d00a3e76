/*
 * Shows foods as rows with an image, a name and a check mark, and leaves the selection to the
 * FoodSelectionListener it is given. Each bind asks the listener whether the food is selected, to
 * show or hide the check. A click asks the listener to toggle the food and then redraws that row,
 * so the check follows the listener's state.
 */
package com.soltator.android.wineexplorer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.databasemanager.vivinomodels.Food;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.filter.FoodFilterAdapter;
import com.soltator.android.wineexplorer.viewholders.FilterItemViewHolder;

import java.util.ArrayList;

public final class FoodAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order. The count and each bound row are read straight from this list, so a
     * change to it shows only after a notify call.
     */
    public ArrayList<Food> foods;
    FoodFilterAdapter.FoodSelectionListener listener;


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.filter_binder_item, parent, false);
        return new FilterItemViewHolder(itemView);
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FilterItemViewHolder filterItemViewHolder = (FilterItemViewHolder)holder;
        final Food food = foods.get(position);

        filterItemViewHolder.image.setImageResource(ViewUtils.getFoodDrawableMedium(food.getId()));
        filterItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The food is toggled by the listener; its row is drawn again at the row's
                // current position.
                listener.onFoodClicked(food);
                notifyItemChanged(filterItemViewHolder.getAdapterPosition());
            }
        });
        filterItemViewHolder.name.setText(food.getName());

        // Visibility is set on both branches because a recycled holder keeps the check state of
        // the food it last showed.
        if (listener.isFoodSelected(food))
            filterItemViewHolder.check.setVisibility(View.VISIBLE);
        else
            filterItemViewHolder.check.setVisibility(View.GONE);
    }

    @Override
    public final int getItemCount() {
        return foods.size();
    }

    public FoodAdapter(ArrayList<Food> foods, FoodFilterAdapter.FoodSelectionListener listener) {
        this.foods = foods;
        this.listener = listener;
    }
}
