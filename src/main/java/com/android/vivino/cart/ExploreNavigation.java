/*
 * Builds the intents that open the explore results screen and the vintage details screen. Each
 * target activity is named by a class name string, not a class reference. buildExploreIntent turns
 * a set of optional filters into extras and adds a key only when its argument carries a value.
 * launchVintageDetails starts the details screen right away. It uses a shared-element scene
 * transition on the wine image when the platform and arguments allow it, and a plain start
 * otherwise.
 */
package com.android.vivino.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.othermodels.WineType;

import java.util.ArrayList;
import java.util.List;

public class ExploreNavigation {
    private static final String TAG = ExploreNavigation.class.getSimpleName();

    public enum FilterType {
        TYPES,
        STYLES,
        COUNTRIES,
        GRAPES,
        FOODS,
        REGIONS
    }

    /**
     * Every argument may be null. A null or empty list, or a null number, leaves its extra out, so
     * the returned intent carries only the filters that were given. For example, passing only
     * countries and priceMax yields an intent with just the "countries" and "price_max" extras,
     * plus the class name and flag. The intent is returned, not started; the caller starts it.
     */
    public static Intent buildExploreIntent(ArrayList<Long> styles,
                                            ArrayList<WineType> types, ArrayList<String> countries,
                                            ArrayList<Long> grapes, ArrayList<Long> foods, ArrayList<Long> regions,
                                            Float minRating, ArrayList<Integer> wineYear, Float priceMin,
                                            Float priceMax, Long excludedWineId, Long merchantId){

        Intent intent = new Intent();

        // The target is resolved inside this application's own package through the application
        // context, so no Activity argument is needed.
        intent.setClassName(MainApplication.getAppContext().getPackageName(), "com.android.soltator.activities.ExploreResultsActivity");
        // REORDER_TO_FRONT brings an already running results activity to the top of its task
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (styles!=null && !styles.isEmpty())
        {
            intent.putExtra("styles",styles);
        }

        if (types!=null && !types.isEmpty())
        {
            intent.putExtra("types",types);
        }

        if (countries!=null && !countries.isEmpty())
        {
            intent.putExtra("countries",countries);
        }

        if (grapes!=null && !grapes.isEmpty())
        {
            intent.putExtra("grapes",grapes);
        }

        if (foods!=null && !foods.isEmpty())
        {
            intent.putExtra("foods",foods);
        }

        if (regions!=null && !regions.isEmpty())
        {
            intent.putExtra("regions",regions);
        }

        // minRating, priceMin and priceMax are boxed Floats, so null is the only way to omit them;
        // a value of 0 is still sent as an extra.
        if (minRating!=null)
        {
            intent.putExtra("min_rating", minRating);
        }

        if (wineYear!=null && !wineYear.isEmpty())
        {
            intent.putExtra("wine_years", wineYear);
        }

        if (priceMin!=null)
        {
            intent.putExtra("price_min", priceMin);
        }

        if (priceMax!=null)
        {
            intent.putExtra("price_max", priceMax);
        }

        if (excludedWineId != null)
        {
            intent.putExtra("excluded_wine_id", excludedWineId);
        }

        if (merchantId != null)
        {
            intent.putExtra("merchant_id", merchantId);
        }

        return intent;

    }


    /**
     * A null activity logs a warning and returns without starting anything. The image view is
     * optional; when it is null the screen still opens, just without a shared-element transition.
     * The source extra is always the similar-wines engagement card, whoever the caller is.
     */
    public static void launchVintageDetails(final Activity activity, final Long vintageId, View wineImageView) {
        List<Pair<View, String>> pairs = new ArrayList<>();
        if (activity == null) {
            Log.w(TAG, "Bail out");
            return;
        }

        Intent intent = new Intent();
        if (wineImageView != null) {
            pairs.add(Pair.create(wineImageView, "WINE_IMAGE"));
        }
        intent.putExtra("FROM_SCREEN", ScreenSource.SIMILAR_WINES_ENGAGEMENT_CARD);
        intent.setClassName(activity.getApplicationContext(), "com.android.soltator.winedetails.VintageDetailsActivity");

        // The options are built even when the pair list is empty, but they are only used in the
        // shared-element branch below.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs.toArray(new Pair[]{}));
        intent.putExtra("VINTAGE_ID", vintageId);

        // This path needs API 22 or newer and a non-empty pair list. The list holds the image only
        // when wineImageView is non-null, so the inner check always passes here, and the flag
        // tells the details screen to expect a shared element.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !pairs.isEmpty()) {
            if (wineImageView != null) {
                intent.putExtra("arg_has_shared_element", true);
            }
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        } else {
            // Fallback for older platforms or when there is no image: a plain start with no
            // transition bundle.
            activity.startActivity(intent);
        }
    }

}
