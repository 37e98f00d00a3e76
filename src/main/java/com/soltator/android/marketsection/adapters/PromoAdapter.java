/*
 * Shows promotional offers as cards. Each card has a gradient background chosen from the vintage
 * id, a product image with rounded top corners, the offer title, and the offer price next to the
 * struck-through retail price and discount percentage. Items come straight from the public promos
 * list, and getItemCount reports its size. The retail price and discount badge are shown or hidden
 * together, depending on whether the computed discount is positive.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.Promo;
import com.android.vivino.jsonModels.PromoPrice;
import com.android.vivino.views.TextUtils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.marketsection.R;

import java.util.ArrayList;
import java.util.List;

public class PromoAdapter extends RecyclerView.Adapter
{
    private static String             TAG             = PromoAdapter.class.getSimpleName();
    final Activity                    activity;
    /**
     * Public and read on every bind and count query; the private constructor replaces it with the
     * list it is given.
     */
    public List<Promo>                promos          = new ArrayList<>();
    Integer                           selectedPosition;
    // Rounds the top-left (0) and top-right (1) corners.
    private Transformation                        cornerTransform = new RoundedTransformationBuilder().cornerRadiusDp(0, 14.0F)
            .cornerRadiusDp(1, 14.0F).build();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new PromoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_promo_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        PromoViewHolder viewHolder = (PromoViewHolder) holder;

        final Promo promo = this.promos.get(position);
        // Spreads promos over five background drawables by vintage id: for example, id 1237 gives
        // 1237 % 5 = 2, so "promo_radial_gradient_2" is used.
        final int code = (int) (promo.soltator_checkout.vintage_id % 5L);
        // The drawable is looked up by name at run time; getIdentifier returns 0 when no resource
        // has that name.
        final int id = MainApplication.getAppContext().getResources().getIdentifier("promo_radial_gradient_" + code, "drawable", activity.getPackageName());
        viewHolder.backgroundImageView.setImageResource(id);
        RequestCreator creator = Picasso.with(MainApplication.getAppContext()).load(promo.product.image.standard);
        creator.fit();
        creator.centerInside().transform(this.cornerTransform).into(viewHolder.productImageView, null);

        final PromoPrice price = promo.offer.price;

        viewHolder.titleTextView.setText(promo.offer.title);
        viewHolder.priceTextView.setText(TextUtils.avgPriceFormatter(price.price, price.currency_code, MainApplication.userLocale));
        viewHolder.retailPriceTextView.setText(TextUtils.avgPriceFormatter(price.retail_price, price.currency_code, MainApplication.userLocale));
        viewHolder.retailPriceTextView.setPaintFlags(viewHolder.retailPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The discount is worked out from the ratio of the two prices: price 15 and retail 20 give
        // 100 - round(75) = 25, shown as "25%"; a price at or above retail gives 0 or less and
        // hides the badge.
        int discountPercentage = 100 - Math.round(100 * price.price / price.retail_price);
        viewHolder.discountTextView.setText(discountPercentage + "%");

        if (discountPercentage <= 0)
        {
            viewHolder.discountTextView.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.discountTextView.setVisibility(View.VISIBLE);
        }

        // The struck retail price appears only when a discount badge does, since it copies the
        // badge's visibility.
        viewHolder.retailPriceTextView.setVisibility(viewHolder.discountTextView.getVisibility());

        viewHolder.priceTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
    }

    /**
     * Every instance starts with no selected position; the public constructor passes a fresh empty
     * list.
     */
    private PromoAdapter(List<Promo> promos, Activity activity)
    {
        this.promos = promos;
        this.activity = activity;
        this.selectedPosition = null;
    }

    public PromoAdapter(Activity activity)
    {
        this(new ArrayList<Promo>(), activity);
    }

    @Override
    public final int getItemCount()
    {
        // Reads the current promos list, so assigning a new list changes the count on the next
        // layout query.
        return promos.size();
    }
}
