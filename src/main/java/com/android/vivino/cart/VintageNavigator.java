package com.android.vivino.cart;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.android.vivino.jsonModels.CheckoutPrice;

/**
 * Opens the pages of a vintage: the vintage page and its buying options.
 */
public final class VintageNavigator {

    private VintageNavigator() {
    }

    /**
     * Opens the vintage page, telling where it was opened from and, when known, the shop and the
     * price the user saw.
     */
    public static void openVintageDetails(Activity activity, Long vintageId, ImageView image, ScreenSource source, Long merchantId, CheckoutPrice checkoutPrice) {
        Intent intent = new Intent();
        intent.setClassName(activity.getApplicationContext(), "com.android.vivino.winedetails.VintageDetailsActivity");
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
     * Opens the shops that sell the vintage.
     */
    public static void openBuyingOptions(Activity activity, Long vintageId) {
        Intent intent = new Intent();
        intent.setClassName(activity.getApplicationContext(), "com.android.soltator.buyingoption.BuyingOptionActivity");
        intent.putExtra("VINTAGE_ID", vintageId);
        activity.startActivity(intent);
    }
}
