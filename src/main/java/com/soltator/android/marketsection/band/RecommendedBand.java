/*
 * Shows a single row of vintages recommended for the current user, with a header that carries the
 * user's first name and profile picture when they are available. load() shows the band only when
 * the recommended-for-you experiment value is 1. It then requests up to 20 recommendations within
 * the market's default price range, saves them to the local database inside one transaction, and
 * reports the result through the BandCallback. After reporting success it starts a price lookup
 * for the saved vintages and refreshes the inner adapter on the UI thread when prices arrive. The
 * row reuses the promos layout and view holder, and a scroll listener posts load-more events when
 * the user reaches the end of the inner list.
 */
package com.soltator.android.marketsection.band;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.User;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.soltator.transformations.BorderedCircleTransformation;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.experiments.Experiment;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.BandVintageAdapter;
import com.soltator.android.marketsection.events.LoadMoreEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendedBand extends BaseBand {

    static String tag = RecommendedBand.class.getSimpleName();
    private static Transformation imageOptions = new BorderedCircleTransformation();
    /**
     * A single adapter is kept for the band's lifetime and refilled on each bind, and the price
     * callback refreshes this same instance.
     */
    final BandVintageAdapter wineAdapter;
    private final FragmentActivity activity;
    /**
     * Stays null until a successful load, and bindViewHolder does nothing while it is null.
     */
    private List<Vintage> vintages;
    /**
     * 0 means no load-more event has been posted at the current end of the list, 1 means the first
     * event has been posted, and 2 means both events have been posted.
     */
    int scrollStage = 0;
    /**
     * Created on the first bind and reused afterwards, so it can be removed by reference before it
     * is added again.
     */
    private RecyclerView.OnScrollListener scrollListener;

    public RecommendedBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, FragmentActivity activity, FragmentManager fragmentManager) {
        super(adapter);
        // getBandName is static, so it can be called here before any instance state exists; the
        // adapter uses the name for its action analytics.
        wineAdapter = new BandVintageAdapter(activity, getBandName(), AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, ScreenSource.MARKET, fragmentManager);
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        // Reuses the promos band's layout and holder type, and bindViewHolder casts to that same
        // type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_promos, parent, false);
        final PromosBand.PromosViewHolder holder = new PromosBand.PromosViewHolder(view);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder t, int position) {
        final PromosBand.PromosViewHolder holder = (PromosBand.PromosViewHolder) t;

        if (vintages != null) {
            // Clears the adapter before adding, so a repeated bind replaces the list instead of
            // appending the same vintages again.
            wineAdapter.clear();
            wineAdapter.addVintages(vintages);
            wineAdapter.notifyDataSetChanged();

            holder.wineList.setAdapter(wineAdapter);
            holder.wineList.setNestedScrollingEnabled(false);
            holder.wineList.setHasFixedSize(true);

            if (scrollListener == null) {
                scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Each time scrolling settles on the last item, the listener moves one stage.
                    // The first time it posts LoadMoreEvent(false) and goes to stage 1, the second
                    // time it posts LoadMoreEvent(true) and goes to stage 2, and later times post
                    // nothing. Settling anywhere else resets the stage to 0.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //bottom of list!
                        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == wineAdapter.getItemCount() - 1) {
                            if (scrollStage == 0) {
                                // Load more first time around
                                EventBus.getDefault().post(new LoadMoreEvent(false));
                                scrollStage = 1;
                            } else if (scrollStage == 1) {
                                // Load more second time around
                                EventBus.getDefault().post(new LoadMoreEvent(true));
                                scrollStage = 2;
                            }
                        } else {
                            scrollStage = 0;
                        }
                    }
                }
                };
            }
            // Removing first keeps a rebind from attaching the same listener twice, which would
            // post each load-more event twice.
            holder.wineList.removeOnScrollListener(scrollListener);
            holder.wineList.addOnScrollListener(scrollListener);

            holder.titleView.setText(activity.getString(R.string.recommended_for_you_title));
            holder.subtitleView.setText(activity.getString(R.string.recommended_for_you_subtitle));
            holder.pictureView.setImageResource(R.drawable.market_recommendations_fallback);

            // The generic title is set first and replaced only when a first name is stored, so an
            // empty preference keeps the generic text.
            String firstName = MainApplication.getWineListPrefs().getString("pref_key_first_name", "");
            if (!TextUtils.isEmpty(firstName)) {
                holder.titleView.setText(activity.getString(R.string.recommended_for_you_user_title, firstName));
            }
            User user = MainApplication.getCurrentUser();
            if (user != null) {
                String image = user.getImage_id();
                if (image != null) {
                    if (!image.contains("http")) {
                        if (!image.contains(":")) {
                            image = "http:" + image;
                        } else {
                            image = "http" + image;
                        }
                    }
                    // The picture is fitted, center-cropped and drawn as a bordered circle, and on
                    // error the fallback drawable set just above is shown instead.
                    RequestCreator request = Picasso.with(activity).load(image);
                    request.fit();
                    request.centerCrop().error(R.drawable.market_recommendations_fallback)
                            .transform(imageOptions).into(holder.pictureView, null);
                }
            }

            loadFriendsReviews(wineAdapter, vintages);
        }
    }

    @Override
    public final int getRowCount() {
        // The band always takes exactly one row; the horizontal list inside it holds the vintages.
        return 1;
    }

    @Override
    public final void load(final BandCallback callback) {
        // The experiment defaults to 0, so the band is skipped unless the value is exactly 1.
        if (MainApplication.getApplicationInstance().getExperimentValue(Experiment.MARKET_RECOMMENDED_FOR_YOU, 0) == 1) {
            PriceRange priceRange = MarketBand.getPriceRange();
            // When no price range is available, both bounds are sent as null; the final argument
            // caps the result at 20 vintages.
            Call<List<VintageBackend>> call = ApiClient.getInstance().soltatorGoApi.getUserRecommendations(MainApplication.getUserId(), priceRange != null ? priceRange.defaults.minimum : null, priceRange != null ? priceRange.defaults.maximum : null, 20);
            call.enqueue(new Callback<List<VintageBackend>>() {
                @Override
                public void onResponse(Call<List<VintageBackend>> call, Response<List<VintageBackend>> response) {
                    // isSuccessful is true only for HTTP status codes in the 2xx range; any other
                    // status hides the band.
                    if (response.raw().isSuccessful()) {
                        List<VintageBackend> vintages = response.body();
                        if (vintages.size() > 0) {
                            // saveVintages turns the backend models into local Vintage rows, and
                            // the result becomes the band's data. endTransaction sits in finally,
                            // so the transaction is closed even if saving throws.
                            SoltatorDbHelper.beginTransaction();
                            try {
                                RecommendedBand.this.vintages = VintageHelper.saveVintages(vintages);
                                SoltatorDbHelper.setTransactionSuccessful();
                            } finally {
                                SoltatorDbHelper.endTransaction();
                            }

                            EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND, "Band type", getBandName(), "Position of the band", getBandPosition(0));
                            // Success is reported before prices are known, so the band can be
                            // bound first and refreshed once prices arrive.
                            callback.onLoaded();

                            // The price lookup takes local vintage ids, gathered here in the same
                            // order as the saved list.
                            List<Long> vintageIds = new ArrayList<>(RecommendedBand.this.vintages.size());
                            for (Vintage v : RecommendedBand.this.vintages) {
                                vintageIds.add(v.getId());
                            }
                            PriceAvailabilityManager.loadPrices(vintageIds, new PriceAvailabilityManager.PriceCallback() {
                                @Override
                                public void onPricesLoaded(Map<Long, PriceAvailabilityBackend> prices) {
                                    // The adapter refresh is posted to the activity's UI thread,
                                    // and any exception it throws is swallowed.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                wineAdapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                // ignored
                                            }
                                        }
                                    });
                                }
                            });

                        } else {
                            // An empty recommendation list, a non-2xx response, a network failure
                            // and a disabled experiment all end in onNotLoaded.
                            callback.onNotLoaded();
                        }
                    } else {
                        callback.onNotLoaded();
                    }
                }

                @Override
                public void onFailure(Call<List<VintageBackend>> call, Throwable t) {
                    callback.onNotLoaded();
                }
            });
        } else {
            callback.onNotLoaded();
        }
    }


    /**
     * Being static, this name is available to the constructor and to analytics without depending
     * on instance fields.
     */
    public static String getBandName() {
        return "Recommended for you - ML";
    }
}
