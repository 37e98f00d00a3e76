/*
 * Binds one checkout merchant's row in the buying-options list and wires its three tap targets.
 * bind loads the merchant logo with Picasso, fills name, location and description, shows the first
 * price with a struck-through former price, and leaves the discount badge to showDiscount, which
 * is static so other rows can call it. Tapping the row stores the merchant locally if needed and
 * opens its storefront; the buy button opens a quantity picker for the first price; the cart note
 * opens the shopping cart for the cart id held in pair.
 */
package com.android.soltator.buyingoption;

import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.android.soltator.activities.StorefrontActivity;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.PriceDisplay;
import com.android.vivino.cart.TrackingScreen;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.fragments.QuantityPickerBottomSheetDialogFragment;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.MerchantHelper;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.views.TextUtils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.experiments.Experiment;
import com.soltator.android.marketsection.activities.ShoppingCartActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import soltator.web.app.R;

public final class BuyingOptionVcViewHolder extends RecyclerView.ViewHolder {

    /**
     * Rounded 5dp corners with a 1dp border whose color comes from resources; built once per
     * holder from the row's context and reused for every logo load.
     */
    public final Transformation logoOptions = new RoundedTransformationBuilder().cornerRadiusDp(5f).borderColor(ContextCompat.getColor(itemView.getContext(), R.color.merchant_logo_border)).borderWidthDp(1f).build();
    public final View inCartContainer = itemView.findViewById(R.id.wines_from_merchant_exist_in_shopping_cart_container);
    public final View priceAgentContainer = itemView.findViewById(R.id.price_agent_container);
    public final View arrow = itemView.findViewById(R.id.blue_arrow);
    public final TextView nowPercentageLower = (TextView)itemView.findViewById(R.id.now_percentage_lower);
    public final ImageView merchantLogo = ((ImageView)itemView.findViewById(R.id.merchant_logo));

    public final View buyButtonContainer = this.itemView.findViewById(R.id.vc_buy_button_container);
    public final TextView symbolLeft = (TextView)this.itemView.findViewById(R.id.vc_symbol_left);
    public final TextView price = (TextView)this.itemView.findViewById(R.id.vc_price);
    public final TextView symbolRight = (TextView)this.itemView.findViewById(R.id.vc_symbol_right);
    public final TextView alternateVintage = (TextView)this.itemView.findViewById(R.id.vc_alternate_vintage);
    public final TextView priceMessage = (TextView)this.itemView.findViewById(R.id.vc_price_message);
    public final TextView soldBy = (TextView)this.itemView.findViewById(R.id.vc_sold_by);
    public final View locationContainer = this.itemView.findViewById(R.id.vc_location_container);
    public final TextView location = (TextView)this.itemView.findViewById(R.id.vc_location);
    public final TextView merchantDescription = (TextView)this.itemView.findViewById(R.id.vc_merchant_description);
    public final TextView cartWineCount = ((TextView)itemView.findViewById(R.id.cart_wine_count));
    public final View alternatePriceMessageContainer = itemView.findViewById(R.id.alternate_vintage_price_message_container);

