package com.android.soltator.buyingoption;

import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.soltator.cart.TrackingScreen;
import com.android.soltator.fragments.QuantityPickerBottomSheetDialogFragment;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;

import java.util.ArrayList;

/**
 * Click handler that opens the quantity picker for one price from this retailer.
 */
public final class BuyingOptionVcViewHolder$3 implements View.OnClickListener {

    public BuyingOptionVcViewHolder$3(BuyingOptionVcViewHolder holder, CheckoutPrice price, long qtyAvailable, ArrayList list, MerchantBackend retailer, TrackingScreen trackingScreen, FragmentActivity activity) {
        this.holder = holder;
        this.price = price;
        this.qtyAvailable = qtyAvailable;
        this.list = list;
        this.retailer = retailer;
        this.trackingScreen = trackingScreen;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        // qtyAvailable is passed for both quantity arguments, so both take the same stock count.
        BottomSheetDialogFragment quantityPicker = QuantityPickerBottomSheetDialogFragment.newInstance(price, qtyAvailable, qtyAvailable, Long.valueOf(retailer.getId()), trackingScreen);
        // Needs a FragmentActivity for its support fragment manager.
        quantityPicker.show(activity.getSupportFragmentManager(), quantityPicker.getTag());

    }

    final BuyingOptionVcViewHolder holder;
    final CheckoutPrice price;
    final long qtyAvailable;
    final ArrayList list;
    final MerchantBackend retailer;
    final TrackingScreen trackingScreen;
    final FragmentActivity activity;
}
