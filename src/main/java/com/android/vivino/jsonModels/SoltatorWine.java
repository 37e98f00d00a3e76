/*
 * A serializable holder for one Merchant; it has no other fields.
 */
package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.vivinomodels.Merchant;

import java.io.Serializable;

public class SoltatorWine implements Serializable {
    public Merchant merchant;
}
