/*
 * Shows one row holding a horizontal list of vintages that are currently on sale. load queries
 * ExploreVintagesJob on a background thread with includeAll set and the shared market price range,
 * then removes vintages already in the cart. It stores the list in vintages and the checkout
 * prices in the adapter before reporting success. bindViewHolder later empties the shared adapter
 * and refills it from vintages, so a bind only shows wines after a successful load.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jobqueue.ExploreVintagesJob;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.MarketBandAdapter;
import com.soltator.android.marketsection.band.BaseBand;
import com.soltator.android.marketsection.band.MarketBand;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * Band of wines that are on sale right now.
 */
public class OnSaleBinder extends BaseBand {

	static String TAG = OnSaleBinder.class.getSimpleName();

	int selectedIndex = 0;

	private final Activity activity;
	private final long userId;

	/**
	 * Created once in the constructor and set on every holder that newViewHolder makes, so all
	 * holders show the same list. Its list id is the user id.
	 */
	MarketBandAdapter wineAdapter;

	public OnSaleBinder(final DataBindAdapter band, Activity activity, FragmentManager fragmentManager, long userId, int screenSource, ScreenSource source) {
		super(band);
		this.activity = activity;
		this.userId = userId;
		wineAdapter = new MarketBandAdapter(activity, fragmentManager, "On sale right now", screenSource, source);
		wineAdapter.bandType = "On sale right now";
		wineAdapter.setListId(userId);
	}

	/**
	 * Static English label used as the analytics "Band type" value. The on-screen title comes from
	 * the on_sale_right_now string resource instead.
	 */
	public static String getTitle() {
		return "On sale right now";
	}

	@Override
	public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View view = layoutInflater.inflate(R.layout.market_similar_wines, parent, false);
		SimilarWinesViewHolder viewHolder = new SimilarWinesViewHolder(view);
		viewHolder.winesList.setAdapter(wineAdapter);
		viewHolder.winesList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

		});
		return viewHolder;
	}
	
	@Override
	public final int getRowCount() {
		return 1;
	}
	/**
	 * Written on the load thread and read by bindViewHolder. It stays null until a load finds at
	 * least one vintage outside the cart.
	 */
	private List<Vintage> vintages;

	@Override
	public final void bindViewHolder(RecyclerView.ViewHolder t, int position) {
		SimilarWinesViewHolder holder = (SimilarWinesViewHolder) t;
		holder.titleText.setText(activity.getString(R.string.on_sale_right_now));
		holder.thumbnail.setImageResource(R.drawable.market_section_priceagent);
		holder.ratedImage.setVisibility(View.GONE);

		// Turning off nested scrolling keeps the inner horizontal list out of the parent's nested
		// scrolling. A fixed size lets RecyclerView skip relayout when the adapter contents
		// change. Both settings are reapplied on every bind.
		holder.winesList.setNestedScrollingEnabled(false);
		holder.winesList.setHasFixedSize(true);

		// Clearing first makes each bind replace the adapter contents, so rebinding a recycled
		// holder does not append the same vintages twice.
		wineAdapter.clear();
		wineAdapter.addVintages(vintages);
		loadFriendsReviews(wineAdapter, vintages);
	}
	
	/**
	 * Runs the explore job on a new thread, so callbacks arrive off the UI thread. If cancelled is
	 * set when the job returns, nothing is reported. An IOException always reports failure.
	 */
	@Override
	public final void load(final BandCallback callback) {
	    new Thread() {
            @Override
            public void run() {
                ExploreVintagesJob job = new ExploreVintagesJob(userId);
                job.setPaging(50, 3);
                job.includeAll = true;

                // A null range means the job runs without a price filter.
                PriceRange priceRange = MarketBand.getPriceRange();
                if (priceRange != null) {
                    job.applyPriceRange(priceRange);
                }
                
                try {
                    job.onRun();
                    if (!cancelled) {
                        List<Vintage> afterFiltering = filterOutCartVintages(job.vintages);
                        // Example: the job returns three vintages and all three are in the cart.
                        // The filtered list is empty, so onNotLoaded is reported and vintages
                        // keeps its old value.
                        if (afterFiltering != null && !afterFiltering.isEmpty()) {
                            // Prices and vintages are stored before onLoaded, so a bind triggered
                            // by that callback sees both.
                            wineAdapter.setCheckoutPrices(job.pricesByVintage);
                            vintages = afterFiltering;
                            EventPoster.postEvent(AnalyticsEvents.Event2.MERCHANT_STOREFRONT_SHOW_BAND,
                                    new Serializable[]{"Band type", getTitle()});
                            callback.onLoaded();
                        } else {
                            callback.onNotLoaded();
                        }
                    }
                } catch (IOException e) {
                    callback.onNotLoaded();
                }
                
            }
        }.start();
	}

	static final class SimilarWinesViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail;
		RecyclerView winesList;
		TextView titleText;
		ImageView ratedImage;

		SimilarWinesViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_image);
			titleText = (TextView) itemView.findViewById(R.id.similar_wine_title);
			winesList = (RecyclerView) itemView.findViewById(R.id.similarwinesList);
			ratedImage = (ImageView) itemView.findViewById(com.soltator.android.views.R.id.market_rated_image);
		}
	}
}
