/*
 * A one-row band showing current promo offers for the user's country in a nested horizontal list,
 * under a curator line that depends on the country. load() reads country and state, tries to load
 * a country-specific picture, fetches promos, keeps those that are valid now (and, in the US, sold
 * in the user's state), and sorts them by price before reporting. bindViewHolder() then copies
 * that list into the nested PromoAdapter and sets up the curator text, picture and read-more
 * dialog. load() must therefore run before binding for country and promos to be set.
 */
package com.soltator.android.marketsection.band;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.jsonModels.Promo;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents.Event2;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.ReadMoreDialogFragment;
import com.soltator.android.marketsection.adapters.PromoAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PromosBand extends BaseBand {
    /**
     * The nested adapter owns the visible copy of the promos; it is refilled from the promos field
     * on every bind.
     */
    final PromoAdapter promosAdapter;
    static String TAG = PromosBand.class.getSimpleName();

    static final class PromosViewHolder extends RecyclerView.ViewHolder {
        public PromosViewHolder(View itemView) {
            super(itemView);
            wineList = (RecyclerView) itemView.findViewById(R.id.wines);
            titleView = (TextView) itemView.findViewById(R.id.promos_title);
            subtitleView = (TextView) itemView.findViewById(R.id.promos_subtitle);
            pictureView = (ImageView)itemView.findViewById(R.id.expert_picture);
        }
        
        RecyclerView wineList;
        TextView titleView;
        TextView subtitleView;
        ImageView pictureView;
    }
    
    /**
     * Filled by load() and cleared at the start of each load, so results from an earlier load
     * never mix with new ones.
     */
    private List<Promo> promos = new ArrayList<Promo>();
    /**
     * Set by load(). bindViewHolder() uses it to choose the curator data, and the read-more dialog
     * receives it as well.
     */
    String country;
    FragmentActivity activity;
    private String curatorFirstName = "";
    String curatorFullName = "";
    String curatorRating = "";
    String curatorRegion = "";
    int position = 0;
    /**
     * Keeps the last picture that loaded, because a failed lookup in load() leaves it unchanged.
     */
    private Drawable curatorPicture;
    Long curatorUserId = null;
    
    @Override
    public final int getRowCount() {
        // The nested list lives inside one row, so the band always has one row.
        return 1;
    }
    
    public PromosBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, FragmentActivity activity) {
        super(adapter);
        promosAdapter = new PromoAdapter(activity);
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_promos, parent, false);
        PromosViewHolder viewHolder = new PromosViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PromosViewHolder itemViewHolder = (PromosViewHolder) holder;
        if (promos != null) {
            itemViewHolder.wineList.setAdapter(promosAdapter);
            itemViewHolder.wineList.setNestedScrollingEnabled(false);
            itemViewHolder.wineList.setHasFixedSize(true);
            // Clearing listeners first stops a rebound, recycled holder from stacking several
            // scroll listeners.
            itemViewHolder.wineList.clearOnScrollListeners();
            itemViewHolder.wineList.addOnScrollListener(new PromosListListener(this, itemViewHolder));

            // Setup curator data shown.
            curatorFirstName = "";
            curatorFullName = "";
            curatorRating = "";
            curatorRegion = "";
            curatorUserId = null;
            
            // USA
            if ("us".equals(country)) {
                curatorFirstName = "Alan";
                curatorFullName = "Alan Fenwick";
                curatorRating = "5";
                curatorRegion = "the U.S.";
                curatorUserId = 11916380L;
            } else if ("gb".equals(country)) {
                curatorFirstName = "Sam";
                curatorFullName = "Sam Carter";
                curatorRating = "1";
                curatorRegion = "the UK.";
            } else if ("dk".equals(country)) {
                curatorFirstName = "Nils";
                curatorFullName = "Nils Halvorsen";
                curatorRating = "1";
                curatorRegion = "Danmark";
                curatorUserId = 798352L;
            } else if ("es".equals(country)) {
                curatorFirstName = "Diego";
                curatorFullName = "Diego Ortega";
                curatorRating = "1";
                curatorRegion = "España";
                curatorUserId = 13124171L;
            } else if ("it".equals(country)) {
                curatorFirstName = "Marco";
                curatorFullName = "Marco Ferri";
                curatorRating = "2";
                curatorRegion = "Italia";
                curatorUserId = 12919404L;
            } else if ("nl".equals(country)) {
                curatorFirstName = "Joris";
                curatorFullName = "Joris Dekker";
                curatorRating = "1.5";
                curatorRegion = "België en Nederland";
                curatorUserId = 639771L;
            } else if ("de".equals(country)) {
                curatorFirstName = "Lukas";
                curatorFullName = "Lukas Brenner";
                curatorRating = "1";
                curatorRegion = "Deutschland";
            } else if ("fr".equals(country)) {
                curatorFirstName = "Sam";
                curatorFullName = "Sam Moreau";
                curatorRating = "1.5";
                curatorRegion = "France";
                curatorUserId = 4850948L;
            }
            // The subtitle string takes first name, rating and region as its format arguments, in
            // that order.
            itemViewHolder.subtitleView.setText(activity.getString(R.string.im_the_wine_curator_at_soltator, curatorFirstName, curatorRating, curatorRegion));
            // The try covers only setting the listener; the getString calls inside onClick run
            // later, on click, outside this catch.
            try {
                itemViewHolder.subtitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainApplication.getApplicationInstance().trackEvent(Event2.MARKET_ACTION_BAND.code, new Serializable[] {
                                "Band type", "Promo offers", "Action", "Read more", "Position of the band", getBandPosition(0) });
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        // Any read-more dialog already present under the same tag is removed
                        // first, so only one is ever shown. Adding the transaction to the back
                        // stack lets the back button close the dialog.
                        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("ReadMoreDialogFragment");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);

                        ReadMoreDialogFragment
                                .createWithCountry(activity.getString(R.string.handpicked_soltator_deals),
                                        activity.getString(R.string.my_name_is__, curatorFullName, curatorRating, curatorRegion),
                                        country, curatorUserId)
                                .show(ft, "ReadMoreDialogFragment");
                    }
                });
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "NotFoundException: " + e);
            }
            // With no picture, whatever image the view already had is left in place.
            if (curatorPicture != null) {
                itemViewHolder.pictureView.setImageDrawable(curatorPicture);
            }

            // The adapter's list is replaced as a whole rather than appended to, so rebinding does
            // not duplicate entries.
            promosAdapter.promos.clear();
            promosAdapter.promos.addAll(promos);
            promosAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public final void load(final BandCallback callback) {
        promos.clear();
        // Country is read from the wine-list preferences, but state from ApiClient's preferences.
        // A null country skips the request and reports not loaded.
        country = MainApplication.getWineListPrefs().getString("pref_key_country", null);
        final String stateSelection = ApiClient.getInstance().getPreferences().getString("pref_key_state", null);
        if (country != null) {
            try {
                // The drawable is found by name, for example "market_promos_fr". Any failure is
                // swallowed and curatorPicture keeps its earlier value.
                curatorPicture = ContextCompat.getDrawable(activity,
                        activity.getResources().getIdentifier("market_promos_" + country, "drawable", activity.getPackageName()));
            } catch (Exception ex) {}
            
            ApiClient.getInstance().soltatorGoApi.getPromos(country, country, stateSelection).enqueue(new retrofit2.Callback<List<Promo>>() {
                @Override
                public void onResponse(retrofit2.Call<List<Promo>> call, retrofit2.Response<List<Promo>> response) {
                    // The current time is taken once per response, so every promo is checked
                    // against the same instant.
                    Date date = new Date(System.currentTimeMillis());
                    if (response.raw().isSuccessful()) {
                        for (Promo promo : response.body()) {
                            // A promo is kept only when its product and product URL exist, its
                            // megaphone start date exists and is before now, and its end date
                            // exists and is after now. offer itself is assumed non-null.
                            if (!(promo.product == null || promo.product.url == null || promo.offer.megaphone_valid_from == null || !date.after(promo.offer.megaphone_valid_from) 
                                    || promo.offer.ends_at == null || !date.before(promo.offer.ends_at))) {
                                // Promos without a price are dropped; the sort below reads
                                // offer.price.price.
                                if (promo.offer.price != null) {
                                    if (country.equals("us")) {
                                        // In the US a state must be stored, and its state code in
                                        // upper case must appear in promo.states. For example, a
                                        // stored state whose code is "ca" matches an entry "CA".
                                        if (stateSelection != null && promo.states.contains(Address.getStateCode(stateSelection, activity).toUpperCase())
                                                && (promo.offer.ends_at == null || (promo.offer.ends_at != null && date.before(promo.offer.ends_at)))) {
                                            promos.add(promo);
                                        }
                                    } else if (promo.offer.ends_at == null || (promo.offer.ends_at != null && date.before(promo.offer.ends_at))) {
                                        promos.add(promo);
                                    }
                                }
                            }
                        }
                    }

                    // Sort the list by price in ascending order.
                    if (promos.size() >= 1) {
                        Collections.sort(promos, new Comparator() {
                            @Override
                            public int compare(Object arg0, Object arg1) {
                                Promo promo0 = (Promo) arg0;
                                Promo promo1 = (Promo) arg1;
                                // Sorts by ascending price, so an offer at 9.99 comes before one
                                // at 14.5.
                                return Float.compare(promo0.offer.price.price, promo1.offer.price.price);
                            }
                        });
                        // onLoaded is called before the analytics event is posted.
                        callback.onLoaded();
                        // Analytics.
                        EventPoster.postEvent(Event2.MARKET_SHOW_BAND, new Serializable[] { "Band type", "Promo offers", 
                                "Position of the band", getBandPosition(0) });
                    } else {
                        callback.onNotLoaded();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<List<Promo>> call, Throwable t) {
                    callback.onNotLoaded();
                }
            });
        } else {
            callback.onNotLoaded();
        }
    }
}
