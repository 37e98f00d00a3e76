/*
 * A UserWineStyle with two Ranking values, named country and friends, grouped in a Rankings
 * holder.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Ranking;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;

public class UserWineStyleBackend extends UserWineStyle {
    public Rankings rankings;

    public static class Rankings {
        public Ranking country;
        public Ranking friends;
    }
}
