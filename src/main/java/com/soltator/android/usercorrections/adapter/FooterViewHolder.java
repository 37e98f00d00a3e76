package com.soltator.android.usercorrections.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.soltator.android.usercorrections.R;

/**
 * The last row of a result list: the user's own wine is not among the results, so they add it.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_wine_footer, parent, false));
    }
}