    public BuyingOptionVcViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.buying_option_vc_item, parent, false));

    }

    /**
     * Shows one checkout merchant's offer: logo, name, location, description, the first of its
     * prices (list), the largest discount among them, and, when pair holds (cart id, wine count),
     * the user's cart at this merchant. vintageId is the vintage of the prices, requestedVintageId
     * the one the user asked for; the quantity picker gets both. The row opens the merchant's storefront, the price the quantity picker, the cart note the
     * cart.
     */
    public void bind(final FragmentActivity activity, final MerchantBackend retailer, final ArrayList<CheckoutPrice> list, final long vintageId, final long requestedVintageId, final Pair pair, final TrackingScreen trackingScreen) {
        final CheckoutPrice price = list.get(0);

        // Cancels any pending load into this reused view and resets the placeholder first, so a
        // slow load from an earlier bind cannot land on this merchant and a merchant without a
        // logo does not keep the previous one.
        Picasso.with(activity).cancelRequest(merchantLogo);
        merchantLogo.setImageResource(R.drawable.thumbnail_placeholder_square);
        // Only the medium square variation is loaded; any null along the chain leaves the
        // placeholder.
        if (retailer.image != null && retailer.image.variations != null && retailer.image.variations.medium_square != null) {
            Picasso.with(activity).load(retailer.image.variations.medium_square).placeholder(R.drawable.thumbnail_placeholder_square).transform(logoOptions).into(merchantLogo);
        }
        soldBy.setText(retailer.getName());
        locationContainer.setVisibility(retailer.getCountry() != null ? View.VISIBLE : View.GONE);
        if (retailer.getCountry() != null) {
            // Upper-casing with Locale.ROOT keeps the result independent of the device language;
            // with a state the text reads "state, COUNTRY", so state "CA" and country "us" give
            // "CA, US".
            String country = retailer.getCountry().toUpperCase(Locale.ROOT);
            location.setText(retailer.getState() != null ? retailer.getState() + ", " + country : country);
        }
        merchantDescription.setText(retailer.getDescription());

        PriceDisplay.bindCheckoutPrice(symbolLeft, this.price, symbolRight, price);
        alternateVintage.setVisibility(View.GONE);
        // Without a former price the message is cleared to null; otherwise it shows that former
        // price formatted in the price's currency and the user locale.
        priceMessage.setText(price.discount_from_price != null ? activity.getString(R.string.vintage_was_price,
                TextUtils.avgPriceFormatter(price.discount_from_price, price.currency, MainApplication.userLocale)) : null);
        // The strike-through flag is added to the existing flags on each bind, so the former price
        // is drawn struck through.
        priceMessage.setPaintFlags(priceMessage.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The whole list is passed, so the badge reflects the largest discount among all prices,
        // not only the one shown.
        showDiscount(priceAgentContainer, alternatePriceMessageContainer, nowPercentageLower, list);

        inCartContainer.setVisibility(pair != null ? View.VISIBLE : View.GONE);
        if (pair != null) {
            // pair.second fills the wine-count placeholder in the string.
            cartWineCount.setText(activity.getString(R.string.vintage_wines_in_cart, pair.second));
        }
        inCartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent i = new Intent(activity, ShoppingCartActivity.class);
                i.putExtra("ARG_SHOPPING_CART_ID", (Serializable)pair.first);
                activity.startActivity(i);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Store the merchant locally before opening its storefront.
                if (SoltatorDbHelper.merchantDao.load(retailer.getId()) == null) {
                    MerchantHelper.saveMerchant(retailer.getCopy());
                }
                Intent intent = new Intent(itemView.getContext(), StorefrontActivity.class);
                intent.putExtra("merchant_id", retailer.getId());
                itemView.getContext().startActivity(intent);
            }
        });

        buyButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // The picker gets the shown first price, both vintage ids, the merchant id boxed
                // as Long and the screen used for tracking.
                BottomSheetDialogFragment quantityPicker = QuantityPickerBottomSheetDialogFragment.newInstance(price, vintageId, requestedVintageId, Long.valueOf(retailer.getId()), trackingScreen);
                quantityPicker.show(activity.getSupportFragmentManager(), quantityPicker.getTag());

            }
        });
    }


    /**
     * Hides the badge and, if given, the alternate-price container, then shows both with the
     * largest rounded discount percentage when the experiment variant reads 1 and that maximum
     * reaches 10. Callers without an alternate container pass null.
     */
    public static void showDiscount(View nowPercentageLowerContainer, View alternatePriceMessageContainer, TextView nowPercentageLower, List<CheckoutPrice> checkoutPrices){

        // Hiding first matters for reused rows: a row that once showed a badge would otherwise
        // keep it for a merchant with no discount.
        nowPercentageLowerContainer.setVisibility(View.GONE);

        if (alternatePriceMessageContainer != null) {
            alternatePriceMessageContainer.setVisibility(View.GONE);
        }

        if ((MainApplication.getApplicationInstance().getVariant(Experiment.SHOW_DISCOUNTED_PRICES_FOR_VC, 1) == 1) && checkoutPrices != null) {
            int maxPercentage = 0;

            for (CheckoutPrice checkoutPrice : checkoutPrices) {
                // Prices without a positive former price are skipped, which also keeps the
                // division below away from zero.
                if (checkoutPrice.discount_from_price != null && checkoutPrice.discount_from_price > 0) {
                    // Percentage off the former price, rounded: former 20 and amount 17 give 15;
                    // former 20 and 18.5 give 7.5, rounded to 8, which stays hidden below. A price
                    // above its former price gives a negative value, which never beats the
                    // starting 0.
                    int percentage = Math.round((checkoutPrice.discount_from_price - checkoutPrice.amount) / checkoutPrice.discount_from_price * 100);

                    if (percentage > maxPercentage) {
                        maxPercentage = percentage;
                    }
                }
            }

            // Only discounts of at least 10% are shown.
            if (maxPercentage >= 10) {
                nowPercentageLowerContainer.setVisibility(View.VISIBLE);

                if (alternatePriceMessageContainer != null) {
                    alternatePriceMessageContainer.setVisibility(View.VISIBLE);
                }

                // The text is built from the application context, with the percentage filling the
                // string's placeholder.
                nowPercentageLower.setText(MainApplication.getAppContext().getString(R.string.now_percentage_lower, maxPercentage));
            }
        }
    }

}
