/*
 * Fetches the current user's recommended wine style ids, keeps up to five of them in random order
 * and passes them to the inherited loadBand. The fixed overrides supply the band's title (the
 * passed name unchanged), type label, screen source and a null default style. A non-successful
 * response, a transport failure or an empty list ends in callback.onNotLoaded() instead.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.marketsection.BandCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CurrentStyleSection extends MarketBand {
    public CurrentStyleSection(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, Activity activity, FragmentManager
            fragmentManager, int i) {
        super(adapter, activity, fragmentManager, i);
    }

    @Override
    public final String getBandTitle(String nameWithSpace) {
        return nameWithSpace;
    }

    @Override
    public final boolean showSubheading() {
        return true;
    }

    @Override
    public final String getBandType() {
        return "Explore something new";
    }

    @Override
    public final ScreenSource getSource() {
        return ScreenSource.MARKET;
    }

    @Override
    public final Long getDefaultStyleId() {
        return null;
    }

    @Override
    public final void load(final BandCallback callback) {
        // The request is enqueued asynchronously, so load returns at once and the outcome arrives
        // later in onResponse or onFailure.
        ApiClient.getInstance().soltatorApi.getUsersWineStylesRecommendation(MainApplication.getUserId()).enqueue(new retrofit2.Callback<List<Integer>>() {
            @Override
            public final void onResponse(retrofit2.Call<List<Integer>> call, retrofit2.Response<List<Integer>> response) {
                if (response.raw().isSuccessful()) {
                    List<Integer> styleIds = response.body();
                    if (!styleIds.isEmpty()) {
                        // Ids arrive as Integer; null entries are skipped and the rest widened to
                        // Long, so a list holding only nulls still reaches loadBand, as an empty
                        // list.
                        List<Long> styleIds2 = new ArrayList<>();
                        for (Integer id : styleIds) {
                            if (id != null) {
                                styleIds2.add(Long.valueOf((long) id));
                            }
                        }
                        // Pick up to five random recommended styles
                        Collections.shuffle(styleIds2);
                        // Shuffling before trimming makes the kept ids a random pick on each load:
                        // with eight ids, the list is shuffled and subList keeps the first five,
                        // as a view over the shuffled list.
                        if (styleIds2.size() > 5) {
                            styleIds2 = styleIds2.subList(0, 5);
                        }
                        loadBand(styleIds2, callback);
                    } else {
                        callback.onNotLoaded();
                    }
                } else {
                    callback.onNotLoaded();
                }
            }

            @Override
            public final void onFailure(retrofit2.Call<List<Integer>> call, Throwable t) {
                callback.onNotLoaded();
            }
        });
    }
}
