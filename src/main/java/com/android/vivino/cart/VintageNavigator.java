package com.android.vivino.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;

import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Opens the pages of a vintage: the vintage page and its buying options.
 */
public final class VintageNavigator {

    private static final String TAG = VintageNavigator.class.getSimpleName();

    private VintageNavigator() {
    }

    /**
     * Opens the vintage page, telling where it was opened from and, when known, the shop and the
     * price the user saw.
     */
    public static void openVintageDetails(Activity activity, Long vintageId, ImageView image, ScreenSource source, Long merchantId, CheckoutPrice checkoutPrice) {
        Intent intent = new Intent();
        intent.setClassName(activity.getApplicationContext(), "com.android.soltator.winedetails.VintageDetailsActivity");
        intent.putExtra("VINTAGE_ID", vintageId);
        intent.putExtra("FROM_SCREEN", source);
        if (merchantId != null) {
            intent.putExtra("merchant_id", merchantId);
        }
        if (checkoutPrice != null) {
            intent.putExtra("checkout_price", checkoutPrice);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the shops that sell the vintage: the vintage page, which lists them.
     */
    public static void openBuyingOptions(Activity activity, Long vintageId) {
        Intent intent = new Intent();
        intent.setClassName(activity.getApplicationContext(), "com.android.soltator.winedetails.VintageDetailsActivity");
        intent.putExtra("VINTAGE_ID", vintageId);
        activity.startActivity(intent);
    }

    public static void openVintageDetails(Activity activity, UserVintage userVintage, ImageView image, ScreenSource source) {
        openVintageDetails(activity, userVintage.getVintage_id(), image, source);
    }

    public static void openVintageDetails(Activity activity, Long vintageId, ImageView image, ScreenSource source) {
        openVintageDetails(activity, vintageId, image, source, null, null);
    }

    /** As above; the page also shows the vintage's discount when showDiscount is set. */
    public static void openVintageDetails(Activity activity, Long vintageId, ImageView image, ScreenSource source, Long merchantId, CheckoutPrice checkoutPrice, boolean showDiscount) {
        openVintageDetails(activity, vintageId, image, source, merchantId, checkoutPrice, showDiscount, false);
    }

    /** As above; sharedImage tells that the page's picture continues the one tapped. */
    public static void openVintageDetails(Activity activity, long vintageId, ImageView image, ScreenSource source, boolean showDiscount, boolean sharedImage) {
        openVintageDetails(activity, vintageId, image, source, null, null, showDiscount, sharedImage);
    }

    /** As above, from a caller that may hold the vintage itself; the page loads it by id. */
    public static void openVintageDetails(Activity activity, Vintage vintage, long vintageId, ImageView image, ScreenSource source, Long merchantId, CheckoutPrice checkoutPrice,
                                          boolean showDiscount, boolean sharedImage) {
        openVintageDetails(activity, vintageId, image, source, merchantId, checkoutPrice, showDiscount, sharedImage);
    }

    private static void openVintageDetails(Activity activity, Long vintageId, ImageView image, ScreenSource source, Long merchantId, CheckoutPrice checkoutPrice,
                                           boolean showDiscount, boolean sharedImage) {
        Intent intent = new Intent();
        intent.setClassName(activity.getApplicationContext(), "com.android.soltator.winedetails.VintageDetailsActivity");
        intent.putExtra("VINTAGE_ID", vintageId);
        intent.putExtra("FROM_SCREEN", source);
        if (merchantId != null) {
            intent.putExtra("merchant_id", merchantId);
        }
        if (checkoutPrice != null) {
            intent.putExtra("checkout_price", checkoutPrice);
        }
        intent.putExtra("show_discount", showDiscount);
        intent.putExtra("arg_has_shared_element", sharedImage);
        activity.startActivity(intent);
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
