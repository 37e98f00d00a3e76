/*
 * A serializable billing record: name, address, card brand, last four digits and expiry month and
 * year.
 */
package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.othermodels.Address;

import java.io.Serializable;

public class Billing implements Serializable {
    public String name;
    public Address address;
    public String last4;
    public int exp_month;
    public int exp_year;
    public String brand;
}
