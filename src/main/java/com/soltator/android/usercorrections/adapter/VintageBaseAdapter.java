/*
 * Shows a list of vintages in a RecyclerView, followed by an optional footer row, in a narrow or
 * wide layout chosen once at construction. The activity passed in is also the click listener, so
 * item and footer clicks go back to it. setData swaps in a list and a footer flag and then
 * refreshes. getItemCount and getItemViewType work out where the footer sits from the list size.
 * onCreateViewHolder builds rows and, in the wide layout, sizes them, while onBindViewHolder fills
 * them; subclasses change item rows through createItemViewHolder.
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

import java.util.Collections;
import java.util.List;

public class VintageBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final static int TYPE_ITEM = 0;
    protected final static int TYPE_FOOTER = 1;

    protected final VintageListAdapter.VintageClickListener clickListener;
    protected final boolean wideLayout;
    protected List<Vintage> vintages = Collections.emptyList();
    private boolean hasFooter;
    protected final AppCompatActivity activity;


    public VintageBaseAdapter(AppCompatActivity activity, boolean wideLayout) {
        // An activity that does not implement VintageClickListener is rejected at once with
        // IllegalArgumentException, since every click is forwarded to it.
        if (!(activity instanceof VintageListAdapter.VintageClickListener)) {
            throw new IllegalArgumentException("activity must implement VintageBoxAdapter.ClickListener");
        }

        this.clickListener = (VintageListAdapter.VintageClickListener) activity;
        this.wideLayout = wideLayout;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        switch (viewType) {

            // The footer case shares a branch with default, so any unknown view type also gets a
            // footer row.
            case TYPE_FOOTER:
            default:
                if (wideLayout) {
                    viewHolder = new WideFooterViewHolder(parent);
                } else {
                    viewHolder = new FooterViewHolder(parent);
                }
                break;
            case TYPE_ITEM:
                viewHolder = createItemViewHolder(parent);
                break;
        }

        // Wide rows take half of the width left after a 40 dp margin, and their height is that
        // width times 1.3478260869565217. For example, a 1080 px screen at density 3 gives (1080 -
        // 120) / 2 = 480 px wide and 646 px tall. Tablets start from the scrollview_width
        // dimension instead of the screen width.
        if (wideLayout) {
            final ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display;
            final float dpMultiplier = Resources.getSystem().getDisplayMetrics().density;
            float marginPixels = 40 * dpMultiplier;
            if (activity.getResources().getBoolean(R.bool.isTablet)) {
                params.width = (int) ((activity.getResources().getDimensionPixelSize(R.dimen.scrollview_width) - marginPixels) / 2.0);
            } else {
                display = activity.getWindowManager().getDefaultDisplay();
                display.getMetrics(displayMetrics);
                params.width = (int) ((displayMetrics.widthPixels - marginPixels) / 2.0);
            }
            params.height = (int) (params.width * 1.3478260869565217);
        }

        return viewHolder;
    }

    protected VintageViewHolder createItemViewHolder(final ViewGroup parent) {
        final VintageViewHolder viewHolder;
        if (wideLayout) {
            viewHolder = new WineViewHolder(parent);
        } else {
            viewHolder = new VintageHorizontalViewHolder(parent);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                ((VintageViewHolder) holder).bind(vintages.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        final int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        clickListener.onVintageClick(vintages.get(adapterPosition), vintages.size());
                    }
                });
                break;
            case TYPE_FOOTER:
            default:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        clickListener.onFooterClick();
                    }
                });
        }
    }

    @Override
    public final int getItemCount() {
        return hasFooter ? vintages.size() + 1 : vintages.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions past the last vintage are footers; with 3 vintages and a footer, getItemCount
        // is 4 and position 3 is the footer.
        return (position < vintages.size()) ? TYPE_ITEM : TYPE_FOOTER;
    }

    public final void setData(List<Vintage> vintages, boolean hasFooter) {
        // The list is held by reference, not copied, so the adapter reads whatever the caller's
        // list holds at bind time.
        this.vintages = vintages;
        this.hasFooter = hasFooter;
        notifyDataSetChanged();
    }

    public final void clear() {
        // hasFooter is kept, so with a footer the list shows only that one row after clear.
        vintages = Collections.emptyList();
        notifyDataSetChanged();
    }
}
