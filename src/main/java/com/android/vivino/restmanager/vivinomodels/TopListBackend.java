/*
 * A TopList whose name, description, level and update date are private behind getters, plus a
 * public image, author and item list.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.TopList;
import com.android.vivino.restmanager.jsonModels.TopListItem;

import java.util.Date;
import java.util.List;

/**
 * A top list; level 1 to 4 is its place among the user's computational lists.
 */
public class TopListBackend extends TopList {
    private String name;
    private String description;
    private Integer level;
    private Date updated_at;
    public WineImageBackend image;
    public UserBackend author;
    /**
     * The ranked entries; TopListHelper.saveVintageTopListRatings takes such a list and stores
     * each entry's vintage statistics.
     */
    public List<TopListItem> items;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getLevel() {
        return level;
    }

    public Date getUpdated_at() {
        return updated_at;
    }
}
