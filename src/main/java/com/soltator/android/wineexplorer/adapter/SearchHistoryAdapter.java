/*
 * Lists past searches as rows, starting each day with a date line. Each row shows the search's
 * wine types, price range and rating, plus any style, food, grape, country and vintage filters it
 * used. Binding compares each search with the one above it to decide on the date line. The type
 * and price text is handed to WineExplorerFragment helpers, and id lists are turned into names
 * through the SearchHistoryFormatter given at construction. A tap hands the search back to
 * WineExplorerSearchStore and to the results screen.
 */
package com.soltator.android.wineexplorer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.views.TextUtils;
import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.fragments.WineExplorerFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SearchHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order. Only neighbouring rows are compared for date lines, so searches of
     * one day must sit together to share a single line.
     */
    public List<WineExplorerSearch> searches;

    /**
     * Turns stored ids and codes into display names; every filter bind except vintages calls it.
     */
    private SearchHistoryFormatter formatter;


    @Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.search_history_row, parent, false);

        return new SearchHistoryViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        SearchHistoryViewHolder viewHolder = (SearchHistoryViewHolder)holder;
        WineExplorerSearch search = searches.get(pos);

        // Date block.
        TextView monthDate = viewHolder.monthDate;
        // Hidden first so a recycled row does not keep a date line from its last search; the
        // branches below show it again where needed.
        monthDate.setVisibility(View.GONE);

        WineExplorerSearch previous = null;
        if (pos > 0) previous = searches.get(pos-1);
        // Same search as above; its date is used both for the date-line text and for the
        // comparison.
        Date current = searches.get(pos).getCreated_at();

        // previous is null only at position 0, where there is no row above to compare with.
        if(previous == null) { // First one
            monthDate.setVisibility(View.VISIBLE);
            monthDate.setText(TextUtils.getTime(current, MainApplication.userLocale, monthDate.getContext()));
        } else { // find if we are in the middle of a section
            // Days are compared as yyyy-MM-dd strings. Searches at 09:00 and 22:00 on one day
            // share a date line, while 23:59 and 00:01 on the next day get two.
            String previousCreated = DateFormat.format("yyyy-MM-dd", previous.getCreated_at()).toString();
            String currentCreated = DateFormat.format("yyyy-MM-dd", current).toString();

            if (!previousCreated.equals(currentCreated)) {
                monthDate.setVisibility(View.VISIBLE);
                monthDate.setText(TextUtils.getTime(current, MainApplication.userLocale, monthDate.getContext()));
            }
        }

        // Wine types.
        WineExplorerFragment.bindWineTypes(holder.itemView, viewHolder.wineTypes, search);

        // Price range and rating.
        WineExplorerFragment.bindPriceAndRating(viewHolder.priceRangeAndRating, search, search.getCurrency());

        bindOtherFilters(viewHolder, search);

        /*
         * Click listener.
         */
        final WineExplorerSearch clickedSearch = search;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search becomes the working search again and its results open.
                WineExplorerSearchStore.saveSearch(clickedSearch);
                WineExplorerFragment.openResults(v.getContext(), clickedSearch);
            }
        });
    }

    /**
     * Each bind method below sets its own container, and the other-filters block is shown only
     * when at least one of the five ended up visible. So all five calls must run before this
     * check.
     */
    private void bindOtherFilters(SearchHistoryViewHolder viewHolder, WineExplorerSearch search) {
        bindStyle(viewHolder.styleContainer, viewHolder.style, search);
        bindFoodPairings(viewHolder.foodPairingContainer, viewHolder.foodPairing, search);
        bindGrapes(viewHolder.grapesContainer, viewHolder.grapes, search);
        bindCountries(viewHolder.countryContainer, viewHolder.country, search);
        bindVintages(viewHolder.vintageContainer, viewHolder.vintage, search);

        if (viewHolder.styleContainer.getVisibility() == View.VISIBLE ||
                viewHolder.foodPairingContainer.getVisibility() == View.VISIBLE ||
                viewHolder.grapesContainer.getVisibility() == View.VISIBLE ||
                viewHolder.countryContainer.getVisibility() == View.VISIBLE ||
                viewHolder.vintageContainer.getVisibility() == View.VISIBLE) {
            viewHolder.otherFilters.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.otherFilters.setVisibility(View.GONE);
        }
    }

    public SearchHistoryAdapter(List<WineExplorerSearch> searches, SearchHistoryFormatter formatter) {
        this.searches = searches;
        this.formatter = formatter;
    }

    @Override
    public final int getItemCount() {
        return searches.size();
    }

    /**
     * Shows the style names of the search joined by ", ". The container is hidden first and shown
     * only for a non-empty list, so null and empty lists both leave it hidden.
     */
    private void bindStyle(View container, TextView view, WineExplorerSearch search) {
        container.setVisibility(View.GONE);
        ArrayList<Long> wineStyleIds = search.getWine_style_ids();
        if (wineStyleIds != null && !wineStyleIds.isEmpty()) {
            StringBuilder wineStylesBuilder = new StringBuilder();
            for (Long wineStyleId : wineStyleIds) {
                String styleName = formatter.formatWineStyleId(wineStyleId);
                wineStylesBuilder.append(styleName).append(", ");
            }
            String wineStylesName = wineStylesBuilder.toString();
            // Drops the trailing separator: names Red and White build "Red, White, " and show
            // "Red, White". The list is non-empty here, so there are always two characters to
            // remove.
            view.setText(wineStylesName.substring(0, wineStylesName.length() - 2));
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as bindStyle, with names from formatFoodPairingId.
     */
    private void bindFoodPairings(View foodPairingContainer, TextView view, WineExplorerSearch search) {
        foodPairingContainer.setVisibility(View.GONE);
        ArrayList<Long> foodPairingIds = search.getFood_pairing_ids();
        if (foodPairingIds != null && !foodPairingIds.isEmpty()) {
            StringBuilder foodBuilder = new StringBuilder();
            for (Long foodPairingId : foodPairingIds) {
                String foodName = formatter.formatFoodPairingId(foodPairingId);
                foodBuilder.append(foodName).append(", ");
            }
            String foodNames = foodBuilder.toString();
            view.setText(foodNames.substring(0, foodNames.length() - 2));
            foodPairingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as bindStyle, with names from formatGrapeId.
     */
    private void bindGrapes(View grapesContainer, TextView view, WineExplorerSearch search) {
        grapesContainer.setVisibility(View.GONE);
        ArrayList<Long> grapeIds = search.getGrape_ids();
        if (grapeIds != null && !grapeIds.isEmpty()) {
            StringBuilder grapesBuilder = new StringBuilder();
            for (Long grapeId : grapeIds) {
                String grapeName = formatter.formatGrapeId(grapeId);
                grapesBuilder.append(grapeName).append(", ");
            }
            String grapeNames = grapesBuilder.toString();
            view.setText(grapeNames.substring(0, grapeNames.length() - 2));
            grapesContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as bindStyle, but the list holds country codes that formatCountryCode turns
     * into names.
     */
    private void bindCountries(View countryContainer, TextView view, WineExplorerSearch search) {
        countryContainer.setVisibility(View.GONE);
        ArrayList<String> countryCodes = search.getCountry_codes();
        if (countryCodes != null && !countryCodes.isEmpty()) {
            StringBuilder countriesBuilder = new StringBuilder();
            for (String countryCode : countryCodes) {
                String countryName = formatter.formatCountryCode(countryCode);
                countriesBuilder.append(countryName).append(", ");
            }
            String countryNames = countriesBuilder.toString();
            view.setText(countryNames.substring(0, countryNames.length() - 2));
            countryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static because years need no formatter; each year is shown as its own digits, so 2010 and
     * 2012 become "2010, 2012".
     */
    private static void bindVintages(View vintageContainer, TextView view, WineExplorerSearch search) {
        vintageContainer.setVisibility(View.GONE);
        ArrayList<Integer> wineYears = search.getWine_years();
        if (wineYears != null && !wineYears.isEmpty()) {
            StringBuilder vintagesBuilder = new StringBuilder();
            for(Integer wineYear : wineYears) {
                vintagesBuilder.append(wineYear.toString()).append(", ");
            }
            String wineYearsName = vintagesBuilder.toString();
            view.setText(wineYearsName.substring(0, wineYearsName.length() - 2));
            vintageContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the row's views. Each filter has a container that is shown or hidden and a text view
     * inside it.
     */
    public static final class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        public WhitneyTextView monthDate;
        public WhitneyTextView wineTypes;
        public WhitneyTextView priceRangeAndRating;

        public View otherFilters;

        public View styleContainer;
        public WhitneyTextView style;

        public View foodPairingContainer;
        public WhitneyTextView foodPairing;

        public View grapesContainer;
        public WhitneyTextView grapes;

        public View countryContainer;
        public WhitneyTextView country;

        public View vintageContainer;
        public WhitneyTextView vintage;

        public SearchHistoryViewHolder(View v) {
            super(v);
            this.monthDate = (WhitneyTextView) v.findViewById(R.id.month_date);
            wineTypes = (WhitneyTextView) v.findViewById(R.id.wine_types);
            priceRangeAndRating = (WhitneyTextView) v.findViewById(R.id.price_range_and_rating);

            otherFilters = v.findViewById(R.id.other_filters);

            styleContainer = v.findViewById(R.id.style_container);
            style = (WhitneyTextView) v.findViewById(R.id.style);

            foodPairingContainer = v.findViewById(R.id.food_pairing_container);
            foodPairing = (WhitneyTextView) v.findViewById(R.id.food_pairing);

            grapesContainer = v.findViewById(R.id.grapes_container);
            grapes = (WhitneyTextView) v.findViewById(R.id.grapes);

            countryContainer = v.findViewById(R.id.country_container);
            country = (WhitneyTextView) v.findViewById(R.id.country);

            vintageContainer = v.findViewById(R.id.vintage_container);
            vintage = (WhitneyTextView) v.findViewById(R.id.vintage);
        }
    }

    /**
     * Supplied by the adapter's owner to map ids and country codes to names; it is called once per
     * id on every bind.
     */
    public interface SearchHistoryFormatter {
        String formatWineStyleId(Long wineStyleId);

        String formatFoodPairingId(Long foodPairingId);

        String formatCountryCode(String countryCode);

        String formatGrapeId(Long grapeId);
    }
}
