/*
 * Builds and drives a filter panel made of a list of wine-type toggles, a two-thumb price slider
 * and a one-thumb minimum-rating slider, with text labels that follow the thumbs. The constructor
 * wires the views and listeners and reads the store's price range once. bindSearch then copies a
 * search's wine types, price bounds and rating into the widgets, and the getters read the current
 * choices back. Slider positions map to prices through sliderToPrice and back through
 * priceToSlider, and formatPrice renders them for the user's locale. Ratings live on the slider as
 * tenths, and a touch listener posts a FilterChangedEvent when a finger lifts.
 */
package com.soltator.android.wineexplorer.panel;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.WineTypeAdapter;
import com.soltator.android.wineexplorer.filter.FilterSectionAdapter;
import com.soltator.android.wineexplorer.model.WineTypeItem;
import com.soltator.android.wineexplorer.tree.FilterChangedEvent;

import de.greenrobot.event.EventBus;

import io.apptik.widget.MultiSlider;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class FilterPanel {
    private static final String TAG = FilterPanel.class.getSimpleName();
    public WineTypeAdapter wineTypeAdapter;
    private TextView priceMinView;
    private TextView priceMaxView;
    public MultiSlider priceSlider;
    private TextView ratingView;
    private TextView ratingMinView;
    public MultiSlider ratingSlider;
    public PriceRange priceRange;
    private boolean hideRating;
    private WineExplorerSearch search;
    FilterSectionAdapter.FilterSectionListener listener;
    private boolean animateWineTypes = false;

    public FilterPanel(View view, FilterSectionAdapter.FilterSectionListener listener, boolean hideRating) {
        this.listener = listener;
        this.hideRating = hideRating;

        // Read once here and shared by the slider listener, the price mapping and bindSearch; a
        // null range turns off every price label and the price binding.
        priceRange = WineExplorerSearchStore.getPriceRange();
        initWineTypes(view);

        priceMinView = view.findViewById(R.id.price_range_min_value);
        priceMaxView = view.findViewById(R.id.price_range_max_value);

        /**
         * init priceSlider
         */
        priceSlider = view.findViewById(R.id.price_range_seek_bar);

        // Only the labels change while dragging; thumb 0 is the minimum and thumb 1 the maximum,
        // and rounding to a whole number lets formatPrice strip the zero decimals.
        priceSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int thumbValue) {
                // Skipping here avoids dereferencing priceRange.currency when no range was loaded.
                if (priceRange == null) {
                    return;
                }
                /**
                 * Update Price min and price max.
                 */
                if (thumbIndex == 0) {
                    priceMinView.setText(formatPrice(Math.round(sliderToPrice(thumbValue)), priceRange.currency,
                            MainApplication.userLocale, priceRange));
                }
                if (thumbIndex == 1) {
                    priceMaxView.setText(formatPrice(Math.round(sliderToPrice(thumbValue)), priceRange.currency,
                            MainApplication.userLocale, priceRange));
                }
            }

        });

        /**
         * init ratingSlider
         */
        ratingMinView = view.findViewById(R.id.average_rating_min_value);
        ratingView = view.findViewById(R.id.average_rating_value);
        // A fixed top label, "5.0", matching the slider maximum of 50.
        ratingView.setText(formatRating(50));
        ratingSlider = view.findViewById(R.id.average_rating_seek_bar);
        // With thumb 1 hidden, only thumb 0 remains visible and it marks the minimum rating;
        // 10..50 are tenths, so 1.0 to 5.0.
        ratingSlider.getThumb(1).setInvisibleThumb(true);
        ratingSlider.setMin(10, true, true);
        ratingSlider.setMax(50, true, true);
        ratingSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int thumbValue) {
                /**
                 * UPDATE RATING TEXT
                 */
                if (thumbIndex == 0) {
                    // For example, a value of 35 shows "3.5".
                    ratingMinView.setText(formatRating(thumbValue));
                }
            }

        });
        // The hidden slider is still bound and read, so getMinRating keeps returning its value.
        if (this.hideRating) {
            view.findViewById(R.id.average_rating_container).setVisibility(View.GONE);
        }
    }

    private void initWineTypes(View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view_wine_type);
        if (animateWineTypes) {
            final Animation animSlideLeft = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_wine_types_from_right);
            recyclerView.setAnimation(animSlideLeft);
        }
        recyclerView.setNestedScrollingEnabled(false);
        ArrayList<WineTypeItem> wineTypeItems = new ArrayList<>();
        // One item for each WineType in declaration order except UNKNOWN; getSelectedWineTypes
        // later follows this same order.
        for (WineType type : WineType.values()) {
            if (WineType.UNKNOWN.equals(type)) {
                continue;
            }
            wineTypeItems.add(new WineTypeItem(type));
        }
        wineTypeAdapter = new WineTypeAdapter(wineTypeItems);
        recyclerView.setAdapter(wineTypeAdapter);
    }

    public final void setSelectedIds(List<Integer> list) {
        // The caller's list is stored, not copied, and notifyDataSetChanged redraws the rows.
        this.wineTypeAdapter.selectedTypeNumbers = list;
        this.wineTypeAdapter.notifyDataSetChanged();
    }

    // Slider position to price: linear up to half the slider, exponential above it.
    private float sliderToPrice(float sliderValue) {
        if (priceRange != null) {
            float maximumPrice = priceRange.defaults.maximum;
            float maximumSliderValue = priceRange.price_range.maximum;
            // STEPPER and BASE make BASE*STEPPER^s equal defaults.maximum at the midpoint s = M/2
            // and price_range.maximum at the top s = M, so the top position's price is the slider
            // maximum itself.
            double STEPPER = Math.pow(maximumPrice / maximumSliderValue, 1.0f / (-0.5f * maximumSliderValue));
            double BASE = maximumSliderValue / Math.pow(STEPPER, maximumSliderValue);
            // The step is (int)(M/500) but at least 1, e.g. M = 1000 gives 2 and M = 300 gives 1.
            float steps = (int) (maximumSliderValue / 500.0f);
            float step = steps < 1 ? 1 : steps;
            if (sliderValue < (0.5f * maximumSliderValue)) {
                // Maps 0..M/2 onto 0..P and rounds to a multiple of step, e.g. M = 1000, P = 100,
                // slider 250: 100*250/500 = 50, 50/2 = 25, back to 50.
                return step * Math.round(maximumPrice * sliderValue / (0.5f * maximumSliderValue) / step);
            } else {
                float result = (float) (BASE * Math.pow(STEPPER, sliderValue));
                float scaleFactor = 1000.0f;
                // Coarser rounding for higher prices: at least 1000 to the nearest 100, at least
                // 500 to 50, at least 100 to 10, at least 50 to 5, else to step; e.g. 1234 gives
                // 1200 and 730 gives 750.
                if ((int) (result / scaleFactor) > 0) {
                    return Math.round(result / 100.0f) * 100;
                }

                scaleFactor = 500.0f;
                if ((int) (result / scaleFactor) > 0) {
                    return Math.round(result / 50.0f) * 50;
                }

                scaleFactor = 100.0f;
                if ((int) (result / scaleFactor) > 0) {
                    return Math.round(result / 10.0f) * 10;
                }

                scaleFactor = 50.0f;
                if ((int) (result / scaleFactor) > 0) {
                    return Math.round(result / 5.0f) * 5;
                }

                return step * Math.round(result / step);
            }
        }
        // Without a range the raw slider position is returned as the price.
        return sliderValue;
    }

    // Inverse of sliderToPrice: price to slider position.
    private int priceToSlider(float price) {
        // Needs a non-null priceRange, which holds because bindSearch calls this only inside its
        // null check; the constants match sliderToPrice so this inverts its curve.
        float maximumPrice = priceRange.defaults.maximum;
        float maximumSliderValue = priceRange.price_range.maximum;
        double STEPPER = Math.pow(maximumPrice / maximumSliderValue, 1.0f / (-0.5f * maximumSliderValue));
        double BASE = maximumSliderValue / Math.pow(STEPPER, maximumSliderValue);
        float steps = (int) (maximumSliderValue / 500.0f);
        // Prices below the midpoint price use the inverse of the linear half, e.g. M = 1000, P =
        // 100, price 50: 1000*25/100 = 250.
        if (price < sliderToPrice(0.5f * maximumSliderValue)) {
            return Math.round(maximumSliderValue * (price * 0.5f) / maximumPrice);
        } else {
            // Solves BASE*STEPPER^s = price for s with logarithms, e.g. price P gives M/2.
            float scale = (float) (Math.log(price / BASE) / Math.log(STEPPER));
            int scaleFactor = 1000;
            // The tests divide scaleFactor by scale, so any scale in (0, 1000] takes this branch;
            // Math.round yields an int, so dividing by 100 keeps the whole part after rounding to
            // hundredths: 749.7 gives 749 and 749.996 gives 750.
            if ((int) (scaleFactor / scale) > 0) {
                return Math.round(scale * 100.0f) / 100;
            }
            scaleFactor = 500;
            if ((int) (scaleFactor / scale) > 0) {
                return Math.round(scale * 50.0f) / 50;
            }
            scaleFactor = 100;
            if ((int) (scaleFactor / scale) > 0) {
                return Math.round(scale * 10.0f) / 10;
            }
            scaleFactor = 50;
            if ((int) (scaleFactor / scale) > 0) {
                return Math.round(scale * 5.0f) / 5;
            }
            return Math.round(Math.round(scale * steps) / steps);
        }
    }

    public final void bindSearch(WineExplorerSearch search) {
        this.search = search;

        /**
         * Update wine types.
         */
        final ArrayList<WineType> wineTypes = search.getWine_types();
        // With wine types present, each item is selected exactly when listed; with null, RED and
        // WHITE are set selected and the others keep their current flag.
        for (WineTypeItem item : wineTypeAdapter.items) {
            if (wineTypes != null) {
                item.selected = wineTypes.contains(item.wineType);
            } else {
                if (!WineType.RED.equals(item.wineType) && !WineType.WHITE.equals(item.wineType)) {
                    continue;
                }
                item.selected = true;

            }
        }

        // Needed because the selected flags were changed on the items directly.
        wineTypeAdapter.notifyDataSetChanged();

        /**
         * Update prices
         */
        if (priceRange != null) {
            // These defaults fill in when the search has no bound of its own.
            final float defaultMinimum = priceRange.defaults.minimum;
            final float defaultMaximum = priceRange.defaults.maximum;

            float authenticMin = search.getPrice_range_minimum() != null ? search.getPrice_range_minimum()
                    : defaultMinimum;
            float authenticMax = search.getPrice_range_maximum() != null ? search.getPrice_range_maximum()
                    : defaultMaximum;

            // Update slider
            priceSlider.setMin((int) priceRange.price_range.minimum, true, true);
            priceSlider.setMax((int) priceRange.price_range.maximum, true, true);
            priceSlider.getThumb(0).setValue(priceToSlider(authenticMin));
            priceSlider.getThumb(1).setValue(priceToSlider(authenticMax));

            // The labels read the thumbs back through sliderToPrice, so they show the rounded
            // price at the chosen position rather than the stored search value.
            priceMinView.setText(formatPrice(Math.round(getMinPrice()), priceRange.currency,
                    MainApplication.userLocale, priceRange));
            priceMaxView.setText(formatPrice(Math.round(getMaxPrice()), priceRange.currency,
                    MainApplication.userLocale, priceRange));

        }

        /**
         * Update ratings.
         */

        int ratings = 10;
        // The rating becomes tenths, e.g. 3.5 becomes 35; with none, 10 (1.0, the slider minimum)
        // is used.
        if (search.getAverage_rating() != null) {
            ratings = Math.round(search.getAverage_rating() * 10);
        }
        ratingSlider.getThumb(0).setValue(ratings);
        ratingMinView.setText(formatRating(ratings));
    }

    public final ArrayList<WineType> getSelectedWineTypes() {
        ArrayList<WineType> arrayList = new ArrayList<WineType>();
        for (WineTypeItem item : wineTypeAdapter.items) {
            if (item.selected) {
                arrayList.add(item.wineType);
            }
        }
        return arrayList;
    }

    public final float getMinPrice() {
        // Uses the same mapping as the labels, so the returned price matches what is shown.
        return sliderToPrice(priceSlider.getThumb(0).getValue());
    }

    public final float getMaxPrice() {
        return sliderToPrice(priceSlider.getThumb(1).getValue());
    }

    public final float getMinRating() {
        // Tenths back to a rating, e.g. 35 becomes 3.5.
        return ratingSlider.getThumb(0).getValue() / 10.0f;
    }

    private static String formatRating(int ratings) {
        // Splits tenths into whole and decimal digits: 35 gives "3.5" and 50 gives "5.0".
        return (ratings / 10) + "." + (ratings % 10);
    }

    public static String formatPrice(final double price, final Currency currency,
            Locale locale, final PriceRange priceRange) {
        // Written as a negated >= so that NaN, like negative prices, gives an empty string.
        if (!(price >= 0)) {
            return "";
        }
        // A non-null currency replaces the locale's own currency symbol and code.
        NumberFormat numberFormatter = NumberFormat.getCurrencyInstance(locale);
        if (currency != null) {
            numberFormatter.setCurrency(currency);
        }
        char decimalSeparator = ((DecimalFormat) numberFormatter).getDecimalFormatSymbols()
                .getDecimalSeparator();
        String priceString = numberFormatter.format(price);
        // Only an exact match with price_range.maximum, the top slider price, gets "+", e.g. in US
        // English with dollars and a maximum of 1000, "$1,000.00" becomes "$1,000+" while 25
        // becomes "$25"; "$25.50" is left as is.
        if (priceRange != null && price == priceRange.price_range.maximum) {
            priceString = priceString.replace(decimalSeparator + "00", "+");
        } else {
            priceString = priceString.replace(decimalSeparator + "00", "");
        }
        return priceString;
    }

    /**
     * Lets the slider handle the touch and, when the finger is lifted, tells that the panel's
     * filters changed.
     */
    public static final class OnSeekbarTouchListener implements View.OnTouchListener {
        private final FilterPanel panel;

        public OnSeekbarTouchListener(FilterPanel panel) {
            this.panel = panel;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // getActionMasked drops the pointer-index bits, and posting only on ACTION_UP sends
            // one event per lift instead of one per drag step.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                EventBus.getDefault().post(new FilterChangedEvent());
            }
            return false;
        }
    }
}
