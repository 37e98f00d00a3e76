/*
 * Copies the values of a database Price into a deprecated flat object whose fields all stay final.
 * Only the location's id is kept, not the location itself.
 */
package com.android.vivino.requestbodies;

import java.util.Currency;
import java.util.Date;

@Deprecated
public class Price {

    private final double amount;
    private final Date expires_at;
    private final Currency currency;
    private final long bottle_type_id;
    private final int bottle_quantity;
    private final Long location_id;

    public Price(com.android.vivino.databasemanager.vivinomodels.Price dbPrice) {
        this.amount = dbPrice.getAmount();
        this.expires_at = dbPrice.getExpires_at();
        this.currency = dbPrice.getCurrency();
        this.bottle_type_id = dbPrice.getBottle_type_id();
        this.bottle_quantity = dbPrice.getBottle_quantity();
        // When the database price has no local location, location_id stays null; otherwise it
        // takes that location's id.
        this.location_id = (dbPrice.getLocal_location() == null) ? null : dbPrice.getLocal_location().getId();
    }

}
