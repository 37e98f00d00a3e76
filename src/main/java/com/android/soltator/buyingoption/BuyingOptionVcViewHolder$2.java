package com.android.soltator.buyingoption;

import android.content.Intent;
import android.view.View;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.jsonModels.MerchantHelper;
import com.android.soltator.activities.StorefrontActivity;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;

/**
 * Click handler that opens the storefront for one merchant.
 */
public final class BuyingOptionVcViewHolder$2 implements View.OnClickListener {

    public BuyingOptionVcViewHolder$2(BuyingOptionVcViewHolder holder, MerchantBackend retailer) {
        this.holder = holder;
        this.retailer = retailer;
    }

    @Override
    public final void onClick(View v) {
        // Store the merchant locally before opening its storefront.
        if (SoltatorDbHelper.merchantDao.load(retailer.getId()) == null) {
            MerchantHelper.saveMerchant(retailer.getCopy());
        }
        Intent intent = new Intent(holder.itemView.getContext(), StorefrontActivity.class);
        intent.putExtra("merchant_id", retailer.getId());
        holder.itemView.getContext().startActivity(intent);
    }

    final BuyingOptionVcViewHolder holder;
    final MerchantBackend retailer;
}
