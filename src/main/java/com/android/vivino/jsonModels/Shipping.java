/*
 * Where an order goes: recipient name, postal address, phone and email, all public and
 * serializable.
 */
package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.othermodels.Address;

import java.io.Serializable;

public class Shipping implements Serializable {
    public String name;
    public Address address;
    public String phone;
    public String email;
}
