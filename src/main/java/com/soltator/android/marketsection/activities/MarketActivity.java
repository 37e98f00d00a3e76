/*
 * Builds one BinderAdapter holding every market band plus a LoadingBand at the end, shows the
 * loading row, attaches the adapter, and starts each band's load. Each band reports through a
 * BandCallback. onBandLoaded moves the report to the main thread, shows or hides the band through
 * BandsActivity.setVisible so the list gets exact range notifications, and decrements a pending
 * counter. The loading row is hidden when that counter reaches zero. The LoadingBand's own
 * callback calls loadBands again, which starts only bands not yet in started. Bands are cancelled
 * in onDestroy, and the EventBus registration spans onStart to onStop.
 */
package com.soltator.android.marketsection.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.android.soltator.camera.LabelCameraActivity;
import com.android.soltator.winedetails.data.ItemCount2;
import com.helpshift.support.SupportConversationActivity;

import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.BinderAdapter;
import com.soltator.android.marketsection.bands.CellarBandSection;
import com.soltator.android.marketsection.band.Band;
import com.soltator.android.marketsection.band.BestOfStyleBand;
import com.soltator.android.marketsection.band.CurrentStyleSection;
import com.soltator.android.marketsection.band.FriendsFavouritesSection;
import com.soltator.android.marketsection.band.LastRatedWinesBand;
import com.soltator.android.marketsection.band.MarketGuideAdapter;
import com.soltator.android.marketsection.band.SimilarWinesBand;
import com.soltator.android.marketsection.band.SuperCardSection;
import com.soltator.android.marketsection.band.WishlistSection;
import com.soltator.android.marketsection.band.WorthTastingSection;
import com.soltator.android.marketsection.band.ComputationalTopListSection;
import com.soltator.android.marketsection.band.DealOfWeekBand;
import com.soltator.android.marketsection.band.EditorialSection;
import com.soltator.android.marketsection.band.IntroBand;
import com.soltator.android.marketsection.band.LastCardBand;
import com.soltator.android.marketsection.band.LoadingBand;
import com.soltator.android.marketsection.band.PopularSearchesBand;
import com.soltator.android.marketsection.band.PriceAgentBand;
import com.soltator.android.marketsection.band.PromosBand;
import com.soltator.android.marketsection.band.RecommendedBand;
import com.soltator.android.marketsection.band.RecommendedMerchantsBand;
import com.soltator.android.marketsection.band.TopListSection;
import com.soltator.android.marketsection.band.VcBanner;
import com.soltator.android.wineexplorer.activities.MoreFiltersActivity;
import com.soltator.android.wineexplorer.activities.RecentSearchesActivity;
import com.soltator.android.wineexplorer.activities.WineExplorerActivity;
import com.soltator.android.wineexplorer.adapter.PopularSearchAdapter;
import com.soltator.android.wineexplorer.preset.WineExplorerPreset;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The market screen: the launcher, which hosts the market bands. Each band loads its own data; a
 * band shows its rows once it reports them loaded and stays hidden when it reports nothing to show.
 * A loading row stays at the end while any band is still loading.
 */
