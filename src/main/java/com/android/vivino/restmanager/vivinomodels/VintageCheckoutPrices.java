/*
 * A count of matched records and the list of records.
 */
package com.android.vivino.restmanager.vivinomodels;

import java.util.List;

public class VintageCheckoutPrices {
    public int records_matched;
    public List<RecordBackend> records;
}
