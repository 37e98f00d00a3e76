/*
 * Prices a cart's purchase items against a single merchant as a background job and reports the
 * outcome by posting an event. For each item with a vintage it fetches that vintage's merchant
 * prices for the stored country and state. It then looks for the requested merchant and asks the
 * API to calculate a price for the item's unit count using that merchant's first price. Priced
 * items are collected together with the vintage ids that could not be priced. If nothing was
 * priced, a CheckoutResult is posted instead of a PartialCheckoutResult. Each Retrofit call uses
 * execute, so it blocks the calling thread.
 */
package com.soltator.android.checkout;

import android.net.Uri;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.jobqueue.BaseJob;
import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;
import com.android.vivino.jsonModels.MerchantWithCheckoutPrices;
import com.android.vivino.jsonModels.PurchaseItem;
import com.android.vivino.jsonModels.VCPriceCalculation;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.checkout.results.CheckoutResult;
import com.soltator.android.checkout.results.PartialCheckoutResult;
import com.soltator.android.checkout.results.PartialCheckoutResult.PriceCheckItem;
import com.soltator.android.marketsection.orders.OrderHistoryHelper;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CheckoutPriceJob extends BaseJob {
    private final String cartId;
    private final List<PurchaseItem> purchaseItems;
    private final Long merchantId;

    public CheckoutPriceJob(String cartId, List<PurchaseItem> purchaseItems, Long merchantId) {
        super(CheckoutPriceJob.class.getSimpleName());
        this.cartId = cartId;
        this.purchaseItems = purchaseItems;
        this.merchantId = merchantId;
    }

    @Override
    public final void execute() throws Throwable {
        // The price lookup sends the raw state value, while calculatePrice sends the code derived
        // from it.
        String countryCode = ApiClient.getInstance().getPreferences().getString("pref_key_country", "");
        String state = ApiClient.getInstance().getPreferences().getString("pref_key_state", null);
        String stateCode = Address.getStateCode(state, MainApplication.getAppContext());
        // Without items or a merchant there is nothing to price, so a CheckoutResult with a false
        // flag is posted.
        if (this.purchaseItems == null || this.purchaseItems.isEmpty() || this.merchantId == null) {
            postEvent(new CheckoutResult(this.cartId, false));
            return;
        }
        ArrayList<PriceCheckItem> pricedItems = new ArrayList<>();
        // Every vintage id is added here first, and the ids that get priced are taken out after
        // the loop.
        ArrayList<Long> unpricedVintageIds = new ArrayList<>();
        // Set when a merchant that isn't priced here has status 3; it only affects the result if
        // no item gets priced.
        boolean isUpToDateMerchants = false;
        for (PurchaseItem purchaseItem : this.purchaseItems) {
            if (purchaseItem.vintage != null) {
                unpricedVintageIds.add(purchaseItem.vintage.getId());
                try {
                    Response<MerchantCheckoutPricesAndAvailability> pricesResponse = ApiClient.getInstance().soltatorGoApi.getMerchantCheckoutPricesAndAvailability(purchaseItem.vintage.getId(), countryCode, state).execute();
                    if (pricesResponse.isSuccessful()) {
                        MerchantCheckoutPricesAndAvailability merchantCheckoutPricesAndAvailability = pricesResponse.body();
                        if (!(merchantCheckoutPricesAndAvailability.merchants_with_prices == null || merchantCheckoutPricesAndAvailability.merchants_with_prices.isEmpty())) {
                            for (MerchantWithCheckoutPrices merchantWithCheckoutPrices : merchantCheckoutPricesAndAvailability.merchants_with_prices) {
                                if (merchantWithCheckoutPrices.merchant != null) {
                                    // Entries for other merchants, or for the requested merchant
                                    // with no prices, fall through to the status check instead of
                                    // being priced.
                                    if (merchantWithCheckoutPrices.merchant.getId() != this.merchantId.longValue() || merchantWithCheckoutPrices.prices == null || merchantWithCheckoutPrices.prices.isEmpty()) {
                                        if (merchantWithCheckoutPrices.merchant.getStatus().intValue() == 3) {
                                            isUpToDateMerchants = true;
                                        }
                                    } else {
                                        // Only the first price of the matching merchant is used,
                                        // with the item's unit_count as the requested quantity.
                                        Response<VCPriceCalculation> priceResponse = ApiClient.getInstance().soltatorGoApi.calculatePrice(merchantWithCheckoutPrices.prices.get(0).id, purchaseItem.unit_count, null, countryCode, stateCode).execute();
                                        if (priceResponse.isSuccessful()) {
                                            VCPriceCalculation priceCalculation = priceResponse.body();
                                            Uri itemImageUrl = OrderHistoryHelper.getItemImageUrl(purchaseItem);
                                            // The stored quantity comes from the calculation
                                            // response, not from the requested unit count.
                                            pricedItems.add(new PriceCheckItem(purchaseItem.vintage.getId(), merchantWithCheckoutPrices.prices.get(0).id, priceCalculation.quantity, itemImageUrl != null ? itemImageUrl.toString() : null));
                                        }
                                        // Only the first matching merchant is priced
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                }
            }
        }
        // For example, if every lookup fails or no merchant matches, the posted flag is true only
        // if some merchant had status 3.
        if (pricedItems.isEmpty()) {
            postEvent(new CheckoutResult(this.cartId, isUpToDateMerchants));
            return;
        }
        // Vintages left in the list could not be priced
        for (PriceCheckItem priceCheckItem : pricedItems) {
            // Removes one entry for each priced vintage, so the list passed on holds only the
            // vintages that were not priced.
            unpricedVintageIds.remove(priceCheckItem.vintageId);
        }
        postEvent(new PartialCheckoutResult(pricedItems, unpricedVintageIds));
    }
}
