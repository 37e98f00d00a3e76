/*
 * One top-list entry: its rank and its vintage, both private, read only through getters, and
 * either may be null.
 */
package com.android.vivino.restmanager.jsonModels;

import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import java.io.Serializable;

public class TopListItem implements Serializable {
    private Integer rank;
    private VintageBackend vintage;

    public Integer getRank() {
        return rank;
    }

    public VintageBackend getVintage() {
        return vintage;
    }
}
