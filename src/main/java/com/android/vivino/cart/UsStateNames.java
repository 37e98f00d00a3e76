package com.android.vivino.cart;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.othermodels.Address;

/** Names of the US states for their two-letter codes. */
public final class UsStateNames {

    private UsStateNames() {
    }

    /** "ca" or "CA" gives "California"; what names no state is given back as it is. */
    public static String toStateName(String code) {
        String name = Address.getStateName(code, MainApplication.getAppContext());
        return name != null ? name : code;
    }
}
