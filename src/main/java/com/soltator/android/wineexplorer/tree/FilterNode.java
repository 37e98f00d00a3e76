package com.soltator.android.wineexplorer.tree;

import com.android.vivino.cart.ExploreNavigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one filter, its depth and the filters under it. Both constructors fill a fresh children
 * list, so later changes to the caller's list do not show here.
 */
public final class FilterNode {
    public ArrayList<ExploreNavigation.FilterType> children = new ArrayList();
    public final int depth;
    public final ExploreNavigation.FilterType item;

    public FilterNode(ExploreNavigation.FilterType filterType, int depth, ExploreNavigation.FilterType filterType2) {
        this.item = filterType;
        this.depth = depth;
        // A null argument is stored as a null child.
        children.add(filterType2);
    }

    public FilterNode(ExploreNavigation.FilterType filterType, int depth, List<ExploreNavigation.FilterType> children2) {
        this.item = filterType;
        this.depth = depth;
        children.addAll(children2);
    }
}
