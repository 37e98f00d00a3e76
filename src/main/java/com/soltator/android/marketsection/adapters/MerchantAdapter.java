/*
 * Lists up to five merchants from the local database, earliest created first, leaving out a fixed
 * set of ids, and shows each with its wine image, name and location. The query runs once in the
 * constructor, so the list stays fixed for the adapter's life. Tapping a row opens the merchant
 * screen with a one-based position.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.UsStateNames;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Merchant;
import com.android.vivino.databasemanager.vivinomodels.MerchantDao;
import com.soltator.android.marketsection.MarketMerchantActivity;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.viewholders.MarketMerchantViewHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;


public final class MerchantAdapter extends RecyclerView.Adapter {
    /**
     * Merchant ids excluded from the constructor's query.
     */
    private static final List<Long> merchantIds = Arrays.asList(new Long[]{18171L, 18554L, 18800L, 19136L, 19137L, 19138L, 19139L, 19151L, 19152L, 19153L, 19154L});
    Context context;
    private List<Merchant> merchants;
    int variant;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarketMerchantViewHolder(LayoutInflater.from(this.context).inflate(R.layout.market_merchant_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MarketMerchantViewHolder merchantViewHolder = (MarketMerchantViewHolder) holder;
        final Merchant merchant = this.merchants.get(position);
        // Without a medium square image, the pending load is cancelled so a recycled row does not
        // receive a previous merchant's image, and the square placeholder is shown.
        if (merchant.getWineImage() == null || merchant.getWineImage().getVariation_medium_square() == null) {
            Picasso.with(this.context).cancelRequest(merchantViewHolder.image);
            merchantViewHolder.image.setImageResource(R.drawable.thumbnail_placeholder_square);
        } else {
            RequestCreator request = Picasso.with(this.context).load(merchant.getWineImage().getVariation_medium_square());
            request.fit();
            request.centerCrop().into(merchantViewHolder.image, null);
        }
        merchantViewHolder.name.setText(merchant.getName());
        // Cleared first so that a recycled row shows no old location when neither branch below
        // sets one.
        merchantViewHolder.location.setText(null);
        // US merchants with a state show the full state name, looked up from the lower-cased code;
        // other merchants with a country show the country name as Locale displays it in the
        // default locale, e.g. "fr" gives "France" on an English device.
        if ("us".equals(merchant.getCountry()) && !TextUtils.isEmpty(merchant.getState())) {
            merchantViewHolder.location.setText(UsStateNames.toStateName(merchant.getState().toLowerCase()));
        } else if (!TextUtils.isEmpty(merchant.getCountry())) {
            String country = new Locale(MainApplication.userLocale.getLanguage(), merchant.getCountry()).getDisplayCountry();
            if (!TextUtils.isEmpty(country)) {
                merchantViewHolder.location.setText(country);
            }
        }
        merchantViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // getAdapterPosition is read at tap time, and + 1 makes it one-based, e.g. the
                // first row sends 1.
                MarketMerchantActivity.navigateTo((Activity) MerchantAdapter.this.context, merchant, "Merchants", merchantViewHolder.getAdapterPosition() + 1, ScreenSource.PREFERRED_MERCHANT);
            }
        });
    }

    @Override
    public final int getItemCount() {
        // A null list yields zero rows.
        return this.merchants != null ? this.merchants.size() : 0;
    }

    public MerchantAdapter(Context context, int variant) {
        this.context = context;
        this.variant = variant;
        // Ascending Created order with limit 5 gives the five earliest-created merchants whose ids
        // are not in merchantIds.
        this.merchants = SoltatorDbHelper.merchantDao.queryBuilder().orderAsc(MerchantDao.Properties.Created).where(MerchantDao.Properties.Id.notIn(merchantIds.toArray())).limit(5).build().list();
    }
}
