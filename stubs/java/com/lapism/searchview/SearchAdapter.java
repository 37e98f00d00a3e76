/*
 * Stand-in for SearchAdapter of the lapism SearchView library (not served by any registry), written
 * from its callers WineryAutocompleteAdapter and the search suggestion adapter: the base of the
 * adapters of a SearchView's suggestion list. Subclasses bring their rows and their filter; the
 * SearchView filters them with the typed text.
 */
package com.lapism.searchview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> implements Filterable {

    /** Holds the icon and the text of a row: the first ImageView and first TextView of its view. */
    public static class ResultViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView text;

        public ResultViewHolder(View view) {
            super(view);
            icon = find(view, ImageView.class);
            text = find(view, TextView.class);
        }

        private static <V extends View> V find(View view, Class<V> type) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    V found = find(group.getChildAt(i), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }

    protected final Context context;

    public SearchAdapter(Context context) {
        this.context = context;
    }
}
