package com.android.vivino.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.util.Log;
import android.widget.ImageView;

import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Opens the vintage page, which is started by its class name, with the vintage id and the screen
 * the user came from.
 */
public final class VintageNavigator {

    private static final String TAG = VintageNavigator.class.getSimpleName();

    public static final String VINTAGE_DETAILS_ACTIVITY = "com.android.vivino.winedetails.VintageDetailsActivity";
    public static final String EXTRA_VINTAGE_ID = "VINTAGE_ID";
    public static final String EXTRA_FROM_SCREEN = "FROM_SCREEN";
    public static final String EXTRA_SOURCE_ID = "SOURCE_ID";
    public static final String EXTRA_CHECKOUT_PRICE = "CHECKOUT_PRICE";
    public static final String EXTRA_SHOW_DISCOUNT = "SHOW_DISCOUNT";
    public static final String EXTRA_BUYING_OPTIONS = "SHOW_BUYING_OPTIONS";
    public static final String EXTRA_HAS_SHARED_ELEMENT = "arg_has_shared_element";

    private VintageNavigator() {
    }

    public static void openVintageDetails(Activity activity, UserVintage userVintage, ImageView imageView, ScreenSource source) {
        openVintageDetails(activity, userVintage.getVintage_id(), imageView, source);
    }

    public static void openVintageDetails(Activity activity, Long vintageId, ImageView imageView, ScreenSource source) {
        openVintageDetails(activity, vintageId, imageView, source, null, null, false);
    }

    public static void openVintageDetails(Activity activity, long vintageId, ImageView imageView, ScreenSource source, Long sourceId, CheckoutPrice checkoutPrice) {
        openVintageDetails(activity, vintageId, imageView, source, sourceId, checkoutPrice, false);
    }

    public static void openVintageDetails(Activity activity, long vintageId, ImageView imageView, ScreenSource source, boolean showDiscount, boolean sharedElement) {
        open(activity, vintageId, sharedElement ? imageView : null, source, null, null, showDiscount, false);
    }

    public static void openVintageDetails(Activity activity, Long vintageId, ImageView imageView, ScreenSource source, Long sourceId, CheckoutPrice checkoutPrice, boolean showDiscount) {
        open(activity, vintageId, imageView, source, sourceId, checkoutPrice, showDiscount, false);
    }

    /** The vintage page for the buying options of the vintage. */
    public static void openBuyingOptions(Activity activity, Long vintageId) {
        open(activity, vintageId, null, null, null, null, false, true);
    }

    private static void open(Activity activity, Long vintageId, ImageView imageView, ScreenSource source, Long sourceId,
                             CheckoutPrice checkoutPrice, boolean showDiscount, boolean buyingOptions) {
        if (activity == null || vintageId == null) {
            Log.w(TAG, "No vintage to open");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity.getApplicationContext(), VINTAGE_DETAILS_ACTIVITY);
        intent.putExtra(EXTRA_VINTAGE_ID, vintageId.longValue());
        intent.putExtra(EXTRA_FROM_SCREEN, source);
        intent.putExtra(EXTRA_SOURCE_ID, sourceId);
        intent.putExtra(EXTRA_CHECKOUT_PRICE, checkoutPrice);
        intent.putExtra(EXTRA_SHOW_DISCOUNT, showDiscount);
        intent.putExtra(EXTRA_BUYING_OPTIONS, buyingOptions);
        if (imageView != null && Build.VERSION.SDK_INT >= 22) {
            intent.putExtra(EXTRA_HAS_SHARED_ELEMENT, true);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create((android.view.View) imageView, "WINE_IMAGE"));
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /** The comments of a review's activity; the app has no comment feed, so nothing opens. */
    public static void openCommentFeed(Context context, long activityId) {
        Log.i(TAG, "No comment feed for activity " + activityId);
    }

    /** Orders the lists by their level, lowest first; lists without a level go last. */
    public static void sortByLevel(List<TopListBackend> topLists) {
        Collections.sort(topLists, new Comparator<TopListBackend>() {
            @Override
            public int compare(TopListBackend a, TopListBackend b) {
                int levelA = a.getLevel() != null ? a.getLevel() : Integer.MAX_VALUE;
                int levelB = b.getLevel() != null ? b.getLevel() : Integer.MAX_VALUE;
                return levelA < levelB ? -1 : levelA == levelB ? 0 : 1;
            }
        });
    }
}
