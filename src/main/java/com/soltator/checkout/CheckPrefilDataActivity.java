package com.soltator.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.android.vivino.retrofit.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The checkout's entry: the cart starts it with its extras; it fetches the user's prefill (the
 * shipping and billing kept from an earlier order) and opens the checkout's first screen with it
 * as PURCHASE_ORDER_PREFILL when there is one. It stays below the checkout's screens (singleTask),
 * so the review screen closes them all by starting it with arg_close; it then closes too, as it
 * does once the user has gone back through them.
 */
public class CheckPrefilDataActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("arg_close", false)) {
            finish();
            return;
        }
        ApiClient.getInstance().soltatorGoApi.getPurchaseOrderPrefill().enqueue(new Callback<PurchaseOrderPreFill>() {
            @Override
            public void onResponse(Call<PurchaseOrderPreFill> call, Response<PurchaseOrderPreFill> response) {
                openCheckout(response.body());
            }

            @Override
            public void onFailure(Call<PurchaseOrderPreFill> call, Throwable t) {
                openCheckout(null);
            }
        });
    }

    private void openCheckout(PurchaseOrderPreFill prefill) {
        Intent intent = new Intent(this, YourOrderActivity.class).putExtras(getIntent());
        if (prefill != null) {
            intent.putExtra("PURCHASE_ORDER_PREFILL", prefill);
        }
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("arg_close", false)) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }
}
