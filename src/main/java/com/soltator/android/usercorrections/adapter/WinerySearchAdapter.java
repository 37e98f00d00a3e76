/*
 * Shows wineries as tappable rows: each bind takes the winery at the position, bolds the first
 * case-insensitive match of searchText in its name, and routes a tap to the listener given at
 * construction. The owner sets items and searchText straight on the public fields. The adapter
 * never notifies itself, so after changing them the owner has to call a notify method for rows to
 * redraw.
 */
package com.soltator.android.usercorrections.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.databasemanager.vivinomodels.Winery;
import com.soltator.android.usercorrections.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The wineries found for the searched name, the searched text in bold; a tap picks the winery.
 */
public final class WinerySearchAdapter extends RecyclerView.Adapter<WinerySearchAdapter.WineryViewHolder> {

    public interface WineryClickListener {
        void onWineryClick(Winery winery);
    }

    /**
     * Starts as an immutable empty list, so getItemCount is 0 before the first results arrive; the
     * whole list is replaced rather than added to.
     */
    public List<Winery> items = Collections.emptyList();
    public String searchText;
    private final WineryClickListener listener;

    public WinerySearchAdapter(WineryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public WineryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WineryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.winery_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final WineryViewHolder holder, int position) {
        final Winery winery = items.get(position);
        // A null name is bound as an empty string, which no non-empty search text can match.
        String name = winery.getName() != null ? winery.getName() : "";
        SpannableString text = new SpannableString(name);
        if (!TextUtils.isEmpty(searchText)) {
            // Both sides are lowercased in the default locale before the search. For example, the
            // name "Domaine Leflaive" and the search "lef" give start 8, so characters 8 to 11 are
            // bolded.
            int start = name.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
            // Only the first occurrence is bolded; with no match the name is shown plain.
            if (start >= 0) {
                text.setSpan(new StyleSpan(Typeface.BOLD), start, start + searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.name.setText(text);
        // A new listener is set on every bind because a recycled row would otherwise keep the one
        // for its previous winery.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onWineryClick(winery);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class WineryViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        WineryViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does not repeat findViewById.
            name = itemView.findViewById(R.id.winery_name);
        }
    }
}
