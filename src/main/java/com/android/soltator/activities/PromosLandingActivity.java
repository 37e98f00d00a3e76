/*
 * Shows one promo passed in the intent as "arg_promo": its product picture, offer title, price
 * with a struck-through retail price, and a button to the vintage page. A missing promo or offer
 * closes the screen at once. Other missing parts only leave their views unfilled or hide the
 * button.
 */
package com.android.soltator.activities;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.jsonModels.Promo;
import com.android.vivino.views.TextUtils;
import com.soltator.android.marketsection.R;
import com.squareup.picasso.Picasso;

/**
 * A promo offer on its own page (started with the promo as "arg_promo"): its picture, title and
 * prices, and the wine it sells.
 */
public class PromosLandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promos_landing_activity);
        final Promo promo = (Promo) getIntent().getSerializableExtra("arg_promo");
        // Finishing before any view is filled and returning keeps the code below from reading a
        // null offer.
        if (promo == null || promo.offer == null) {
            finish();
            return;
        }
        setTitle(promo.offer.title);
        final ImageView image = (ImageView) findViewById(R.id.image);
        // Every level of the image path may be null. The image is loaded only when all are
        // present, and otherwise the view keeps its layout default.
        if (promo.product != null && promo.product.image != null && promo.product.image.standard != null) {
            Picasso.with(this).load(promo.product.image.standard).placeholder(R.drawable.thumbnail_placeholder).into(image);
        }
        ((TextView) findViewById(R.id.title)).setText(promo.offer.title);
        // Both prices are formatted with the offer's currency_code and the user's locale.
        if (promo.offer.price != null) {
            ((TextView) findViewById(R.id.price)).setText(TextUtils.avgPriceFormatter(promo.offer.price.price, promo.offer.price.currency_code, MainApplication.userLocale));
            TextView retail = (TextView) findViewById(R.id.offer_old_price);
            retail.setText(TextUtils.avgPriceFormatter(promo.offer.price.retail_price, promo.offer.price.currency_code, MainApplication.userLocale));
            // OR-ing keeps the view's existing paint flags while adding the strike-through.
            retail.setPaintFlags(retail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        View button = findViewById(R.id.button);
        // The button is usable only when the promo has a checkout vintage id. Otherwise it is
        // GONE, taking no space.
        if (promo.soltator_checkout != null && promo.soltator_checkout.vintage_id != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VintageNavigator.openVintageDetails(PromosLandingActivity.this, promo.soltator_checkout.vintage_id, image, ScreenSource.MARKET);
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }
}
