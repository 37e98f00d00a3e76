/*
 * Holds the merchants with their checkout prices as one Serializable list field.
 */
package com.android.vivino.jsonModels;

import java.io.Serializable;
import java.util.List;

public class MerchantCheckoutPricesAndAvailability implements Serializable {
    public List<MerchantWithCheckoutPrices> merchants_with_prices;
}
