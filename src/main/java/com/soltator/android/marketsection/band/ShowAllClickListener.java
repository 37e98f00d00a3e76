package com.soltator.android.marketsection.band;

import android.content.Intent;
import android.view.View;

import com.soltator.android.marketsection.activities.AllMerchantsActivity;

/** The recommended merchants band's "show all": opens the list of all merchants. */
final class ShowAllClickListener implements View.OnClickListener {
    private final RecommendedMerchantsBand band;

    ShowAllClickListener(RecommendedMerchantsBand band) {
        this.band = band;
    }

    @Override
    public void onClick(View v) {
        band.context.startActivity(new Intent(band.context, AllMerchantsActivity.class));
    }
}
