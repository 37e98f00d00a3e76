/*
 * Runs a single-row market band as a step-by-step wine finder. The user picks a color, then two
 * taste characteristics, then a price range, and then sees a list of wines. load decides through
 * BandCallback whether the band appears. bindViewHolder picks the ViewFlipper page from the first
 * unanswered choice in the shared MarketGuideSelections, which each option adapter updates, saves
 * to preferences as JSON and follows with a rebind. The final step calls explore, saves the
 * vintages on a worker thread, fetches prices and fills guideAdapter on the UI thread; a bind
 * counter and the selections' identity make late responses get dropped.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.databasemanager.othermodels.Color;
import com.android.vivino.databasemanager.othermodels.Country;
import com.android.vivino.databasemanager.othermodels.MarketGuideSelections;
import com.android.vivino.databasemanager.othermodels.TasteCharacteristic;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.retrofit.SoltatorGoRestInterface;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.experiments.Experiment;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.BandVintageAdapter;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MarketGuideAdapter extends BaseBand {

    /**
     * Built on first use from an unordered pair of white-wine taste characteristics to a fixed
     * list of wine ids sent to explore. It is static, so it is built once and shared by every
     * instance.
     */
    private static Map<Pair<TasteCharacteristic, TasteCharacteristic>, List<Long>> tasteWineIds;
    /**
     * The red-wine counterpart of tasteWineIds. It is built the same way and searched only when
     * the selected color is RED.
     */
    private static Map<Pair<TasteCharacteristic, TasteCharacteristic>, List<Long>> redTasteWineIds;

    /**
     * Holds the wizard state; which page shows depends on which parts are still null or short.
     * Resets assign a new object instead of clearing this one, and isCurrentRequest relies on that
     * because it compares references.
     */
    MarketGuideSelections selections;
    /**
     * Set in load from the country code and used for every price label; it stays null if the code
     * has no known currency.
     */
    Currency currency;
    /**
     * Holds the steps already reported with MARKET_SHOW_BAND. load and both reset buttons clear
     * it, so each step is logged once per pass through the wizard.
     */
    Set<Integer> shownSteps = new HashSet<>();
    private Country country;
    /**
     * Sent to explore with each request; for "us" load requires it to be one of Country.US.states.
     */
    private String stateCode;
    /**
     * The most recently bound holder, kept so styleOption can refresh the taste header after a tap
     * that does not trigger a rebind.
     */
    private MarketGuideAdapter.GuideViewHolder currentHolder;
    /**
     * Goes up by one on each bind; network callbacks compare the value they captured against it
     * and give up if a newer bind has happened.
     */
    private int bindGeneration;
    /**
     * Supplies strings, colors, the inflater and runOnUiThread to this class and to every inner
     * adapter.
     */
    final Activity activity;
    /**
     * Created once and reused across binds; each successful result replaces its contents.
     */
    protected final BandVintageAdapter guideAdapter;

    @Override
    public final RecyclerView.ViewHolder newViewHolder(final ViewGroup parent) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_guide, parent, false);
        return new GuideViewHolder(v);
    }

    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final GuideViewHolder holder = (GuideViewHolder) viewHolder;
        currentHolder = holder;
        // The pre-increment makes the captured value equal to the new bindGeneration, so callbacks
        // from any earlier bind now hold a smaller number and are ignored.
        final int generation = ++bindGeneration;

        // Starts the wizard over by clearing the step log, replacing selections with a fresh
        // object, saving it and rebinding, which brings back the color picker. The new object also
        // makes any request in flight stale.
        holder.changeSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Serializable[] params = {"Band type", "Guide",
                        "Step", 6, "Action", "Change selection", "Position of the band", getBandPosition(0)};
                MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, params);
                shownSteps.clear();
                MarketGuideAdapter.this.selections = new MarketGuideSelections();
                saveSelections(MarketGuideAdapter.this.selections);
                notifyBinderDataSetChanged();
            }
        });

        // Does the same reset as the change-selection button; only the step number in the
        // analytics event differs (5 instead of 6).
        holder.changeFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Serializable[] params = {"Band type", "Guide",
                        "Step", 5, "Action", "Change selection", "Position of the band", getBandPosition(0)};
                MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, params);
                shownSteps.clear();
                MarketGuideAdapter.this.selections = new MarketGuideSelections();
                saveSelections(MarketGuideAdapter.this.selections);
                notifyBinderDataSetChanged();
            }
        });

        // Each bind starts on the wizard pages; the wine list is shown only after prices load for
        // a fresh request.
        holder.flipper.setVisibility(View.VISIBLE);
        holder.winesContainer.setVisibility(View.GONE);

        // The first missing piece decides the page. For example, color RED with one taste chosen
        // fails the color check, passes the size check (1 < 2) and shows the taste picker.
        if (selections.selectedColor == null) {
            holder.showChild(R.id.color_picker_container);
            holder.colorPicker.setAdapter(new ColorAdapter());

        } else if (selections.selectedTasteCharacteristics.size() < 2) {
            // Sets the header text from how many tastes are already picked, because the picker can
            // open with one already chosen.
            updateHeader(holder.tasteHeaderText);
            holder.showChild(R.id.taste_picker_container);
            // The options come from the selected color, so each color can offer its own set of
            // characteristics.
            holder.tasteCharacteristicsPicker.setAdapter(new TasteCharacteristicAdapter(selections.selectedColor.tasteCharacteristics));

        } else if (selections.selectedPriceRange == null) {
            holder.showChild(R.id.price_range_picker_container);
            // Uses the ranges of the country set in load, so that country must be set before this
            // page can bind.
            holder.priceRangePicker.setAdapter(new PriceRangeAdapter(country.priceRange));

        } else {
            holder.showChild(R.id.find_the_best_wines_container);

            // Fills the count text with the country's number of wines and number of merchants
            // while the request runs.
            holder.findWinesText.setText(holder.itemView.getContext().getString(R.string.finding_the_best_out_of_x_wines_from_y_merchants, country.numberOfWines, country.numberOfMerchants));

            final SoltatorGoRestInterface api = ApiClient.getInstance().soltatorGoApi;

            // Captures the selections object at request time; the callbacks compare this reference
            // with the field to spot a reset.
            final MarketGuideSelections requestSelections = selections;
            final Color selectedColor = selections.selectedColor;
            final List<TasteCharacteristic> selectedTasteCharacteristics = selections.selectedTasteCharacteristics;

            // Stays null when no curated list matches, for example for a color other than white or
            // red; explore then gets null for the ids.
            List<Long> wineIds = null;

            // Built only the first time any bind reaches the final step; later binds reuse the
            // static map.
            if (tasteWineIds == null) {
                tasteWineIds = new HashMap<>();
                tasteWineIds.put(new Pair<>(TasteCharacteristic.CRISP, TasteCharacteristic.AROMATIC), Arrays.asList(1l, 202l, 93l, 88l, 187l, 182l, 235l, 201l, 187l, 87l, 126l, 198l, 127l, 271l, 203l));
                tasteWineIds.put(new Pair<>(TasteCharacteristic.CRISP, TasteCharacteristic.FLORAL), Arrays.asList(141l, 140l, 244l, 237l, 202l, 149l, 147l, 151l, 270l, 238l, 271l, 131l));
                tasteWineIds.put(new Pair<>(TasteCharacteristic.CRISP, TasteCharacteristic.FRUITY), Arrays.asList(1l, 143l, 202l, 235l, 251l, 49l));
                tasteWineIds.put(new Pair<>(TasteCharacteristic.CRISP, TasteCharacteristic.MINERAL), Arrays.asList(49l, 93l, 238l, 729l, 235l));
                tasteWineIds.put(new Pair<>(TasteCharacteristic.AROMATIC, TasteCharacteristic.FLORAL), Arrays.asList(83l, 149l, 21l, 272l, 89l, 86l, 85l, 191l, 257l));
                tasteWineIds.put(new Pair<>(TasteCharacteristic.AROMATIC, TasteCharacteristic.FRUITY), Arrays.asList(127l, 191l, 135l, 214l));
                tasteWineIds.put(new Pair<>(TasteCharacteristic.AROMATIC, TasteCharacteristic.MINERAL), Arrays.asList(143l, 151l, 189l, 272l, 49l));
                tasteWineIds.put(new Pair<>(TasteCharacteristic.FLORAL, TasteCharacteristic.FRUITY), Arrays.asList(67l, 237l, 242l, 151l, 191l, 237l, 131l, 214l));
                tasteWineIds.put(new Pair<>(TasteCharacteristic.FLORAL, TasteCharacteristic.MINERAL), Arrays.asList(139l, 251l, 258l, 49l, 235l));
                tasteWineIds.put(new Pair<>(TasteCharacteristic.FRUITY, TasteCharacteristic.MINERAL), Arrays.asList(24l, 82l, 186l, 188l, 281l));
            }

            if (redTasteWineIds == null) {
                redTasteWineIds = new HashMap<>();
                redTasteWineIds.put(new Pair<>(TasteCharacteristic.BOLD, TasteCharacteristic.FRUITY), Arrays.asList(92l, 208l, 3l, 32l, 247l));
                redTasteWineIds.put(new Pair<>(TasteCharacteristic.BOLD, TasteCharacteristic.PERFUMED), Arrays.asList(171l, 212l, 45l, 230l, 7l));
                redTasteWineIds.put(new Pair<>(TasteCharacteristic.BOLD, TasteCharacteristic.SPICY), Arrays.asList(226l, 190l, 121l, 180l, 70l));
                redTasteWineIds.put(new Pair<>(TasteCharacteristic.BOLD, TasteCharacteristic.EARTHY), Arrays.asList(169l, 26l, 233l, 180l, 7l));
                redTasteWineIds.put(new Pair<>(TasteCharacteristic.FRUITY, TasteCharacteristic.PERFUMED), Arrays.asList(162l, 163l, 105l, 160l, 8l, 171l, 123l, 255l));
                redTasteWineIds.put(new Pair<>(TasteCharacteristic.FRUITY, TasteCharacteristic.SPICY), Arrays.asList(98l, 236l, 255l, 226l, 225l));
                redTasteWineIds.put(new Pair<>(TasteCharacteristic.FRUITY, TasteCharacteristic.EARTHY), Arrays.asList(68l, 161l, 6l, 22l, 303l));
                redTasteWineIds.put(new Pair<>(TasteCharacteristic.PERFUMED, TasteCharacteristic.SPICY), Arrays.asList(91l, 137l, 224l, 70l, 23l));
                redTasteWineIds.put(new Pair<>(TasteCharacteristic.PERFUMED, TasteCharacteristic.EARTHY), Arrays.asList(254l, 234l, 8l, 128l, 23l, 5l, 273l));
                redTasteWineIds.put(new Pair<>(TasteCharacteristic.SPICY, TasteCharacteristic.EARTHY), Arrays.asList(7l, 14l, 9l, 190l, 134l));
            }

            // a key matches the two selected characteristics in either order
            if (selectedTasteCharacteristics.size() == 2 && Color.WHITE.equals(selectedColor)) {
                // A linear scan is needed because each key is stored in one fixed order while the
                // user may pick in either order. For example, a selection of [FRUITY, CRISP] fails
                // the first clause for key (CRISP, FRUITY) but matches through the second clause.
                for (Pair not_normalized_tastes : tasteWineIds.keySet()) {
                    if (((TasteCharacteristic) not_normalized_tastes.first).equals(selectedTasteCharacteristics.get(0)) && ((TasteCharacteristic) not_normalized_tastes.second).equals(selectedTasteCharacteristics.get(1)) ||
                            ((TasteCharacteristic) not_normalized_tastes.first).equals(selectedTasteCharacteristics.get(1)) && ((TasteCharacteristic) not_normalized_tastes.second).equals(selectedTasteCharacteristics.get(0))) {
                        // Stops at the first matching key; no two keys hold the same unordered
                        // pair, so no later key could match.
                        wineIds = tasteWineIds.get(not_normalized_tastes);
                        break;
                    }
                }
            } else if (selectedTasteCharacteristics.size() == 2 && Color.RED.equals(selectedColor)) {
                // Same scan over the red table; for example, picking EARTHY and then BOLD matches
                // key (BOLD, EARTHY) through the reversed clause.
                for (Pair not_normalized_tastes : redTasteWineIds.keySet()) {
                    if (((TasteCharacteristic) not_normalized_tastes.first).equals(selectedTasteCharacteristics.get(0)) && ((TasteCharacteristic) not_normalized_tastes.second).equals(selectedTasteCharacteristics.get(1)) ||
                            ((TasteCharacteristic) not_normalized_tastes.first).equals(selectedTasteCharacteristics.get(1)) && ((TasteCharacteristic) not_normalized_tastes.second).equals(selectedTasteCharacteristics.get(0))) {
                        wineIds = redTasteWineIds.get(not_normalized_tastes);
                        break;
                    }
                }
            }

            // Requests wines of the selected color's wine type in a one-element list, with the
            // chosen price range bounds cast to float and the state code from load.
            api.explore(0, 50, wineIds, Arrays.asList(selections.selectedColor.wineType.number()), null, null,
                    null, null, null, null, (float) selections.selectedPriceRange.first, (float) selections.selectedPriceRange.second, true, null, stateCode).enqueue(new retrofit2.Callback<ExploreResult>() {
				@Override
				public void onResponse(retrofit2.Call<ExploreResult> call_, retrofit2.Response<ExploreResult> result_) {
					// Drops the response if the row was rebound or the wizard reset while the
					// request was in flight.
					if (!isCurrentRequest(generation, requestSelections)) {
						return;
					}
					// An unsuccessful HTTP status, a null body or an empty vintage list all lead
					// to the fallback page in the else branches below.
					if (result_.raw().isSuccessful()) {
						final ExploreResult result = result_.body();
						if (result != null && result.vintages != null && !result.vintages.isEmpty()) {
                            // Runs the save and the price request off the main thread; the UI work
                            // is posted back through runOnUiThread.
                            new Thread(new Runnable() {
								@Override
								public void run() {
						                        final List<Vintage> vintages = new ArrayList<>();
									// saveVintages turns the response into stored Vintage objects,
									// and their ids feed the price lookup below.
									vintages.addAll(VintageHelper.saveVintages(result.vintages));

									List<Long> vintageIds = new ArrayList<>();
						                        for (Vintage item : vintages) {
                                vintageIds.add(item.getId());
                            }

                            // The price map passed to the callback is not read here; its arrival
                            // only signals that the list can be shown.
                            PriceAvailabilityManager.fetchPriceAvailabilityAsync(vintageIds, new PriceAvailabilityManager.PriceCallback() {
                                @Override
                                public void onPricesLoaded(Map<Long, PriceAvailabilityBackend> results) {
                                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                            // Checks again for staleness, because the save and
                                                            // the price fetch can outlast a rebind or a reset.
                                                            if (!isCurrentRequest(generation, requestSelections)) {
                                                                return;
                                                            }
                                                            // Any exception while filling the results is
                                                            // swallowed, leaving the views in whatever state
                                                            // they had reached.
                                                            try {
                                                                holder.flipper.setVisibility(View.GONE);
                                                                // Shows the list at alpha 0 first and then fades it
                                                                // to 1 over 400 ms, so it does not flash in at full
                                                                // opacity.
                                                                holder.winesContainer.setAlpha(0f);
                                                                holder.winesContainer.setVisibility(View.VISIBLE);
                                                                holder.winesContainer.animate().alpha(1f).setDuration(400).start();
                                                                // Step 5 marks the results being shown; logStepShown
                                                                // keeps repeat binds from reporting it twice.
                                                                logStepShown(5);

                                    String priceRangeString;
                                    // A lower bound of 0 means "below" wording with only the upper
                                    // bound. For example, (0, 20) reads as below 20, while (20,
                                    // 40) reads as between 20 and 40.
                                    if (selections.selectedPriceRange.first == 0) {
                                        priceRangeString = activity.getString(R.string.your_selection_below_price_range, com.android.vivino.views.TextUtils.avgPriceFormatter(selections.selectedPriceRange.second, currency, MainApplication.appLocale));
                                    } else {
                                        priceRangeString = activity.getString(R.string.between_p1_and_p2,
                                                com.android.vivino.views.TextUtils.avgPriceFormatter(selections.selectedPriceRange.first, currency, MainApplication.appLocale),
                                                com.android.vivino.views.TextUtils.avgPriceFormatter(selections.selectedPriceRange.second, currency, MainApplication.appLocale));
                                    }

                                    // Builds the subtitle from the first taste, the second taste
                                    // in lower case, the color's plural name and the price text.
                                    // Two tastes are present because this page is reached only
                                    // with two selected.
                                    holder.subtitleText.setText(activity.getString(R.string.tc1_and_tc2_color_price_range,
                                            activity.getString(selections.selectedTasteCharacteristics.get(0).resourceId),
                                            activity.getString(selections.selectedTasteCharacteristics.get(1).resourceId).toLowerCase(Locale.getDefault()),
                                            activity.getString(selections.selectedColor.resourceIdPlural),
                                            priceRangeString));
                                    // Clears the adapter first so the previous result set does not
                                    // stay in the list. The adapter is set again each time because
                                    // the holder may differ from the last bind.
                                    guideAdapter.clear();
                                    guideAdapter.addVintages(vintages);
                                    holder.winesList.setAdapter(guideAdapter);
                                    guideAdapter.notifyDataSetChanged();
                                                                // Loads friends' reviews into the same adapter for
                                                                // the vintages just added.
                                                                BaseBand.loadFriendsReviews(MarketGuideAdapter.this.guideAdapter, vintages);
                                                            } catch (Exception ignored) {
                                                            }
                                        }
                                    });
                                }
                            });
                        }
						            }).start();
                } else {
                    // Step 6 is the try-something-else page, shown here when the call succeeded
                    // but returned no vintages.
                    logStepShown(6);
                    holder.showChild(R.id.try_something_else_container);
                    holder.flipper.setVisibility(View.VISIBLE);
                    holder.winesContainer.setVisibility(View.GONE);
                }
            } else {
                // Non-successful HTTP status: shows the same fallback page as for an empty result.
                logStepShown(6);
                holder.showChild(R.id.try_something_else_container);
                holder.flipper.setVisibility(View.VISIBLE);
                holder.winesContainer.setVisibility(View.GONE);
            }
        }

			// Network or conversion failure: shows the same fallback page, after the same
			// staleness check.
			@Override
			public void onFailure(retrofit2.Call<ExploreResult> call_, Throwable t) {
				if (!isCurrentRequest(generation, requestSelections)) {
					return;
				}
				logStepShown(6);
				holder.showChild(R.id.try_something_else_container);
				holder.flipper.setVisibility(View.VISIBLE);
				holder.winesContainer.setVisibility(View.GONE);
			}
		});
        }
    }

    /**
     * Creates the results adapter once, tagged "Guide" with the market screen source;
     * fragmentManager is only handed on to it.
     */
    public MarketGuideAdapter(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter multipleViewTypeAdapter, Activity activity, FragmentManager fragmentManager) {
        super(multipleViewTypeAdapter);
        this.activity = activity;
        guideAdapter = new BandVintageAdapter(activity, "Guide", AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, ScreenSource.MARKET, fragmentManager);
        guideAdapter.bandType = "Guide";
    }

    @Override
    public final int getRowCount() {
        // The whole wizard lives in one row, so the count is always 1.
        return 1;
    }

    @Override
    public final void load(BandCallback callback) {
        country = null;
        currency = null;
        stateCode = null;
        shownSteps.clear();

        // Restores the saved choices, so the wizard reopens at the step the user last reached.
        selections = loadSelections();

        if (MainApplication.getApplicationInstance().getExperimentValue(Experiment.MARKET_GUIDE, 0) == 1) {
            String countryCode = ApiClient.getInstance().getPreferences().getString("pref_key_country", null);
            stateCode = Address.getStateCode(ApiClient.getInstance().getPreferences().getString("pref_key_state", null), this.activity);

            try {
                // A null country code throws here and is caught, leaving country null. An unknown
                // code makes valueOf throw, and Currency.getInstance throws for a country with no
                // currency; any of these ends in onNotLoaded.
                country = Country.valueOf(countryCode.toUpperCase(Locale.getDefault()));
                currency = Currency.getInstance(new java.util.Locale("", countryCode));
            } catch (Exception ignored) {
            }

            // Only "us" needs a state, and the comparison is case-sensitive on the raw preference
            // value. For example, "us" with a state code outside Country.US.states gives
            // onNotLoaded, while "fr" needs none.
            if (country != null && currency != null && !TextUtils.isEmpty(countryCode) && (!"us".equals(countryCode) || Country.US.states.contains(stateCode))) {
                callback.onLoaded();
            } else {
                callback.onNotLoaded();
            }
        } else {
            callback.onNotLoaded();
        }
    }

    /**
     * Sends MARKET_SHOW_BAND once per step until shownSteps is cleared; the pickers' constructors
     * call it on every bind, so this check keeps the event from repeating.
     */
    private void logStepShown(int step) {
        if (!shownSteps.contains(step)) {
            shownSteps.add(step);
            Serializable[] params = {"Band type", "Guide",
                    "Step", step, "Position of the band", getBandPosition(0)};
            MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND.code, params);
        }
    }

    /**
     * Caches the row's views. The flipper slides pages out to the left and in from the right
     * whenever showChild changes the page.
     */
    public static final class GuideViewHolder extends RecyclerView.ViewHolder {
        ViewFlipper flipper;
        View winesContainer;
        View changeSelectionButton;
        View changeFilterButton;
        TextView findWinesText;
        TextView title;
        TextView subtitleText;
        TextView tasteHeaderText;
        RecyclerView colorPicker;
        RecyclerView tasteCharacteristicsPicker;
        RecyclerView priceRangePicker;
        RecyclerView winesList;

        public GuideViewHolder(View itemView) {
            super(itemView);
            flipper = (ViewFlipper) itemView.findViewById(R.id.view_flipper);
            flipper.setOutAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.slide_out_left));
            flipper.setInAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.slide_in_right));
            winesContainer = itemView.findViewById(R.id.wines_container);
            changeSelectionButton = itemView.findViewById(R.id.change_selection);
            changeFilterButton = itemView.findViewById(R.id.change_filter_selection);
            findWinesText = (TextView) itemView.findViewById(R.id.find_the_best_wines);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
            tasteHeaderText = (TextView) itemView.findViewById(R.id.taste_characteristic_header);
            colorPicker = (RecyclerView) itemView.findViewById(R.id.recycler_view_color_picker);
            tasteCharacteristicsPicker = (RecyclerView) itemView.findViewById(R.id.recycler_view_taste_characteristics_picker);
            priceRangePicker = (RecyclerView) itemView.findViewById(R.id.recycler_view_price_range_picker);
            winesList = (RecyclerView) itemView.findViewById(R.id.wines);
        }

        /**
         * Finds the page by id and then its index; the id must belong to a direct child of the
         * flipper for indexOfChild to find it.
         */
        final void showChild(@IdRes int childId) {
            flipper.setDisplayedChild(flipper.indexOfChild(flipper.findViewById(childId)));
        }
    }

    /**
     * Lists the country's price ranges as raw pairs of ints, where a first value of 0 means only
     * an upper bound.
     */
    final class PriceRangeAdapter extends BaseOptionAdapter {

        private List<Pair> priceRanges;

        @Override
        public final int getItemCount() {
            return priceRanges.size();
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            final OptionViewHolder holder = (OptionViewHolder) viewHolder;

            final Pair pair = priceRanges.get(position);
            // Casts the raw pair's values to int, so the country's ranges must hold Integer
            // values.
            if ((int) pair.first == 0) {
                holder.titleView.setText(activity.getString(R.string.below_price_range, com.android.vivino.views.TextUtils.avgPriceFormatter((int) pair.second, currency, MainApplication.appLocale)));
            } else {
                holder.titleView.setText(activity.getString(R.string.price_between, com.android.vivino.views.TextUtils.avgPriceFormatter((int) pair.first, currency, MainApplication.appLocale), com.android.vivino.views.TextUtils.avgPriceFormatter((int) pair.second, currency, MainApplication.appLocale)));
            }

            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Serializable[] params = {"Band type", "Guide",
                            "Step", 3, "Action", "Option Chosen", "Option", Integer.toString(holder.getAdapterPosition()), "Position of the band", getBandPosition(0)};
                    MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, params);
                    // Stores the tapped pair itself. The rebind then finds a non-null range and
                    // moves to the final step, which reads these same pair values as the request
                    // bounds.
                    selections.selectedPriceRange = pair;
                    saveSelections(selections);
                    // Restyles right away for instant feedback before the rebind replaces the
                    // page.
                    styleOption(holder, pair.equals(selections.selectedPriceRange));
                    notifyBinderDataSetChanged();
                }
            });

            styleOption(holder, pair.equals(selections.selectedPriceRange));
        }

        /**
         * Logs step 3 on each construction; logStepShown lets through only the first.
         */
        PriceRangeAdapter(List<Pair> list) {
            logStepShown(3);
            this.priceRanges = list;
        }
    }

    /**
     * Lets the user toggle taste characteristics, with two picks moving the wizard on to the price
     * step.
     */
    final class TasteCharacteristicAdapter extends BaseOptionAdapter {

        private List<TasteCharacteristic> characteristics;

        @Override
        public final int getItemCount() {
            return characteristics.size();
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            final OptionViewHolder holder = (OptionViewHolder) viewHolder;

            final TasteCharacteristic characteristic = characteristics.get(position);
            holder.titleView.setText(characteristic.resourceId);

            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Tapping an unselected option adds it; tapping a selected one removes it. For
                    // example, CRISP alone changes only the header, while adding FRUITY brings the
                    // size to 2 and rebinds to the price picker.
                    if (!selections.selectedTasteCharacteristics.contains(characteristic)) {
                        Serializable[] params = {"Band type", "Guide",
                                "Step", 2, "Action", "Option Chosen", "Option", characteristic.name(), "Position of the band", getBandPosition(0)};
                        MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, params);
                        selections.selectedTasteCharacteristics.add(characteristic);
                        saveSelections(selections);

                        // A rebind happens only once two are chosen, so the first pick stays on
                        // this page with the header updated through styleOption.
                        if (selections.selectedTasteCharacteristics.size() >= 2) {
                            notifyBinderDataSetChanged();
                        }
                    } else {
                        // A removal only saves and restyles with no rebind, so the picker stays
                        // open for another choice.
                        selections.selectedTasteCharacteristics.remove(characteristic);
                        saveSelections(selections);
                    }

                    // Restyles the option; styleOption also refreshes the header to match the new
                    // count.
                    styleOption(holder, selections.selectedTasteCharacteristics.contains(characteristic));
                }
            });

            styleOption(holder, selections.selectedTasteCharacteristics.contains(characteristic));
        }

        TasteCharacteristicAdapter(List<TasteCharacteristic> list) {
            logStepShown(2);
            this.characteristics = list;
        }
    }

    /**
     * Offers every Color constant, in declaration order, as step 1.
     */
    final class ColorAdapter extends BaseOptionAdapter {

        private Color[] colors = Color.values();

        @Override
        public final int getItemCount() {
            return colors.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final OptionViewHolder holder = (OptionViewHolder) viewHolder;

            final Color color = colors[position];
            holder.titleView.setText(color.resourceId);
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Serializable[] params = {"Band type", "Guide",
                            "Step", 1, "Action", "Option Chosen", "Option", color.name(), "Position of the band", getBandPosition(0)};
                    MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, params);
                    // Setting the color and rebinding moves the wizard to the taste page for that
                    // color.
                    selections.selectedColor = color;
                    saveSelections(selections);
                    styleOption(holder, color.equals(selections.selectedColor));
                    notifyBinderDataSetChanged();
                }
            });

            styleOption(holder, color.equals(selections.selectedColor));
        }

        ColorAdapter() {
            logStepShown(1);
        }
    }

    /**
     * Shares the item layout and option styling among the three pickers. It is an inner class so
     * it can reach activity and currentHolder.
     */
    abstract class BaseOptionAdapter extends RecyclerView.Adapter {

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new OptionViewHolder(LayoutInflater.from(activity).inflate(R.layout.market_guide_item, viewGroup, false));
        }

        public final class OptionViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public OptionViewHolder(View v) {
                super(v);
                titleView = (TextView) v.findViewById(R.id.title);
            }
        }

        /**
         * Besides coloring the option, every call refreshes the taste header on the current
         * holder, which is how the header follows taps that do not rebind.
         */
        final void styleOption(OptionViewHolder holder, boolean is_selected) {
            if (is_selected) {
                holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.market_gradient_end_color));
                holder.titleView.setBackgroundResource(R.drawable.market_guide_item_selected_background);
            } else {
                holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
                holder.titleView.setBackgroundResource(R.drawable.market_guide_item_background);
            }

            if (currentHolder != null) {
                updateHeader(currentHolder.tasteHeaderText);
            }
        }
    }

    /**
     * Shows the "one more" text once at least one taste is chosen, and the "pick two" text when
     * none is.
     */
    private void updateHeader(TextView view) {
        if (selections.selectedTasteCharacteristics.size() > 0) {
            view.setText(R.string.that_is_one_pick_one_more);
        } else {
            view.setText(R.string.great_now_pick_two_taste_characteristics_you_like);
        }
    }

    /**
     * A request counts only if no bind has happened since it started, the selections object is the
     * same one, and a price range is still set. For example, a reset during a request assigns a
     * new object, so the reference check fails and the response is ignored.
     */
    private boolean isCurrentRequest(int generation, MarketGuideSelections requested) {
        return generation == bindGeneration && requested == selections && selections.selectedPriceRange != null;
    }

    private static String TAG = MarketGuideAdapter.class.getSimpleName();
    /**
     * The preference key under which the whole selections object is stored as JSON.
     */
    private static final String PREF_KEY_MARKET_GUIDE_SELECTIONS = "PREF_KEY_MARKET_GUIDE_SELECTIONS";

    /**
     * Returns the saved selections, or a fresh object when none is stored or the stored value is
     * null. Any exception or Error while reading or parsing also clears the stored value, so the
     * next load starts from an empty state.
     */
    private static MarketGuideSelections loadSelections() {
        try {
            if (ApiClient.getInstance().getPreferences().contains(PREF_KEY_MARKET_GUIDE_SELECTIONS)) {
                String json = ApiClient.getInstance().getPreferences().getString(PREF_KEY_MARKET_GUIDE_SELECTIONS, null);
                if (json != null) {
                    return new Gson().fromJson(json, MarketGuideSelections.class);
                }
            }
        } catch (Exception | Error ignored) {
            clearSelections();
        }

        return new MarketGuideSelections();
    }

    /**
     * Writes the whole selections object as JSON with apply, which returns before the value
     * reaches disk; a failure clears the key instead.
     */
    private static void saveSelections(MarketGuideSelections selections) {
        try {
            ApiClient.getInstance().getPreferences().edit().putString(PREF_KEY_MARKET_GUIDE_SELECTIONS, new Gson().toJson(selections, MarketGuideSelections.class)).apply();
        } catch (Exception | Error ignored) {
            clearSelections();
        }
    }

    /**
     * Removes the stored selections so the next load starts at the color step; it is public and
     * static, so it can be called without an instance.
     */
    public static void clearSelections() {
        ApiClient.getInstance().getPreferences().edit().remove(PREF_KEY_MARKET_GUIDE_SELECTIONS).apply();
    }
}
