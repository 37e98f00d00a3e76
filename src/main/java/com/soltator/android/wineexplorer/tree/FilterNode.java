package com.soltator.android.wineexplorer.tree;

import com.android.vivino.cart.ExploreNavigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one filter, its position and the filters under it. Both constructors fill a fresh children
 * list, so later changes to the caller's list do not show here.
 */
public final class FilterNode {
    public ArrayList<ExploreNavigation.FilterType> children = new ArrayList();
    public final int position;
    public final ExploreNavigation.FilterType item;

    public FilterNode(ExploreNavigation.FilterType filterType, int position, ExploreNavigation.FilterType child) {
        this.item = filterType;
        this.position = position;
        // A null argument is stored as a null child.
        children.add(child);
    }

    public FilterNode(ExploreNavigation.FilterType filterType, int position, List<ExploreNavigation.FilterType> children) {
        this.item = filterType;
        this.position = position;
        this.children.addAll(children);
    }
}
