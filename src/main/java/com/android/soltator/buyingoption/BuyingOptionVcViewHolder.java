package com.android.soltator.buyingoption;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.b.ah;
import com.android.soltator.MainApplication;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.experiments.Experiment;

import java.util.List;

import soltator.web.app.R;

/**
 * Row for a merchant offering checkout, with logo, cart, discount and location views.
 */
public final class BuyingOptionVcViewHolder extends RecyclerView.ViewHolder {

    /**
     * Built once per holder, so each logo bind reuses the same transformation. It uses the
     * merchant logo border color.
     */
    public final ah logoOptions = new RoundedTransformationBuilder().a(5f).a(ContextCompat.getColor(itemView.getContext(), R.color.merchant_logo_border)).b(1f).a();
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

    /**
     * Inflated with attachToRoot false because RecyclerView attaches rows itself.
     */
    public BuyingOptionVcViewHolder(ViewGroup p) {
        super(LayoutInflater.from(p.getContext()).inflate(R.layout.buying_option_vc_item, p, false));

    }



    /**
     * Hides the discount badge and alternate price message first, because a recycled row keeps its
     * earlier visibility. They are shown again only for a discount of 10% or more. A null price
     * list leaves both hidden.
     */
    public static void showDiscount(View nowPercentageLowerContainer, View alternatePriceMessageContainer, TextView nowPercentageLower, List<CheckoutPrice> checkoutPrices){

        nowPercentageLowerContainer.setVisibility(View.GONE);

        if (alternatePriceMessageContainer != null) {
            alternatePriceMessageContainer.setVisibility(View.GONE);
        }

        // The alternate message container may be null; the discount badge container may not.
        if ((MainApplication.getApplicationInstance().getVariant(Experiment.SHOW_DISCOUNTED_PRICES_FOR_VC, 1) == 1) && checkoutPrices != null) {
            int maxPercentage = 0;

            for (CheckoutPrice checkoutPrice : checkoutPrices) {
                // Prices without a positive original price are skipped, which avoids dividing by
                // zero.
                if (checkoutPrice.discount_from_price != null && checkoutPrice.discount_from_price > 0) {
                    // Example: from 20.0 down to 17.5 gives 12.5, which rounds to 13. A price
                    // above the original gives a negative percentage and never beats the starting
                    // 0.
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

                // The largest percentage fills the string's format argument.
                nowPercentageLower.setText(MainApplication.getAppContext().getString(R.string.now_percentage_lower, maxPercentage));
            }
        }
    }

}
