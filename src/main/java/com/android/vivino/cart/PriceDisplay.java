/*
 * Holds shared image transformations for loading pictures, and splits a formatted price into
 * currency symbol and amount across three text views. The two transformations are static
 * singletons. getTransformations lazily fills one shared list with the grey background first and
 * the rounded corners second, so images are flattened onto grey before their corners are rounded.
 * Both price binders take an amount and currency from their model and pass them to formatPrice.
 * formatPrice puts the symbol in the left or right view depending on where the formatter placed
 * it.
 */
package com.android.vivino.cart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.views.TextUtils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.views.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

public final class PriceDisplay {
    /**
     * Rounds corners by 4dp and draws a thin transparent border. getRoundedTransform returns this
     * same instance, and it is also added to the shared list.
     */
    private static Transformation roundedTransform = new RoundedTransformationBuilder()
            .cornerRadiusDp(4.0f)
            .borderWidthDp(0.65f)
            .borderColor(android.R.color.transparent)
            .build();

    private static Transformation greyBackgroundTransform = new Transformation() {
        @Override
        public final Bitmap transform(Bitmap b) {
            // RGB_565 has no alpha channel, so any transparent pixels of the source show the grey
            // fill painted underneath instead of staying see-through.
            Bitmap outputBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.RGB_565);
            outputBitmap.eraseColor(ContextCompat.getColor(MainApplication.getApplicationInstance(), R.color.light_light_grey));
            Canvas c = new Canvas(outputBitmap);
            c.drawBitmap(b, new Matrix(), null);
            // The source bitmap is recycled once it has been drawn, so callers must not touch it
            // after this transform returns the new bitmap.
            b.recycle();
            return outputBitmap;
        }

        @Override
        public final String key() {
            // Picasso uses the key as part of its cache key, so it must stay constant and differ
            // from the rounded transform's key.
            return "grey_background";
        }
    };

    /**
     * Filled on the first call to getTransformations, then returned as the same mutable list on
     * every later call.
     */
    private static final List<Transformation> transformations = new ArrayList<>();

    public static final List<Integer> knownIds =  Arrays.asList(
            7, 9, 24, 25, 26, 27, 30, 42, 45, 51, 65, 82, 94, 100, 105, 201, 323, 327, 383, 384, 385, 386, 387,
            389, 393, 394, 396, 397, 398, 399, 400, 401, 404, 405, 408, 409, 417, 420, 424, 425, 426, 427, 428, 429, 430,
            432, 433, 436, 443, 445, 447, 449, 450, 451, 452, 454, 455, 456, 460, 463, 465, 471, 475, 477, 478, 479, 480,
            483, 488, 492, 504, 509, 513, 514, 530, 533, 536, 544, 545, 548, 550, 555, 557, 575, 576, 579, 583, 593, 605, 607,
            611, 613, 619, 631, 635, 640, 642, 645, 649, 650, 661, 663, 667, 672, 673, 680, 683, 684, 685, 698, 700, 701, 702,
            707, 711, 712, 713, 716, 718, 721, 722, 729, 732, 735, 736, 737, 738, 741, 742, 745, 750, 751, 752, 755, 766, 770,
            774, 777, 783, 784, 792, 798, 812, 817, 818, 825, 827, 828, 833, 834, 837, 840, 841, 853, 855, 857, 862, 868, 870,
            889, 907, 910, 911, 924, 931, 933, 959, 983, 986, 987, 1094, 1394, 1395, 1406, 1461, 1465, 1471, 1574, 1585, 1594,
            1596, 1610, 1669, 1705, 1706, 1729, 1756, 1761, 1783, 1796, 1798, 1799, 1801, 1804, 1807, 1829, 1930, 2030, 2078,
            2081, 2149, 2340, 2341, 2353, 2381, 2399, 2402, 2585, 2683, 2734, 2753, 2860, 2916, 2998, 3003, 3009, 3072, 3106,
            3107, 3123, 3145, 3232, 3237, 3244, 3266
    );

    public static List<Transformation> getTransformations() {
        // The empty check makes the fill happen once. Order matters: if grey were applied after
        // rounding, the transparent rounded corners would be filled grey.
        if (transformations.isEmpty()) {
            transformations.add(greyBackgroundTransform);
            transformations.add(roundedTransform);
        }
        return transformations;
    }

    public static Transformation getRoundedTransform() {
        return roundedTransform;
    }

    /**
     * checkoutPrice must be non-null; its amount and currency go straight to formatPrice.
     */
    public static void bindCheckoutPrice(TextView left, TextView mid, TextView right, CheckoutPrice checkoutPrice) {
        formatPrice(left, mid, right, checkoutPrice.amount, checkoutPrice.currency);
    }

    /**
     * Uses the preferred retail price from the availability record, together with its currency.
     */
    public static void bindAvailabilityPrice(TextView left, TextView mid, TextView right, PriceAvailability priceAvailability) {
        formatPrice(left, mid, right, priceAvailability.getRetail_vc_prices_preferred(), priceAvailability.getCurrency());
    }

    /**
     * Formats the price for the user's locale, then strips both the currency code and the locale
     * symbol to get the bare amount for the middle view. For example, with "€12.50" the first
     * character is not a digit, so the left view gets "€" and the middle gets "12.50". With "12,50
     * €" the symbol goes right and the middle keeps "12,50 " with its trailing space.
     */
    private static void formatPrice(TextView left, TextView mid, TextView right, float price, Currency currency) {
        final String formatted = TextUtils.avgPriceFormatter(price, currency, MainApplication.userLocale);
        if (currency != null) {
            final String s = formatted
                    .replace(currency.getCurrencyCode(), "")
                    .replace(currency.getSymbol(MainApplication.userLocale), "");
            String symbol = currency.getSymbol(MainApplication.userLocale);
            // the symbol goes after the amount when the formatted price starts with a digit
            if (formatted.length() > 0 && Character.isDigit(formatted.charAt(0))) {
                right.setText(symbol);
            } else {
                left.setText(symbol);
            }
            mid.setText(s);
        } else {
            // With no currency nothing can be stripped, so both side views are blanked and the
            // whole formatted text goes to the middle view.
            left.setText("");
            right.setText("");
            mid.setText(formatted);
        }
    }

}
