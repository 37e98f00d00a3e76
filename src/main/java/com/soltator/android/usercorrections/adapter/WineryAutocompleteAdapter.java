/*
 * Suggests past winery search terms in a search view, read from the stored string set
 * wineries_search_terms. The constructor sorts and merges the terms into allItems once. getFilter
 * narrows them by substring on a worker thread and publishes the matches into filteredItems, which
 * is the only list that getItemCount and onBindViewHolder read. highlightQuery is set on publish
 * and carries the typed text to binding, where its first occurrence is colored.
 */
package com.soltator.android.usercorrections.adapter;

import android.graphics.PorterDuff;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.retrofit.ApiClient;
import com.lapism.searchview.SearchItem;
import com.lapism.searchview.SearchView;
import com.soltator.android.usercorrections.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public final class WineryAutocompleteAdapter extends com.lapism.searchview.SearchAdapter implements Filterable {
    public List<SearchItem> allItems;
    public Set<String> searchTerms;
    private List<SearchItem> filteredItems;
    /**
     * A single space stands for "no query". Binding still searches for it, so with an empty query
     * any term containing a space is shown lowercased with its first space colored.
     */
    private String highlightQuery = " ";

    @Override
    public final com.lapism.searchview.SearchAdapter.ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createResultViewHolder(parent);
    }

    public WineryAutocompleteAdapter(final AppCompatActivity context) {
        super(context);
        // filteredItems starts empty, so nothing shows until a filter result is published.
        filteredItems = new ArrayList<>();
        allItems = new ArrayList<>();

        Set<String> stringSet = ApiClient
                .getInstance()
                .getPreferences()
                .getStringSet("wineries_search_terms", Collections.<String>emptySet());

        // At PRIMARY strength the collator ignores case and accent differences, so the TreeSet
        // keeps one entry for terms like "Cafe" and "café" and iterates in the user's locale
        // order.
        Collator collator = Collator.getInstance(MainApplication.userLocale);
        collator.setStrength(Collator.PRIMARY);
        searchTerms = new TreeSet<>(collator);
        searchTerms.addAll(stringSet);

        for (String searchTerm : searchTerms)
            allItems.add(new SearchItem(R.drawable.search_ic_history_black_24dp, searchTerm));
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected final Filter.FilterResults performFiltering(CharSequence constraint) {
                final Filter.FilterResults oReturn = new Filter.FilterResults();
                String query;
                if (!TextUtils.isEmpty(constraint)) {
                    query = constraint.toString().toLowerCase(Locale.getDefault());
                    List<SearchItem> results = new ArrayList<SearchItem>();
                    List<SearchItem> all = new ArrayList<SearchItem>();
                    // Matching walks a copy of allItems, not the shared list itself. It is a
                    // lowercase substring test, so case is ignored but accents are not.
                    all.addAll(allItems);
                    for (SearchItem item : all) {
                        if (item.getText().toString().toLowerCase(Locale.getDefault()).contains(query)) {
                            results.add(item);
                        }
                    }
                    // An empty match list leaves values null, and publishResults then shows every
                    // term, the same as for an empty query; for example, a query matching no term
                    // lists the whole history.
                    if (results.size() > 0) {
                        oReturn.values = results;
                        oReturn.count = results.size();
                    }
                } else {
                    query = " ";
                }
                return oReturn;
            }

            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                highlightQuery = TextUtils.isEmpty(constraint) ? " " : constraint.toString().toLowerCase(Locale.getDefault());
                filteredItems.clear();
                if (results.values != null) {
                    // The cast holds because performFiltering only ever sets values to an
                    // ArrayList.
                    for (Object item : (ArrayList<?>) results.values) {
                        if (item instanceof SearchItem) {
                            filteredItems.add((SearchItem) item);
                        }
                    }
                } else if (!allItems.isEmpty()) {
                    filteredItems.addAll(allItems);
                }
                notifyDataSetChanged();
            }
        };
    }

    public final com.lapism.searchview.SearchAdapter.ResultViewHolder createResultViewHolder(final ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
        return new com.lapism.searchview.SearchAdapter.ResultViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(com.lapism.searchview.SearchAdapter.ResultViewHolder viewHolder, int position) {
        final SearchItem searchItem = filteredItems.get(position);
        viewHolder.icon.setImageResource(searchItem.getIcon());
        viewHolder.icon.setColorFilter(SearchView.getIconColor(), PorterDuff.Mode.SRC_IN);
        viewHolder.text.setTextColor(SearchView.getTextColor());
        // Matching is done on the lowercased text, and when it matches, that lowercased text is
        // what gets shown. For example, "Bodega Norton" with query "nor" shows "bodega norton"
        // with characters 7 to 10 colored. Only the first occurrence is spanned.
        String data = searchItem.getText().toString().toLowerCase(Locale.getDefault());
        if (data.contains(highlightQuery)) {
            SpannableString spannableString = new SpannableString(data);
            spannableString.setSpan(new ForegroundColorSpan(SearchView.getTextHighlightColor()), data.indexOf(highlightQuery), data.indexOf(highlightQuery) + highlightQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.text.setText(spannableString, TextView.BufferType.SPANNABLE);
        } else {
            viewHolder.text.setText(searchItem.getText());
        }
    }

    @Override
    public final int getItemCount() {
        return filteredItems.size();
    }
}
