package com.android.vivino.databasemanager.othermodels;

import android.content.Context;

import java.io.Serializable;

import soltator.web.app.R;

/**
 * A postal address; also stored as JSON (see AddressConverter). For the US, state holds either a
 * state name or its two-letter code: getStateCode and getStateName map between the two through
 * the parallel arrays us_states and us_state_codes.
 */
public class Address implements Serializable {
    public String country;
    public String state;
    public String street;
    public String street2;
    public String city;
    public String zip;

    public String getStateCode(Context context) {
        return getStateCode(state, context);
    }

    public String getStateName(Context context) {
        return getStateName(state, context);
    }

    /**
     * @return the lower case code of the given state name or code, or null when it names no state
     */
    public static String getStateCode(String state, Context context) {
        int index = indexOfState(state, context);
        return index >= 0 ? context.getResources().getStringArray(R.array.us_state_codes)[index] : null;
    }

    /**
     * @return the name of the given state name or code, or null when it names no state
     */
    public static String getStateName(String state, Context context) {
        int index = indexOfState(state, context);
        return index >= 0 ? context.getResources().getStringArray(R.array.us_states)[index] : null;
    }

    private static int indexOfState(String state, Context context) {
        if (state == null || context == null) {
            return -1;
        }
        String trimmed = state.trim();
        String[] names = context.getResources().getStringArray(R.array.us_states);
        String[] codes = context.getResources().getStringArray(R.array.us_state_codes);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equalsIgnoreCase(trimmed) || names[i].equalsIgnoreCase(trimmed)) {
                return i;
            }
        }
        return -1;
    }
}
