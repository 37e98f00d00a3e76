/*
 * Inflates a vintage list whose layout depends on the "column-count" argument read in onCreate:
 * above one it gets a grid with that many columns, otherwise a single-column linear list. onCreate
 * runs before onCreateView, so columnCount is set by the time the layout manager is chosen. The
 * adapter field is left to subclasses; this class never attaches it.
 */
package com.soltator.android.usercorrections.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltator.android.usercorrections.R;
import com.soltator.android.usercorrections.adapter.VintageBaseAdapter;

/**
 * A list of vintages in one column, or in a grid of "column-count" columns; subclasses give the
 * list its adapter and fill it.
 */
public class VintageBoxFragment extends Fragment {

    protected VintageBaseAdapter adapter;
    /**
     * Stays at one column when there are no arguments or no "column-count" key.
     */
    protected int columnCount = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vintage_box, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        // A count of 0 or less also falls through to the linear list, so GridLayoutManager never
        // gets such a span count.
        if (columnCount > 1) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        return view;
    }
}
