/*
 * Lists food pairings as tappable rows showing an icon, a name and a selection mark. Selection is
 * not stored here. Each bind asks the FoodSelectionListener, and each tap tells it and then
 * rebinds that row, so the mark follows the listener's new answer.
 */
package com.soltator.android.wineexplorer.filter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.databasemanager.vivinomodels.Food;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.wineexplorer.R;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.ArrayList;
import java.util.List;

public final class FoodFilterAdapter extends DataBinder {
    FoodSelectionListener selectionListener;
    /**
     * Public and replaceable from outside; getItemCount treats null as zero rows.
     */
    public List<Food> foods = new ArrayList<Food>();

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new FoodViewHolder(parent);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int positionInData) {
        final FoodViewHolder vh = (FoodViewHolder) holder;
        final Food food = this.foods.get(positionInData);
        // The icon drawable is chosen from the food's ID, not its name.
        vh.icon.setImageResource(ViewUtils.getFoodDrawableMedium(food.getId()));
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FoodFilterAdapter.this.selectionListener.onFoodClicked(food);
                // The position comes from indexOf at click time rather than from the bound
                // position; with equal duplicates it refreshes the first match.
                FoodFilterAdapter.this.notifyBinderItemChanged(FoodFilterAdapter.this.foods.indexOf(food));
            }
        });
        vh.name.setText(food.getName());
        // Unselected rows use GONE rather than INVISIBLE, so the mark takes no space.
        if (this.selectionListener.isFoodSelected(food)) {
            vh.selection.setVisibility(View.VISIBLE);
        } else {
            vh.selection.setVisibility(View.GONE);
        }
    }

    public FoodFilterAdapter(DataBindAdapter builder, FoodSelectionListener selectionListener) {
        super(builder);
        this.selectionListener = selectionListener;
    }

    @Override
    public final int getItemCount() {
        return this.foods != null ? this.foods.size() : 0;
    }

    public static abstract interface FoodSelectionListener {
        void onFoodClicked(Food food);

        boolean isFoodSelected(Food food);
    }

    public final class FoodViewHolder extends RecyclerView.ViewHolder {
        /**
         * Initializers run after super has stored the inflated row, so itemView is available for
         * these lookups.
         */
        ImageView icon = (ImageView) this.itemView.findViewById(R.id.icon);
        TextView name = (TextView) this.itemView.findViewById(R.id.name);
        ImageView selection = (ImageView) this.itemView.findViewById(R.id.selection);

        public FoodViewHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_binder_item, viewGroup, false));
        }
    }
}
