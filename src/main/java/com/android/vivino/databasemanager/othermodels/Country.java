package com.android.vivino.databasemanager.othermodels;

import android.support.v4.util.Pair;

import java.util.Arrays;
import java.util.List;

/**
 * A market where the market guide is offered, looked up by the upper case country code: its
 * price ranges, the size of its catalogue and, for the US, the state codes it serves.
 */
public enum Country {
    US(Arrays.asList(new Pair<>(0, 15), new Pair<>(15, 30), new Pair<>(30, 60)), 1000, 10,
            Arrays.asList("ak", "al", "ar", "az", "ca", "co", "ct", "dc", "de", "fl", "ga", "hi", "ia", "id",
                    "il", "in", "ks", "ky", "la", "ma", "md", "me", "mi", "mn", "mo", "ms", "mt", "nc", "nd",
                    "ne", "nh", "nj", "nm", "nv", "ny", "oh", "ok", "or", "pa", "ri", "sc", "sd", "tn", "tx",
                    "ut", "va", "vt", "wa", "wi", "wv", "wy"));

    public final List<Pair> priceRange;
    public final int numberOfWines;
    public final int numberOfMerchants;
    public final List<String> states;

    Country(List<Pair> priceRange, int numberOfWines, int numberOfMerchants, List<String> states) {
        this.priceRange = priceRange;
        this.numberOfWines = numberOfWines;
        this.numberOfMerchants = numberOfMerchants;
        this.states = states;
    }
}
