/*
 * Reads the saved search terms once, when the adapter is built, into terms. The rows read from
 * shown. The Filter builds a new match list off the main thread, and publishResults then copies it
 * into shown on the main thread and refreshes the rows.
 */
package com.android.vivino.search;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;

import com.android.vivino.retrofit.ApiClient;
import com.lapism.searchview.SearchAdapter;
import com.lapism.searchview.SearchView;
import com.soltator.android.views.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Suggestions of a wine search view: the earlier wine search terms kept in the preferences under
 * "wine_search_terms", those containing the typed text. With showAllWhenEmpty every term shows
 * while nothing is typed; otherwise none does.
 */
public class SearchSuggestionAdapter extends SearchAdapter {

    private final List<String> terms;
    /**
     * Changed only in publishResults, so the rows never read a list that is half built.
     */
    private final List<String> shown = new ArrayList<>();
    private final boolean showAllWhenEmpty;

    public SearchSuggestionAdapter(AppCompatActivity activity, SearchView searchView, boolean showAllWhenEmpty) {
        super(activity);
        this.showAllWhenEmpty = showAllWhenEmpty;
        // The TreeSet drops duplicates and sorts the terms in case-sensitive natural order. Terms
        // saved after this point are not seen until a new adapter is made.
        terms = new ArrayList<>(new TreeSet<>(ApiClient.getInstance().getPreferences()
                .getStringSet("wine_search_terms", Collections.<String>emptySet())));
        // Starts the same as an empty-text filter, so every term shows before anything is typed.
        if (showAllWhenEmpty) {
            shown.addAll(terms);
        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        holder.icon.setImageResource(R.drawable.search_ic_history_black_24dp);
        holder.text.setText(shown.get(position));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> matches = new ArrayList<>();
                // The match is a case-insensitive substring test in the default locale. Typing
                // "mer" matches "Merlot" and "Chamerlot". Empty or null text falls through to the
                // branch below.
                if (!TextUtils.isEmpty(constraint)) {
                    String typed = constraint.toString().toLowerCase(Locale.getDefault());
                    for (String term : terms) {
                        if (term.toLowerCase(Locale.getDefault()).contains(typed)) {
                            matches.add(term);
                        }
                    }
                } else if (showAllWhenEmpty) {
                    matches.addAll(terms);
                }
                // The list goes in values and its size in count. publishResults uses only values.
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing and refilling keeps shown as the same list object that getItemCount and
                // onBindViewHolder read.
                shown.clear();
                shown.addAll((List<String>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
