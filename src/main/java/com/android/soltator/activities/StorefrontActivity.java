/*
 * Opens a merchant's storefront from the "merchant_id" extra, which defaults to 0 when absent. It
 * posts a show event, then builds the bands from the merchant stored in the database. If the
 * merchant is not stored, it first fetches the merchant, saves it through MerchantHelper and loads
 * it back from the database. showMerchant sets a merchant header band followed by five wine bands
 * for that merchant id and loads them. An unsuccessful or empty fetch, or a failed request, closes
 * the screen, and the menu opens the filters screen for the same merchant.
 */
package com.android.soltator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Merchant;
import com.android.vivino.jsonModels.MerchantHelper;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.activities.BandsActivity;
import com.soltator.android.marketsection.bands.BestRedsSection;
import com.soltator.android.marketsection.bands.BestWhitesSection;
import com.soltator.android.marketsection.bands.BestYouLikeSection;
import com.soltator.android.marketsection.bands.MerchantBinder;
import com.soltator.android.marketsection.bands.OnSaleBinder;
import com.soltator.android.marketsection.bands.TopPicksBinder;
import com.soltator.android.wineexplorer.activities.StorefrontMoreFiltersActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A merchant's storefront (extra merchant_id): the merchant's details, then the merchant's wines
 * picked for the user, on sale, top picks, best reds and best whites. A merchant not stored yet is
 * fetched first; the screen closes when it cannot be found. Its menu opens the explorer filters
 * for the merchant's wines.
 */
public class StorefrontActivity extends BandsActivity {

    /**
     * Read once in onCreate, and used by the bands and by the filters menu item.
     */
    private long merchantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        merchantId = getIntent().getLongExtra("merchant_id", 0);
        // The event is posted before the merchant is known, so it is sent even when the screen
        // later closes.
        EventPoster.postEvent(AnalyticsEvents.Event2.MERCHANT_STOREFRONT_SCREEN_SHOW, "Merchant ID", merchantId);

        // The local database is checked first, so a stored merchant is shown without any network
        // request.
        Merchant merchant = SoltatorDbHelper.merchantDao.load(merchantId);
        if (merchant != null) {
            showMerchant(merchant);
        } else {
            // The progress view is hidden again on every response and failure path.
            progress.setVisibility(android.view.View.VISIBLE);
            ApiClient.getInstance().soltatorGoApi.getMerchant(String.valueOf(merchantId)).enqueue(new Callback<MerchantBackend>() {
                @Override
                public void onResponse(Call<MerchantBackend> call, Response<MerchantBackend> response) {
                    progress.setVisibility(android.view.View.GONE);
                    if (response.isSuccessful() && response.body() != null) {
                        MerchantHelper.saveMerchant(response.body());
                        // The merchant is loaded back from the database after saving, so both
                        // paths pass the same stored Merchant type to showMerchant.
                        showMerchant(SoltatorDbHelper.merchantDao.load(merchantId));
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<MerchantBackend> call, Throwable t) {
                    progress.setVisibility(android.view.View.GONE);
                    finish();
                }
            });
        }
    }

    private void showMerchant(Merchant merchant) {
        // A response can arrive after the activity has started finishing; then no bands are built.
        if (isFinishing()) {
            return;
        }
        setTitle(merchant.getName());
        // All five wine bands share this event code and the storefront source, so their actions
        // are logged as storefront actions.
        int event = AnalyticsEvents.Event2.MERCHANT_STOREFRONT_ACTION_BAND.code;
        ScreenSource source = ScreenSource.MERCHANT_STOREFRONT;
        // The bands are registered between newBands and loadBands, in the order written here.
        newBands();
        add(new MerchantBinder(adapter, this, merchant));
        add(new BestYouLikeSection(adapter, this, getSupportFragmentManager(), merchantId, event, source));
        add(new OnSaleBinder(adapter, this, getSupportFragmentManager(), merchantId, event, source));
        add(new TopPicksBinder(adapter, this, getSupportFragmentManager(), merchantId, event, source));
        add(new BestRedsSection(adapter, this, getSupportFragmentManager(), merchantId, event, source));
        add(new BestWhitesSection(adapter, this, getSupportFragmentManager(), merchantId, event, source));
        loadBands();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.storefront_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_explorer_filters) {
            // The filters screen receives the same "merchant_id" extra.
            startActivity(new Intent(this, StorefrontMoreFiltersActivity.class).putExtra("merchant_id", merchantId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
