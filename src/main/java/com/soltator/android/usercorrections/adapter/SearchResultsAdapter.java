/*
 * Lists vintage search results on top of VintageBaseAdapter, changing only how item rows are built
 * and bound. Item rows use WineTypeViewHolder in the wide layout and SearchVintageViewHolder
 * otherwise, and both receive the current search text through VintageBindable. Footer rows, row
 * counts and view types stay with the base class. setData stores the text before handing the list
 * to the base, whose refresh then rebinds the rows with that text.
 */
package com.soltator.android.usercorrections.adapter;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.soltator.android.usercorrections.R;

import java.util.List;

public final class SearchResultsAdapter extends VintageBaseAdapter {

    private String searchText;

    public SearchResultsAdapter(AppCompatActivity activity, boolean wideLayout) {
        super(activity, wideLayout);
    }

    @Override
    protected final VintageViewHolder createItemViewHolder(final ViewGroup parent) {
        final VintageViewHolder viewHolder;
        if (wideLayout) {
            viewHolder = new WineTypeViewHolder(parent);
            // In the wide layout, the base onCreateViewHolder sets params.width again after this
            // method returns. It takes a 40 dp margin before halving, so the width computed here
            // does not last.
            final ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display;
            final float dpMultiplier = Resources.getSystem().getDisplayMetrics().density;
            float marginPixels = 16 * dpMultiplier;
            if (activity.getResources().getBoolean(R.bool.isTablet)) {
                params.width = (int) (activity.getResources().getDimensionPixelSize(R.dimen.scrollview_width) / 2.0 - marginPixels);
            } else {
                display = activity.getWindowManager().getDefaultDisplay();
                display.getMetrics(displayMetrics);
                params.width = (int) (displayMetrics.widthPixels / 2.0 - marginPixels);
            }
        } else {
            viewHolder = new SearchVintageViewHolder(parent);
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                ((VintageBindable) holder).bind(vintages.get(position), searchText);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                            // The position is read at click time, not captured at bind time, so
                            // the click reports the row's current item; NO_POSITION means the row
                            // is no longer in the adapter.
                            final int adapterPosition = holder.getAdapterPosition();
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            clickListener.onVintageClick(vintages.get(adapterPosition), vintages.size());
                    }
                });
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    public final void setData(List<Vintage> vintages, String searchText, boolean hasFooter) {
        this.searchText = searchText;
        super.setData(vintages, hasFooter);
    }
}