public class MarketActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private BinderAdapter adapter;
    /** The bands in display order, the loading row last. */
    private final List<Band> bands = new ArrayList<>();
    /**
     * Bands whose load has begun. loadBands subtracts them, so a band in this list is never loaded
     * again.
     */
    private final List<Band> started = new ArrayList<>();
    private LoadingBand loadingBand;
    /**
     * Loads started but not yet reported. loadBands raises it, each report on the main thread
     * lowers it, and zero hides the loading row.
     */
    private int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_activity);
        setTitle(R.string.market);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created before addBands because every band's constructor receives it.
        adapter = new BinderAdapter();
        addBands(getSupportFragmentManager());
        // Shown before the adapter is attached, so its row is already counted when the list first
        // lays out and needs no insert notification.
        loadingBand.show();
        recyclerView.setAdapter(adapter);
        // Loads start only after the adapter is attached. A report that arrives at once on the
        // main thread runs its notifications right away, and they need an attached list.
        loadBands();
    }

    /** Every market band in the order the screen shows them. */
    private void addBands(FragmentManager fragmentManager) {
        add(new IntroBand(adapter, this));
        add(new SuperCardSection(adapter, this, fragmentManager));
        add(new MarketGuideAdapter(adapter, this, fragmentManager));
        add(new DealOfWeekBand(adapter, this));
        add(new PromosBand(adapter, this));
        add(new RecommendedBand(adapter, this, fragmentManager));
        add(new BestOfStyleBand(adapter, this, fragmentManager, AnalyticsEvents.Event2.MARKET_ACTION_BAND.code));
        add(new CurrentStyleSection(adapter, this, fragmentManager, AnalyticsEvents.Event2.MARKET_ACTION_BAND.code));
        add(new ComputationalTopListSection(adapter, this, fragmentManager));
        add(new PriceAgentBand(adapter, this, fragmentManager));
        add(new TopListSection(adapter, this, fragmentManager));
        add(new EditorialSection(adapter, this, fragmentManager));
        add(new FriendsFavouritesSection(adapter, this, fragmentManager));
        add(new SimilarWinesBand(adapter, this, fragmentManager));
        add(new LastRatedWinesBand(adapter, this, fragmentManager));
        add(new WishlistSection(adapter, this, fragmentManager));
        add(new WorthTastingSection(adapter, this, fragmentManager));
        add(new CellarBandSection(adapter, this, fragmentManager));
        add(new RecommendedMerchantsBand(adapter, this));
        add(new VcBanner(adapter, this));
        // The presets are picked at random, so this band's searches can differ each time the
        // screen is created.
        add(new PopularSearchesBand(adapter, WineExplorerPreset.pickRandomPresets(), PopularSearchAdapter.PopularSearchViewType.VIEW_TYPE_2));
        add(new LastCardBand(adapter, this));
        // Created after the other bands and added with addBinder instead of add, so its row comes
        // last and it stays out of bands. That keeps it out of loadBands and pending, and
        // onDestroy does not cancel it.
        loadingBand = new LoadingBand(adapter, new BandCallback() {
            @Override
            public void onLoaded() {
                // When the loading row reports loaded, loadBands runs again. Bands already in
                // started are skipped, so only bands not yet started begin loading.
                loadBands();
            }

            @Override
            public void onNotLoaded() {
            }
        });
        adapter.addBinder((Band) loadingBand);
    }

    private void add(Band band) {
        bands.add(band);
        adapter.addBinder(band);
    }

    /** Starts the load of every band that has not started one yet. */
    private void loadBands() {
        // The bands not yet started. With the 22 bands above, the first call gives 22 and sets
        // pending to 22; a later call with all 22 in started gives none and leaves pending
        // unchanged.
        List<Band> toStart = new ArrayList<>(bands);
        toStart.removeAll(started);
        // Counted before any load starts, since a band may report at once.
        pending += toStart.size();
        // Marked as started before any load begins, so a report that leads back into loadBands
        // does not start them twice.
        started.addAll(toStart);
        for (final Band band : toStart) {
            band.load(new BandCallback() {
                @Override
                public void onLoaded() {
                    onBandLoaded(band, true);
                }

                @Override
                public void onNotLoaded() {
                    onBandLoaded(band, false);
                }
            });
        }
    }

    /** Bands may report from any thread; their rows change on the main thread. */
    private void onBandLoaded(final Band band, final boolean loaded) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A report after the screen started finishing changes nothing, and pending is not
                // lowered either.
                if (isFinishing()) {
                    return;
                }
                // A band that reported loaded is shown; a band that reported nothing to show is
                // hidden.
                setVisible(band, loaded);
                pending--;
                // With 22 started loads, the 22nd report brings pending to zero and removes the
                // loading row with a remove notification.
                if (pending == 0) {
                    setVisible(loadingBand, false);
                }
            }
        });
    }

    /**
     * Delegates to the shared static method, so this screen and the bands screens compute changed,
     * inserted and removed row ranges the same way.
     */
    private void setVisible(Band band, boolean visible) {
        BandsActivity.setVisible(adapter, band, visible);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events reach this screen only while it is
        // visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** The last card's "show me" opens the wine explorer. */
    public void onEventMainThread(ItemCount2 event) {
        // The EventBus onEventMainThread convention delivers this on the main thread. Any
        // ItemCount2 event opens the explorer, and the event's contents are not read.
        startActivity(new Intent(this, WineExplorerActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Loads that answer after the screen is gone are dropped.
        for (Band band : bands) {
            // Cancelling keeps late answers from reaching bands of a destroyed screen.
            band.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.market_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id opens one activity and returns true; ids not matched here fall through to
        // the superclass.
        if (item.getItemId() == R.id.menu_support_chat) {
            startActivity(new Intent(this, SupportConversationActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_shopping_carts) {
            startActivity(new Intent(this, CartsOverviewActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_all_merchants) {
            startActivity(new Intent(this, AllMerchantsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_label_camera) {
            startActivity(new Intent(this, LabelCameraActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_order_history) {
            startActivity(new Intent(this, OrderHistoryActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_explorer_filters) {
            startActivity(new Intent(this, MoreFiltersActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_recent_searches) {
            startActivity(new Intent(this, RecentSearchesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
