/*
 * Fetches the list of carts from the checkout API each time the activity resumes, saves each cart
 * through CartManager, and puts a new CartsOverviewAdapter over them in the list. The progress
 * view shows from the request until a response or a failure. The empty view appears only after a
 * successful response with no carts. Unsuccessful responses and failures go to CartNavigator's
 * error displays and leave the list as it was.
 */
package com.soltator.android.marketsection.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vivino.cart.CartManager;
import com.android.vivino.cart.CartNavigator;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.CartsOverviewAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's shopping carts, one per merchant, each with its bottles, subtotal, "shop more" and
 * "go to cart". The list is loaded again whenever the screen comes back, since the cart screens
 * change the carts.
 */
public class CartsOverviewActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private View emptyView;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carts_overview_activity);
        setTitle(R.string.shopping_carts);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.empty);
        progress = findViewById(R.id.progress);
        // Posted in onCreate rather than onResume, so it fires once per creation and not on every
        // return to the screen.
        EventPoster.postEvent(AnalyticsEvents.Event2.CARTS_OVERVIEW_SCREEN_SHOW);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on the first show and on every return, so both trigger a fresh load.
        loadCarts();
    }

    private void loadCarts() {
        progress.setVisibility(View.VISIBLE);
        ApiClient.getInstance().checkoutApi.getCarts().enqueue(new Callback<ArrayList<CartBackend>>() {
            @Override
            public void onResponse(Call<ArrayList<CartBackend>> call, Response<ArrayList<CartBackend>> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // A successful response with a null body counts as no carts, so the empty view
                    // shows.
                    ArrayList<CartBackend> carts = response.body() != null ? response.body() : new ArrayList<CartBackend>();
                    for (CartBackend cart : carts) {
                        // Saving each cart lets the cart screen find it with CartManager.findCart
                        // and skip its own fetch.
                        CartManager.saveCart(cart);
                    }
                    // A new adapter replaces the old one rather than merging into it, so carts
                    // removed elsewhere disappear.
                    recyclerView.setAdapter(new CartsOverviewAdapter(CartsOverviewActivity.this, carts));
                    emptyView.setVisibility(carts.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // On an error the previous adapter and empty-view state stay as they were.
                    CartNavigator.showErrorSnackbar(CartsOverviewActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CartBackend>> call, Throwable t) {
                progress.setVisibility(View.GONE);
                CartNavigator.showGenericError(CartsOverviewActivity.this);
            }
        });
    }
}
