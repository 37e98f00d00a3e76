/*
 * Wide-layout vintage adapter built straight from a result list. Every view type, footer included,
 * gets a plain WineViewHolder, with no wide sizing applied.
 */
package com.soltator.android.usercorrections.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.android.vivino.databasemanager.vivinomodels.Vintage;

import java.util.List;

public final class VintageListAdapter extends VintageBaseAdapter {
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WineViewHolder(parent);
    }


    public VintageListAdapter(AppCompatActivity activity, List<Vintage> result) {
        super(activity, true);
        vintages = result;
    }

    /**
     * Implemented by the activity; onVintageClick receives the clicked vintage and the current
     * list size.
     */
    public interface VintageClickListener {
        void onVintageClick(Vintage vintage, final int itemCount);

        void onFooterClick();
    }
}
