package com.soltator.android.marketsection;

import android.app.Activity;
import android.content.Intent;

import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.vivinomodels.Merchant;

/**
 * Opens a merchant's storefront, which is started by its class name with the merchant's id.
 */
public final class MarketMerchantActivity {

    public static final String STOREFRONT_ACTIVITY = "com.android.soltator.activities.StorefrontActivity";

    private MarketMerchantActivity() {
    }

    /**
     * @param section  the part of the market the merchant was picked in, e.g. "Merchants"
     * @param position the merchant's place there, counted from 1
     */
    public static void navigateTo(Activity activity, Merchant merchant, String section, int position, ScreenSource source) {
        Intent intent = new Intent();
        intent.setClassName(activity.getApplicationContext(), STOREFRONT_ACTIVITY);
        intent.putExtra("merchant_id", merchant.getId());
        intent.putExtra("section", section);
        intent.putExtra("position", position);
        intent.putExtra("FROM_SCREEN", source);
        activity.startActivity(intent);
    }
}
