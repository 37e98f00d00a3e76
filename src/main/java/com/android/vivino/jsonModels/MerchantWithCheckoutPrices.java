/*
 * Pairs one merchant with the list of checkout prices it offers, both held in public serializable
 * fields.
 */
package com.android.vivino.jsonModels;

import com.android.vivino.restmanager.vivinomodels.MerchantBackend;

import java.io.Serializable;
import java.util.List;

public class MerchantWithCheckoutPrices implements Serializable {
    public MerchantBackend merchant;
    public List<CheckoutPrice> prices;
}
