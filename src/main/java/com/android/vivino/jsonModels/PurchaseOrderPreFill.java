/*
 * Only shipping and billing details, with no id, items or sums.
 */
package com.android.vivino.jsonModels;

import java.io.Serializable;

public class PurchaseOrderPreFill implements Serializable {
    public Shipping shipping;
    public Billing billing;
}
