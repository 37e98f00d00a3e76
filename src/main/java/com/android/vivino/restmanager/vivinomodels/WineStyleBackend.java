/*
 * A WineStyle with its grapes, interesting facts, related style ids, foods and region.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Food;
import com.android.vivino.databasemanager.vivinomodels.WineStyle;

import java.util.List;

public class WineStyleBackend extends WineStyle {
    public List<MyGrape> grapes;
    public List<String> interesting_facts;
    public List<Long> related_wine_styles;
    public List<Food> food;
    public RegionBackend region;

    /**
     * A grape of the style, given by id; typically is a Boolean, so it can be null as well as true
     * or false.
     */
    public static class MyGrape {
        private long id;
        public Boolean typically;

        public long getId() {
            return id;
        }
    }
}
