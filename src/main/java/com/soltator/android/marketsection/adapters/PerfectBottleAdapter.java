/*
 * Binds vintages into ranked bottle cards with a bottle image, the name and year, the winery, a
 * rating with count, and a price with an optional discount. The constructor maps the band's
 * ScreenSource to the TrackingScreen later handed to the quantity picker. Tapping a card logs an
 * analytics event and opens the vintage details; tapping the buy area opens a quantity-picker
 * bottom sheet. Each bind clears the text and price views before filling them, because holders are
 * reused across vintages.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;
import com.android.vivino.MainApplication;
import com.android.soltator.activities.VintageAdapter;
import com.android.soltator.activities.VintageViewHolder;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.TrackingScreen;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.VintageStatistics;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.databasemanager.vivinomodels.WineImage;
import com.android.vivino.databasemanager.vivinomodels.Winery;
import com.android.vivino.fragments.QuantityPickerBottomSheetDialogFragment;
import com.android.vivino.views.TextUtils;
import com.soltator.android.marketsection.R;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class PerfectBottleAdapter extends VintageAdapter
{
    private static final String     TAG = PerfectBottleAdapter.class.getSimpleName();
    final Activity                  activity;
    /**
     * Event id passed to trackEvent whenever a card is tapped.
     */
    final int                       trackingId;
    /**
     * Stays null for any band kind not listed in the constructor's switch, and is passed to the
     * quantity picker as is.
     */
    TrackingScreen                  source;
    final ScreenSource              bandKind;
    /**
     * Read only when a holder is created, so a change after that would not affect holders already
     * inflated.
     */
    private boolean                 showPositionNumber;
    final FragmentManager           fragmentManager;
    /**
     * Formats the average to exactly one decimal in the user's locale, with ties rounded down:
     * 4.25 becomes "4.2" and 4.26 becomes "4.3".
     */
    private NumberFormat            ratingFormat;

    public PerfectBottleAdapter(Activity activity, int trackingId, ScreenSource bandKind, FragmentManager fragmentManager)
    {
        super(new ArrayList<Vintage>());
        this.activity = activity;
        this.trackingId = trackingId;
        this.bandKind = bandKind;
        this.showPositionNumber = true;
        this.fragmentManager = fragmentManager;

        ratingFormat = DecimalFormat.getInstance(MainApplication.userLocale);
        ratingFormat.setRoundingMode(RoundingMode.HALF_DOWN);
        ratingFormat.setMinimumFractionDigits(1);
        ratingFormat.setMaximumFractionDigits(1);

        // All three top-list kinds share the TOP_LISTS screen; each other kind has its own screen
        // or falls through to null.
        switch (bandKind)
        {
            case TOPLIST_EDITORAIL:
            case TOPLIST_COMPUTATIONAL:
            case TOPLIST_VC:
                source = TrackingScreen.TOP_LISTS;
                break;
            case NEWSFEED:
                source = TrackingScreen.NEWS_FEED;
                break;
            case MY_WINES:
                source = TrackingScreen.MY_WINES;
                break;
            case MARKET:
                source = TrackingScreen.MARKET;
                break;
            case WINE_EXPLORER:
                source = TrackingScreen.WE_RESULT;
                break;
            default:
                source = null;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        VintageViewHolder vIH = new VintageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.perfect_bottle_item, parent, false));
        // The rank label is shown or hidden once per holder here rather than on every bind.
        vIH.positionTextView.setVisibility(this.showPositionNumber ? View.VISIBLE : View.GONE);
        return vIH;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        final VintageViewHolder     viewHolder = (VintageViewHolder) holder;
        // For a null vintage nothing below runs, so the holder keeps whatever a previous bind put
        // in it.
        final Vintage               vintage = getVintage(position);

        if (vintage != null)
        {
            final WineImage                 wineImage;

            wineImage = vintage.getWineImage();

            RequestCreator creator = Picasso.with(MainApplication.getAppContext())
                    .load(wineImage.getBottle_large());
            creator.fit();
            creator.centerInside()
                    .placeholder(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.bottle_placeholder :
                            android.R.color.transparent)
                    .into(viewHolder.bottleImageView, null);
            viewHolder.buyButtonContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The vintage id fills both id arguments, and source carries the screen mapped
                    // in the constructor.
                    final BottomSheetDialogFragment fragment = QuantityPickerBottomSheetDialogFragment.newInstance(null, vintage.getId(),
                                                                                                                    vintage.getId(), null, source);
                    fragment.show(fragmentManager, fragment.getTag());
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getAdapterPosition is read at tap time, so the logged position reflects any
                    // moves in the list since this item was bound.
                    MainApplication.getApplicationInstance().trackEvent(trackingId,
                            new Serializable[]{"Band type", bandType, "Action", "Open vintage", "Position in band", viewHolder.getAdapterPosition()});
                    boolean showDiscount = false;

                    // Only market bands can open details with the discount shown: either a
                    // positive former price exists or the band is the price-agent band.
                    if (ScreenSource.MARKET.equals(bandKind))
                    {
                        PriceAvailability availability = vintage.getPriceAvailability();
                        if (availability != null && (availability.getRetail_vc_prices_discounted_from_price() > 0.0F || "Found by Soltator price agent".equals(bandType)))
                        {
                            showDiscount = true;
                        }
                    }

                    // The bottle view is offered for the transition only when a large bottle image
                    // exists, and the final flag repeats that same test.
                    VintageNavigator.openVintageDetails(
                            activity,
                            vintage.getId(),
                            wineImage.getBottle_large() != null ? viewHolder.bottleImageView : null,
                            bandKind,
                            showDiscount,
                            wineImage.getBottle_large() != null);
                }
            });

            Wine wine = vintage.getLocal_wine();
            // Clearing first stops a reused holder from showing the previous wine when this
            // vintage has no local wine.
            viewHolder.wineNameTextView.setText("");
            viewHolder.wineryTextView.setText("");
            if (wine != null)
            {
                // Years "U.V." and "N.V." are left out of the title; any other value is appended,
                // e.g. "Name 2015".
                if (!"U.V.".equals(vintage.getYear()) && !"N.V.".equals(vintage.getYear()))
                {
                    viewHolder.wineNameTextView.setText(wine.getName() + " " + vintage.getYear());
                }
                else
                {
                    viewHolder.wineNameTextView.setText(wine.getName());
                }

                // The wine name is a fallback that the winery name replaces when a winery is
                // linked.
                viewHolder.wineryTextView.setText(wine.getName());
                Winery winery = wine.getLocal_winery();

                if (winery != null)
                {
                    viewHolder.wineryTextView.setText(winery.getName());
                }
            }

            VintageStatistics statistics = vintage.getLocal_statistics();
            if (statistics != null)
            {
                viewHolder.ratingTextView.setVisibility(View.VISIBLE);
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.ratingsCountTextView.setVisibility(View.VISIBLE);

                viewHolder.ratingTextView.setText(ratingFormat.format(statistics.getRatings_average()));
                viewHolder.ratingBar.setRating(statistics.getRatings_average());
                // The count's int value chooses the plural form and is also passed as the format
                // argument.
                viewHolder.ratingsCountTextView.setText(activity.getResources().getQuantityString(R.plurals.ratings_plural, statistics.getRatings_count()
                        .intValue(), statistics.getRatings_count()));
            }
            else
            {
                viewHolder.ratingTextView.setVisibility(View.GONE);
                viewHolder.ratingBar.setVisibility(View.GONE);
                viewHolder.ratingsCountTextView.setVisibility(View.GONE);
            }

            // The price area is reset on every bind; the former price is made INVISIBLE rather
            // than GONE so that it keeps its space and the layout does not shift.
            viewHolder.buyButtonContainer.setVisibility(View.GONE);
            viewHolder.buyButtonContainer.removeAllViews();
            viewHolder.discountTextView.setVisibility(View.GONE);
            viewHolder.beforePriceTextView.setVisibility(View.INVISIBLE);
            // The rank is one-based: position 0 shows "1".
            viewHolder.positionTextView.setText(String.valueOf(position + 1));

            PriceAvailability availability = vintage.getPriceAvailability();
            if (availability != null && availability.getCurrency() != null)
            {
                // There are three cases: no former price with a positive preferred price gives a
                // single price; a positive former price with minimum equal to preferred gives the
                // price plus a possible discount; anything else keeps the buy area hidden.
                if (availability.getRetail_vc_prices_discounted_from_price() == 0.0F && availability.getRetail_vc_prices_preferred() > 0.0F)
                {
                    showSinglePrice(viewHolder.buyButtonContainer, availability.getRetail_vc_prices_preferred(), availability.getCurrency());
                }
                else if (availability.getRetail_vc_prices_discounted_from_price() > 0.0F && availability.getRetail_vc_prices_minimum() == availability.getRetail_vc_prices_preferred())
                {
                    showSinglePrice(viewHolder.buyButtonContainer, availability.getRetail_vc_prices_preferred(), availability.getCurrency());

                    TextView discountPercentageTextView = viewHolder.discountTextView;
                    TextView beforeSaleTextView = viewHolder.beforePriceTextView;
                    // For example, a former price of 30 and a preferred price of 24 give (30 - 24)
                    // / 30 * 100 = 20, shown as "20%"; 5% or less shows the price without the
                    // ribbon and the struck-through former price.
                    int percAmount = Math.round(((availability.getRetail_vc_prices_discounted_from_price() - availability.getRetail_vc_prices_preferred()) / availability.getRetail_vc_prices_discounted_from_price()) * 100);
                    if (percAmount > 5)
                    {
                        discountPercentageTextView.setVisibility(View.VISIBLE);
                        discountPercentageTextView.setText(percAmount + "%");
                        beforeSaleTextView.setVisibility(View.VISIBLE);
                        beforeSaleTextView.setPaintFlags(beforeSaleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        beforeSaleTextView.setText(TextUtils.avgPriceFormatter(availability.getRetail_vc_prices_discounted_from_price(), availability.getCurrency(), MainApplication.userLocale));
                    }
                }
                else
                {
                    viewHolder.buyButtonContainer.setVisibility(View.GONE);
                }
            }

            // The strike-through flag is set on every bind whichever branch ran, so the former
            // price is struck whenever it becomes visible.
            viewHolder.beforePriceTextView.setPaintFlags(viewHolder.beforePriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

}
