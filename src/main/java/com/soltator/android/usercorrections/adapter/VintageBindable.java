package com.soltator.android.usercorrections.adapter;

import com.android.vivino.databasemanager.vivinomodels.Vintage;

/**
 * A search result row that shows the vintage together with the typed search text.
 */
public interface VintageBindable {
    void bind(Vintage vintage, String searchText);
}
