/*
 * Binds wine type toggle chips in a RecyclerView and lets a tap flip a type's selected state when
 * the current type restriction allows it. onBindViewHolder sets margins by position, paints the
 * selected or unselected background, picks a per-type image selector and a label, and installs a
 * click handler. An allowed tap toggles the item, notifies the optional touchListener and posts
 * FilterChangedEvent. A blocked tap instead posts a FilterNode that describes the conflict between
 * types and styles.
 */
package com.soltator.android.wineexplorer.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vivino.cart.ExploreNavigation;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.views.WhitneyCheckedTextView;
import com.android.soltator.winedetails.WineTypeNames;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.tree.FilterChangedEvent;
import com.soltator.android.wineexplorer.tree.FilterNode;
import com.soltator.android.wineexplorer.model.WineTypeItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public final class WineTypeAdapter extends RecyclerView.Adapter {
    /**
     * Items are changed in place: a tap writes the new state into item.selected, which the next
     * bind reads back.
     */
    public ArrayList<WineTypeItem> items;
    /**
     * Numbers of the types that may be toggled on; the list is empty by default, which allows
     * every type.
     */
    public List<Integer> selectedTypeNumbers = new ArrayList<>();
    /**
     * Optional; when set, it receives a synthetic ACTION_UP event after each allowed toggle.
     */
    View.OnTouchListener touchListener;

    public WineTypeAdapter(final ArrayList<WineTypeItem> items) {
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wine_type, viewGroup, false));
    }

    /**
     * The result is rounded to the nearest pixel. For
     * example, 15dp at density 2.625 is 39.375, giving 39px.
     */
    private static int dpToPx(final int dp, final View view) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics()));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder)viewHolder;
        final WineTypeItem item = this.items.get(position);
        // The first and last items get a wider outer margin
        if (position == 0) {
            ((RecyclerView.LayoutParams)holder.itemView.getLayoutParams()).setMargins(dpToPx(15, holder.itemView), 0, dpToPx(4, holder.itemView), 0);
        }
        else if (position == this.items.size() - 1) {
            ((RecyclerView.LayoutParams)holder.itemView.getLayoutParams()).setMargins(dpToPx(4, holder.itemView), 0, dpToPx(15, holder.itemView), 0);
        }
        else {
            ((RecyclerView.LayoutParams)holder.itemView.getLayoutParams()).setMargins(dpToPx(4, holder.itemView), 0, dpToPx(4, holder.itemView), 0);
        }
        if (item.selected) {
            holder.itemView.setBackgroundResource(R.drawable.toggle_active);
            holder.image.setSelected(true);
            holder.label.setChecked(true);
        }
        else {
            holder.itemView.setBackgroundResource(R.drawable.toggle);
            holder.image.setSelected(false);
            holder.label.setChecked(false);
        }
        final ImageView image = holder.image;
        final WineType type = item.wineType;
        int selectorRes;
        // A null type, or one not listed below, falls back to the unknown selector.
        if (type == null) {
            selectorRes = R.drawable.wine_type_unknown_selector;
        }
        else {
            switch (type) {
                case RED: {
                    selectorRes = R.drawable.wine_type_red_selector;
                    break;
                }
                case WHITE: {
                    selectorRes = R.drawable.wine_type_white_selector;
                    break;
                }
                case SPARKLING: {
                    selectorRes = R.drawable.wine_type_sparkling_selector;
                    break;
                }
                case ROSE: {
                    selectorRes = R.drawable.wine_type_rose_selector;
                    break;
                }
                case DESSERT: {
                    selectorRes = R.drawable.wine_type_dessert_selector;
                    break;
                }
                case PORT: {
                    selectorRes = R.drawable.wine_type_port_selector;
                    break;
                }
                default: {
                    selectorRes = R.drawable.wine_type_unknown_selector;
                    break;
                }
            }
        }
        // The selector drawable shows its active state through the image's selected flag set
        // above.
        image.setImageResource(selectorRes);
        holder.label.setText(WineTypeNames.getWineTypeLabel(item.wineType, holder.itemView.getContext()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // A tap is allowed if there is no type restriction, if the type's number is in the
                // allowed list, or if the item is already selected, so deselecting always works.
                // For example, with allowed [1, 2], an unselected item numbered 3 goes to the
                // conflict branch.
                if (WineTypeAdapter.this.selectedTypeNumbers.isEmpty() || WineTypeAdapter.this.selectedTypeNumbers.contains(item.wineType.number()) || item.selected) {
                    if (item.selected) {
                        // Views are updated directly rather than through a rebind, so the chip
                        // changes without notifying the adapter.
                        holder.itemView.setBackgroundResource(R.drawable.toggle);
                        item.selected = false;
                        holder.image.setSelected(false);
                        holder.label.setChecked(false);
                    }
                    else {
                        holder.itemView.setBackgroundResource(R.drawable.toggle_active);
                        item.selected = true;
                        holder.image.setSelected(true);
                        holder.label.setChecked(true);
                    }
                    if (WineTypeAdapter.this.touchListener != null) {
                        // Sent after the toggle, so the listener sees the new state.
                        WineTypeAdapter.this.touchListener.onTouch(view, MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
                    }
                    // Posted on every allowed toggle, both on and off.
                    EventBus.getDefault().post(new FilterChangedEvent());
                    return;
                }
                // The type conflicts with the other selected filters, so ask the user first
                EventBus.getDefault().post(new FilterNode(ExploreNavigation.FilterType.TYPES, holder.getAdapterPosition(), ExploreNavigation.FilterType.STYLES));
            }
        });
    }

    /**
     * Holds the image and label views, looked up once for each inflated row.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public WhitneyCheckedTextView label;

        public ViewHolder(final View view) {
            super(view);
            this.image = (ImageView)view.findViewById(R.id.image_view_wine_type);
            this.label = (WhitneyCheckedTextView)view.findViewById(R.id.text_view_wine_type);
        }
    }
}
