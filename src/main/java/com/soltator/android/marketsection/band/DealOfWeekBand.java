/*
 * Renders a one-row market band for a single promotional offer. load asks the API for promos for
 * the stored country and state, keeps one valid promo in the promo field, and reports loaded or
 * not loaded through the callback; bindViewHolder later draws that promo. Binding shows the price,
 * a struck-through retail price, the discount, the product thumbnail and an expiry display. That
 * display is either a day-and-hour text from formatTimeDiff or, under one day, a live HH:MM:SS
 * countdown. The single timer field is shared by bind and the attach, detach and recycle hooks,
 * and each of them cancels it, so at most one countdown writes into the views.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.jsonModels.Promo;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.views.SpannableTextView;
import com.android.vivino.views.TextUtils;
import com.android.vivino.views.WhitneyButton;
import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DealOfWeekBand extends BaseBand {

    private static String logTag = DealOfWeekBand.class.getSimpleName();

    /**
     * Countdown tick period in milliseconds, so the HH:MM:SS text changes once per second.
     */
    private long tickInterval = 1000;
    /**
     * The countdown currently driving timerText, or null; it is replaced on each bind and cleared
     * by cancelTimer.
     */
    private CountDownTimer timer;

    /**
     * Chosen by load and read by bindViewHolder; when it is null, bind hides the whole row.
     */
    Promo promo;
    final Activity activity;

    public DealOfWeekBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter mainAdapter, Activity activity) {
        super(mainAdapter);
        this.activity = activity;
    }


    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_highlighted_offer, parent, false);
        return new DealViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DealViewHolder viewHolder = (DealViewHolder) holder;
        // Stops any countdown from an earlier bind, so an old timer cannot keep writing into this
        // reused holder.
        cancelTimer();

        if (promo != null) {
            viewHolder.offerTitle.setText(promo.offer.title);
            // The time zone does not affect getTimeInMillis, so now is the current instant and the
            // comparison with ends_at does not depend on the zone.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Date now = new Date(calendar.getTimeInMillis());

            if (promo.offer.ends_at != null && promo.offer.ends_at.after(now)) {
                // The remaining milliseconds as text. In the under-a-day branch this raw count is
                // shown until the first onTick reformats it, and it is parsed back as the
                // countdown length.
                final String diff = String.valueOf(promo.offer.ends_at.getTime() - now.getTime());

                // Offers ending a day or more away get a static text: 90,000,000 ms left (25
                // hours) goes through formatTimeDiff, while 3,600,000 ms gets a live countdown.
                if (promo.offer.ends_at.getTime() - now.getTime() >= TimeUnit.DAYS.toMillis(1)) {
                    String formatDateDiff = formatTimeDiff(promo.offer.ends_at.getTime() - now.getTime());
                    viewHolder.timerText.setVisibility(View.GONE);
                    viewHolder.expiresInDays.setText(formatDateDiff);
                    viewHolder.expiresInDays.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.timerText.setText(diff);
                    viewHolder.timerText.setVisibility(View.VISIBLE);
                    viewHolder.expiresInDays.setVisibility(View.GONE);

                    timer = new CountDownTimer(Long.valueOf(diff), tickInterval) {
                        @Override
                        public void onTick(long leftTimeInMiliseconds) {
                            // Worked example: 3,725,000 ms left gives 3725 s, printed as 01:02:05.
                            long seconds = leftTimeInMiliseconds / 1000;
                            String time = String.format("%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
                            if (seconds > 0) {
                                viewHolder.timerText.setText(time);
                            } else {
                                viewHolder.timerText.setText("00:00:00");
                            }
                        }

                        @Override
                        public void onFinish() {
                            viewHolder.timerText.setText("00:00:00");
                        }
                    };
                    timer.start();
                }
            } else {
                // An offer without an end date, or one that has already ended, shows no expiry
                // section at all.
                viewHolder.timerWrapper.setVisibility(View.GONE);
            }

            viewHolder.price.setText(TextUtils.avgPriceFormatter(promo.offer.price.price,
                    promo.offer.price.currency_code, MainApplication.userLocale));
            viewHolder.oldPrice.setText(TextUtils.avgPriceFormatter(promo.offer.price.retail_price,
                    promo.offer.price.currency_code, MainApplication.userLocale));
            viewHolder.oldPrice.setPaintFlags(viewHolder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            //get discount
            final int discount = 100 - Math.round((promo.offer.price.price*100f) / promo.offer.price.retail_price);
            // The discount is the rounded percentage off retail: a price of 15 against a retail
            // price of 20 gives round(75.0) = 75, so 25%. A price at or above retail gives zero or
            // less, which makes the badge INVISIBLE below while it keeps its layout space.
            viewHolder.discount.setText(String.valueOf(discount) + "%");
            if(discount > 0) {
                viewHolder.discountContainer.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.discountContainer.setVisibility(View.INVISIBLE);
            }

            // The thumbnail is scaled to fit the image view and centred inside it, with a
            // placeholder shown until it loads; no completion callback is passed.
            RequestCreator requestCreator = Picasso.with(activity).load(promo.product.image.thumbnail)
              .placeholder(R.drawable.thumbnail_placeholder);
            requestCreator.fit();
            requestCreator.centerInside()
              .into(viewHolder.wineImage, null);

            viewHolder.showOfferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button only records an analytics event here.
                    EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND, "Band type", "Deal of the week",
                            "Action", "Show offer", "Position of the band", getBandPosition(0));
                }
            });
        } else {
            viewHolder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void load(final BandCallback bandCallback) {
        ApiClient apiClient = ApiClient.getInstance();
        // Country comes from the wine-list preferences and state from the API client's
        // preferences, and state may be null. A missing country skips the request and reports not
        // loaded at once.
        final String country = MainApplication.getWineListPrefs().getString("pref_key_country", null);
        final String state = ApiClient.getInstance().getPreferences().getString("pref_key_state", null);

        if (country != null) {
            String location = country;

            // The country value is passed twice, as both country and location.
            apiClient.soltatorGoApi.getPromos(country, location, state).enqueue(new Callback<List<Promo>>() {
                @Override
                public void onResponse(Call<List<Promo>> responseCall, Response<List<Promo>> response) {
                    // Once cancelled is set, the response is ignored and the callback is not
                    // called.
                    if (!cancelled) {
                        List<Promo> promos = response.body();
                        Date now = new Date(System.currentTimeMillis());
                        // With two or more promos, the loop picks the first one that has a product
                        // URL, has passed megaphone_valid_from and has not reached ends_at, and
                        // stops there. For the US, that promo is kept only if its states list
                        // holds the uppercased state code. When the code is null or not in the
                        // list, promo keeps its previous value and later promos are not tried.
                        if (promos != null && !promos.isEmpty() && promos.size() > 1) {
                            promo:
                            for (Promo extrPromo : promos) {
                                if (extrPromo.product != null && extrPromo.product.url != null
                                        && extrPromo.offer.megaphone_valid_from != null && now.after(extrPromo.offer.megaphone_valid_from)
                                        && extrPromo.offer.ends_at != null && now.before(extrPromo.offer.ends_at)) {

                                    if (country.equals("us")) {
                                        String code = Address.getStateCode(state, MainApplication.getAppContext());
                                        if (code != null) {
                                            if (extrPromo.states.contains(
                                                    code.toUpperCase())) {
                                                promo = extrPromo;
                                            }
                                        }
                                    } else {
                                        promo = extrPromo;
                                    }
                                    // Only the first currently valid promo is considered.
                                    break promo;
                                }
                            }
                        } else if (promos != null && !promos.isEmpty() && promos.size() == 1
                                && promos.get(0).offer.ends_at != null && now.before(promos.get(0).offer.ends_at)) {
                            // A single promo is accepted on its end date alone; product, megaphone
                            // start and state are not checked.
                            promo = promos.get(0);
                        }

                        if (!cancelled) {
                            if (promo != null) {
                                // Only a found promo posts the show event and reports loaded;
                                // otherwise the band reports that it has nothing to show.
                                EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND, "Band type", "Deal of the week",
                                        "Position of the band", getBandPosition(0));
                                bandCallback.onLoaded();
                            } else {
                                bandCallback.onNotLoaded();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Promo>> call, Throwable t) {
                    // A failed call reports the band as not loaded.
                    bandCallback.onNotLoaded();
                }
            });

        } else {
            bandCallback.onNotLoaded();
        }
    }

    @Override
    public void onAttach() {
        // Attaching only stops the countdown; a new one starts on the next bind.
        cancelTimer();
    }

    @Override
    public void onDetach() {
        // Detaching stops the countdown before notifying the binder of a data change; the
        // countdown only restarts when bindViewHolder runs again.
        cancelTimer();
        notifyBinderDataSetChanged();
    }

    @Override
    public void onRecycle() {
        // A recycled holder must not keep receiving ticks from this band's timer.
        cancelTimer();
    }

    /**
     * Does nothing when no countdown is running.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Splits a millisecond span into whole days and leftover hours, then picks a plural string.
     * Exactly one day, or two days with no leftover hours, uses the one-day resource with the hour
     * count as both quantity and argument, and the two-day case counts as 24 hours: 26 hours gives
     * quantity 2, and 48 hours 30 minutes gives 24. Anything else, such as 3 days 4 hours, uses
     * the days-and-hours resource with quantity 3 and arguments 3 and 4.
     */
    public static String formatTimeDiff(long diff) {
        long days = TimeUnit.MILLISECONDS.toDays(diff);
        long hours = TimeUnit.MILLISECONDS.toHours(diff) % TimeUnit.DAYS.toHours(1);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff) % TimeUnit.MINUTES.toSeconds(1);

        String formatedString;

        if (days == 1 || (days == 2 && hours == 0)) {
            long daysAsHours = days == 2 ? 24 : hours;
            formatedString = MainApplication.getApplicationInstance().getResources().getQuantityString(
                    R.plurals.market_1_day_y_hours_plural,(int) daysAsHours, daysAsHours);
        } else {
            formatedString = MainApplication.getApplicationInstance().getResources().getQuantityString(
                    R.plurals.market_z_days_y_hours_plural, (int) days, days, hours);
        }

        return formatedString;
    }

    /**
     * Looks up the views of market_highlighted_offer once per inflated row, so binds reuse the
     * references.
     */
    static final class DealViewHolder extends RecyclerView.ViewHolder {
        WhitneyTextView highlightedTitle;
        WhitneyTextView price;
        WhitneyTextView oldPrice;
        WhitneyTextView offerTitle;
        WhitneyTextView discount;
        WhitneyTextView timerText;
        WhitneyButton showOfferButton;
        ImageView wineImage;
        LinearLayout timerWrapper;
        SpannableTextView expiresInDays;
        View discountContainer;


        public DealViewHolder(View itemView) {
            super(itemView);
            highlightedTitle = (WhitneyTextView) itemView.findViewById(R.id.highlighted_offer_title);
            price = (WhitneyTextView) itemView.findViewById(R.id.offer_price);
            oldPrice = (WhitneyTextView) itemView.findViewById(R.id.offer_old_price);
            offerTitle = (WhitneyTextView) itemView.findViewById(R.id.offer_title);
            discount = (WhitneyTextView) itemView.findViewById(R.id.offer_discount);
            timerText = (WhitneyTextView) itemView.findViewById(R.id.offer_timer);
            showOfferButton = (WhitneyButton) itemView.findViewById(R.id.show_offer);
            wineImage = (ImageView) itemView.findViewById(R.id.offer_wine_image);
            timerWrapper = (LinearLayout) itemView.findViewById(R.id.timer_wrapper);
            expiresInDays = (SpannableTextView) itemView.findViewById(R.id.offer_expires_in_days);
            discountContainer = itemView.findViewById(R.id.discount_container);
        }
    }
}
