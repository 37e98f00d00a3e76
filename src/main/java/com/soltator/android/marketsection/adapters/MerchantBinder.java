/*
 * Renders a single row with the order's merchant logo and name inside the order-detail list that
 * PurchaseAdapter builds. The view holder looks up both views once when it is created;
 * bindViewHolder fills them in, and it leaves the row untouched when no merchant was given.
 */
package com.soltator.android.marketsection.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.android.vivino.cart.PriceDisplay;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.marketsection.R;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

public final class MerchantBinder extends DataBinder {
    private final MerchantBackend merchant;

    public final class MerchantViewHolder extends RecyclerView.ViewHolder {
        private ImageView logo;
        private WhitneyTextView name;

        public MerchantViewHolder(View itemView) {
            super(itemView);
            this.logo = (ImageView) itemView.findViewById(R.id.merchant_image);
            this.name = (WhitneyTextView) itemView.findViewById(R.id.merchant_name);
        }
    }

    @Override
    public final int getItemCount() {
        // Always one row, even when merchant is null; in that case the row is not filled in.
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new MerchantViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_merchant_item, parent, false));
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MerchantViewHolder merchantViewHolder = (MerchantViewHolder) holder;
        if (this.merchant != null) {
            // If image, variations or medium_square is missing, the square placeholder is used
            // without a network load.
            if (this.merchant.image == null || this.merchant.image.variations == null || this.merchant.image.variations.medium_square == null) {
                merchantViewHolder.logo.setImageResource(R.drawable.thumbnail_placeholder_square);
            } else {
                // A failed load falls back to the same placeholder; noFade, fit and centerCrop
                // scale the logo to the view without animation, and then a rounded transform is
                // applied.
                RequestCreator request = Picasso.with(merchantViewHolder.itemView.getContext()).load(this.merchant.image.variations.medium_square).error(R.drawable.thumbnail_placeholder_square);
                request.noFade();
                request.fit();
                request.centerCrop().transform(PriceDisplay.getRoundedTransform()).into(merchantViewHolder.logo, null);
            }
            merchantViewHolder.name.setText(this.merchant.getName());
        }
    }

    public MerchantBinder(PurchaseAdapter adapter, MerchantBackend merchant) {
        super(adapter);
        this.merchant = merchant;
    }
}
