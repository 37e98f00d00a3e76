/*
 * Shows a dismissible one-row promotional banner for the shipping offer. The banner opens a
 * landing activity, chosen by class name, when its button is tapped. load() shows it only when the
 * experiment value is 1 and none of the stored visited or dismissed flags are set. Dismissing it
 * saves a flag, sets the row count to 0 and tells the binder that row 0 was removed, so it
 * disappears now and stays hidden on later loads.
 */
package com.soltator.android.marketsection.band;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vivino.MainApplication;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.experiments.Experiment;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;

public class VcBanner extends BaseBand {
    private static String tag = VcBanner.class.getSimpleName();
    private Context context;
    /**
     * Starts at one row, and the close button sets it to 0 before the removal is reported, so
     * getRowCount matches the removed row.
     */
    int viewCount = 1;
    final String country;

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vc_landing_page_viewholder, parent, false);
        final VcBannerViewHolder holder = new VcBannerViewHolder(view);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder t, int position) {
        final VcBannerViewHolder holder = (VcBannerViewHolder) t;
        // Starts the landing page through an explicit intent that names the activity by class
        // inside this app's own package, using the holder's context.
        holder.button.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 MainApplication.getApplicationInstance().postEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, "Band type", "1c shipping banner", "Action", "Tell me more");
                                                 Intent intent = new Intent();
                                                 String packageName = MainApplication.getAppContext().getPackageName();
                                                 intent.setClassName(packageName, "com.soltator.vclandingpage.VCLandingActivity");
                                                 holder.itemView.getContext().startActivity(intent);
                                             }
                                         }
        );
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getApplicationInstance().postEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, "Band type", "1c shipping banner", "Action", "Dismiss");
                // The flag is stored before the row is removed, so later calls to load() report
                // the band as not loaded.
                MainApplication.getWineListPrefs().edit().putBoolean("market_vc_banner_dismissed", true).apply();
                viewCount = 0;
                notifyBinderItemRemoved(0);
            }
        });
    }

    public VcBanner(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, Context context) {
        super(adapter);
        this.context = context;
        // Read once when the banner is created, with null as the value when no country preference
        // is stored.
        country = ApiClient.getInstance().getPreferences().getString("pref_key_country", null);
    }

    @Override
    public final int getRowCount() {
        return viewCount;
    }

    @Override
    public final void load(BandCallback callback) {

        // The experiment must be exactly 1, and none of the landing-visited, flow-visited,
        // landing-dismissed or banner-dismissed preferences may be true.
        boolean shouldDisplay = MainApplication.getApplicationInstance().getExperimentValue(Experiment.SHOW_MARKET_VC_BANNER, 0) == 1
                && !MainApplication.getWineListPrefs().getBoolean("pref_vc_landing_visited", false)
                && !MainApplication.getWineListPrefs().getBoolean("pref_vc_flow_visited", false)
                && !MainApplication.getWineListPrefs().getBoolean("pref_vc_landing_dismissed", false)
                && !MainApplication.getWineListPrefs().getBoolean("market_vc_banner_dismissed", false)
                && !MainApplication.getWineListPrefs().getBoolean("market_vc_banner_dismissed", false);

        if (shouldDisplay) {
            // The show event is posted only when the banner will be displayed.
            MainApplication.getApplicationInstance().postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND.code, "Band type", "1c shipping banner", "Position of the band", getBandPosition(0));
            callback.onLoaded();
        } else {
            callback.onNotLoaded();
        }
    }

    static final class VcBannerViewHolder extends RecyclerView.ViewHolder {
        ImageView closeButton;
        View button;

        VcBannerViewHolder(View itemView) {
            super(itemView);

            button = itemView.findViewById(R.id.button);
            closeButton = (ImageView) itemView.findViewById(R.id.close);
        }
    }
}
