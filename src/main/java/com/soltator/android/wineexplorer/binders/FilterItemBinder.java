/*
 * Shared base for filter sections. Subclasses supply the items and answer name, selection and
 * toggle for each, and may also give disabled state, disabled-click handling and an icon. The
 * final bindViewHolder asks all of these on every bind, so a changed answer shows on the next
 * redraw.
 */
package com.soltator.android.wineexplorer.binders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.viewholders.FilterItemViewHolder;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.List;

/**
 * Rows of one filter section (filter_binder_item): the name, a mark when selected, faded when
 * disabled. A click toggles the item, or reports a disabled one with its adapter position.
 */
abstract class FilterItemBinder<T> extends DataBinder<FilterItemViewHolder> {

    FilterItemBinder(DataBindAdapter dataBindAdapter) {
        super(dataBindAdapter);
    }

    abstract List<T> items();

    abstract String name(T item);

    abstract boolean isSelected(T item);

    abstract void toggle(T item);

    /**
     * Items are enabled unless a subclass says otherwise, so by default onDisabledClicked is never
     * reached.
     */
    boolean isDisabled(T item) {
        return false;
    }

    void onDisabledClicked(int adapterPosition, T item) {
    }

    /** The icon of the row, 0 for none. */
    int icon(T item) {
        return 0;
    }

    @Override
    public final FilterItemViewHolder newViewHolder(ViewGroup parent) {
        return new FilterItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_binder_item, parent, false));
    }

    @Override
    public final void bindViewHolder(final FilterItemViewHolder holder, int position) {
        final T item = items().get(position);
        holder.name.setText(name(item));
        int icon = icon(item);
        // Hidden when there is no icon, so a recycled row does not keep the previous item's image.
        holder.image.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);
        if (icon != 0) {
            holder.image.setImageResource(icon);
        }
        holder.check.setVisibility(isSelected(item) ? View.VISIBLE : View.GONE);
        // A disabled row stays visible but is faded to 40% opacity.
        holder.itemView.setAlpha(isDisabled(item) ? 0.4f : 1f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled state is asked again at click time, so a row disabled since its bind is
                // reported instead of toggled.
                if (isDisabled(item)) {
                    // Passes the holder's position in the whole list, not an index into items().
                    onDisabledClicked(holder.getAdapterPosition(), item);
                } else {
                    toggle(item);
                    // Redrawn by its index within this binder, found with indexOf, because
                    // notifyBinderItemChanged takes the binder's own index; indexOf uses equals,
                    // so with duplicates the first copy is redrawn.
                    notifyBinderItemChanged(items().indexOf(item));
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return items().size();
    }
}
