package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.TopList;
import com.android.vivino.restmanager.jsonModels.TopListItem;

import java.util.List;

public class TopListBackend extends TopList {
    public WineImageBackend image;
    public String author;
    public List<TopListItem> items;
}
