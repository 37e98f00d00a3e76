/*
 * Renders a single row with a merchant's logo, name, location and description from the Merchant
 * given to the constructor. newViewHolder inflates the storefront merchant layout and caches its
 * four views in MerchantViewHolder. bindViewHolder copies the merchant's fields into them,
 * choosing either a US state name or a localized country name for the location. load reports
 * success at once because the data is already in memory, and getRowCount fixes the band at one
 * row.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.UsStateNames;
import com.android.vivino.databasemanager.vivinomodels.Merchant;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.band.BaseBand;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.Locale;

/**
 * Shows the merchant's logo, name, location and description.
 */
public class MerchantBinder extends BaseBand {

    @SuppressWarnings("unused")
    private static String TAG = MerchantBinder.class.getSimpleName();

    /**
     * Built once and shared by every instance. It is applied after fit and centerCrop, so the
     * corners and border are drawn on the bitmap already cropped to the view's size: a 5dp corner
     * radius and a 2dp border.
     */
    private static Transformation IMAGE_TRANSFORM = new RoundedTransformationBuilder().cornerRadiusDp(5.0F).borderColor(-1).borderWidthDp(2.0F).build();

    /**
     * May be null. bindViewHolder then touches no view at all, so a reused holder keeps whatever
     * it showed before.
     */
    private Merchant merchant;

    protected Activity activity;

    public MerchantBinder(final DataBindAdapter band, Activity activity, Merchant merchant) {
        super(band);
        this.activity = activity;
        this.merchant = merchant;
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.storefront_merchant_details, parent, false);
        return new MerchantViewHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder t, int position) {
        MerchantViewHolder holder = (MerchantViewHolder) t;

        if (merchant != null) {
            // Loading the merchant logo
            if (merchant.getWineImage() != null && merchant.getWineImage().getVariation_medium_square() != null) {
                // The same placeholder is used when the download fails, so a failed load looks the
                // same as a merchant with no logo.
                RequestCreator creatorMerchant = Picasso.with(activity).load(merchant.getWineImage().getVariation_medium_square()).error(R.drawable.thumbnail_placeholder_square);
                creatorMerchant.noFade();
                // fit waits until the ImageView is measured and then resizes to it. centerCrop
                // depends on that target size, so these two calls go together.
                creatorMerchant.fit();
                creatorMerchant.centerCrop().transform(IMAGE_TRANSFORM).into(holder.logoImage, null);
            } else {
                holder.logoImage.setImageResource(R.drawable.thumbnail_placeholder_square);
            }

            // Loading the merchant name
            holder.nameText.setText(merchant.getName());

            // Hidden up front so a recycled holder never keeps an earlier merchant's location. It
            // becomes visible again only when a non-empty name is found below.
            holder.locationText.setVisibility(View.GONE);

            // Loading the merchant's location: the state name in the US, else the country's name
            if (!TextUtils.isEmpty(merchant.getCountry())) {
                String countryName = "";
                // Only the exact lowercase code "us" with a non-empty state takes the state
                // branch, and the state code is lowercased before the lookup. With country "us"
                // and an empty state, the else branch shows the country name for "us" instead.
                if ("us".equals(merchant.getCountry()) && !TextUtils.isEmpty(merchant.getState())) {
                    countryName = UsStateNames.toStateName(merchant.getState().toLowerCase());
                } else {
                    countryName = new Locale(MainApplication.userLocale.getLanguage(), merchant.getCountry()).getDisplayCountry();
                    if (TextUtils.isEmpty(countryName)) {
                        countryName = "";
                    }
                }

                if (!TextUtils.isEmpty(countryName)) {
                    holder.locationText.setVisibility(View.VISIBLE);
                    holder.locationText.setText(countryName);
                }
            }

            // Loading the merchant description
            holder.deliveryText.setText(merchant.getDescription());

        }
    }

    static final class MerchantViewHolder extends RecyclerView.ViewHolder {
        ImageView logoImage;
        TextView nameText;
        TextView locationText;
        TextView deliveryText;

        public MerchantViewHolder(View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.merchant_logo);
            nameText = (TextView) itemView.findViewById(R.id.merchant_name);
            locationText = (TextView) itemView.findViewById(R.id.location_text);
            deliveryText = (TextView) itemView.findViewById(R.id.delivery_info);
        }
    }

    @Override
    public final int getRowCount() {
        return 1;
    }

    @Override
    public final void load(BandCallback callback) {
        // There is nothing to fetch, so success is reported synchronously on the caller's thread.
        callback.onLoaded();
    }

}
