package com.android.soltator.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.vivino.cart.UsStateNames;
import com.android.vivino.databasemanager.vivinomodels.Merchant;
import com.android.vivino.jsonModels.SoltatorWine;
import com.soltator.android.marketsection.R;

/**
 * A merchant picked from the list of all merchants (the extra "wine" carries it): its name,
 * where it is and what it says about itself. "select_tab" names the tab to open; the prices tab is
 * the only one.
 */
public class WineDetailsWinesWithMerchantActivity extends AppCompatActivity {

    public static final int PRICES_TAB = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wines_with_merchant_activity);
        SoltatorWine wine = (SoltatorWine) getIntent().getSerializableExtra("wine");
        Merchant merchant = wine != null ? wine.merchant : null;
        if (merchant == null) {
            finish();
            return;
        }
        setTitle(merchant.getName());
        ((TextView) findViewById(R.id.merchant_name)).setText(merchant.getName());
        ((TextView) findViewById(R.id.location_text)).setText("us".equals(merchant.getCountry()) && merchant.getState() != null
                ? UsStateNames.toStateName(merchant.getState()) : merchant.getCountry());
        ((TextView) findViewById(R.id.description)).setText(merchant.getDescription());
    }
}
