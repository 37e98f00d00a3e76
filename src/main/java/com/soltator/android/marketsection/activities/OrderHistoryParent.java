package com.soltator.android.marketsection.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.android.vivino.jsonModels.PurchaseOrder;
import com.soltator.android.marketsection.R;

/**
 * The order history screens: the subclass names its layout, which holds a progress_container
 * shown while orders load, and loads its orders in refresh. Up goes back.
 */
public abstract class OrderHistoryParent extends AppCompatActivity {

    protected View progressContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        progressContainer = findViewById(R.id.progress_container);
    }

    protected abstract int getLayoutId();

    protected abstract void refresh();

    /**
     * Shows the order again after it changed.
     */
    protected abstract void showPurchaseOrder(PurchaseOrder purchaseOrder);

    /**
     * Tells that the wines of an order could not be put in a cart, with the reason.
     */
    protected abstract void openCart(String message);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
