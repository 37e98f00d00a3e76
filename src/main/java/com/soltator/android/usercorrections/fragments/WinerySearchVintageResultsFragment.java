/*
 * Searches the local database for vintages of one winery as the user types. Between onStart and
 * onStop it listens on the default EventBus. Both SearchTextEvent and WinerySearchEvent run
 * searchVintages on an AsyncTask and hand the result to SearchResultsAdapter, or clear it when the
 * result is empty. searchVintages builds a raw SQL clause joining vintage, wine and winery, adds
 * one accent- and vowel-tolerant group of conditions per word, and restricts rows to one winery.
 * searchTask holds the running task so that a newer query or onDestroy can cancel it.
 */
package com.soltator.android.usercorrections.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.WineryReviewStatus;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.VintageDao;
import com.android.vivino.databasemanager.vivinomodels.WineDao;
import com.android.vivino.databasemanager.vivinomodels.WineryDao;
import com.soltator.android.usercorrections.R;
import com.soltator.android.usercorrections.adapter.SearchResultsAdapter;
import com.soltator.android.usercorrections.events.SearchTextEvent;
import com.soltator.android.usercorrections.events.WinerySearchEvent;

import de.greenrobot.event.EventBus;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class WinerySearchVintageResultsFragment extends VintageBoxFragment {
    private static final String TAG = WinerySearchVintageResultsFragment.class.getSimpleName();
    /**
     * Read from the arguments in onCreateView and passed explicitly to the static searchVintages.
     */
    private long wineryId;
    /**
     * Running search task, or null when none is running.
     */
    private AsyncTask<Void, Void, List<Vintage>> searchTask;

    public static WinerySearchVintageResultsFragment newInstance(long wineryId, UserVintage userVintage) {
        WinerySearchVintageResultsFragment fragment = new WinerySearchVintageResultsFragment();
        Bundle args = new Bundle();

        // The winery must already exist in the local database. A Completed review status gives two
        // columns, and any other status gives one.
        if(SoltatorDbHelper.wineryDao.load(wineryId).getReview_status() == WineryReviewStatus.Completed) {
            args.putInt("column-count", 2);
        }
        else {
            args.putInt("column-count", 1);
        }

        args.putLong("arg_winery_id", wineryId);
        args.putLong("arg_user_vintage_id", userVintage.getLocal_id());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set here rather than in newInstance because arguments are the only state that reaches
        // the new fragment.
        wineryId = getArguments().getLong("arg_winery_id");
        RecyclerView recyclerView = view.findViewById(R.id.list);
        // Set the adapter
        adapter = new SearchResultsAdapter((AppCompatActivity)getActivity(), columnCount > 1);
        // Unlike the catalogue fragment, the adapter flag here depends on columnCount.
        recyclerView.setAdapter(adapter);

        return view;
    }

    // Search for related wine
    public void onEventMainThread(WinerySearchEvent event) {
        // A submit runs exactly the same search as typing.
        onEventMainThread(new SearchTextEvent(event.text));
    }

    public void onEventMainThread(final SearchTextEvent event) {
        final String searchText = event.text.trim();

        if(searchTask != null) {
            // Once cancelled, AsyncTask skips onPostExecute, so stale results never replace newer
            // ones.
            searchTask.cancel(true);
            searchTask = null;
        }

        if(!TextUtils.isEmpty(searchText)) {

            searchTask = new AsyncTask<Void, Void, List<Vintage>>(){

                @Override
                protected List<Vintage> doInBackground(final Void... params) {
                    // Runs off the main thread because the raw query reads the database.
                    return searchVintages(event.text, wineryId);
                }

                @Override
                protected void onPostExecute(final List<Vintage> vintageList) {
                    // An empty result clears the list; this fragment shows no "no match" message.
                    if(!vintageList.isEmpty()) {
                        UserVintage uv = SoltatorDbHelper.userVintageDao.load(getArguments().getLong("arg_user_vintage_id"));
                        ((SearchResultsAdapter)adapter).setData(vintageList, searchText, uv.getLabelScan() != null);
                    }
                    else {
                        adapter.clear();
                    }

                    // Cleared once results are delivered, so the next event has nothing to cancel.
                    searchTask = null;
                }
            }.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(searchTask != null) {
            // Cancelled so that onPostExecute never runs against a destroyed fragment.
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    public static List<Vintage> searchVintages(String searchText, long wineryId) {
        // An empty query returns an empty list without touching the database.
        List<Vintage> vintageList = Collections.emptyList();

        if(!TextUtils.isEmpty(searchText)) {
            // Splits on single spaces. "Chateau  Margaux" with two spaces yields an empty middle
            // word, which the isEmpty check below skips.
            final String[] split = searchText.split(" ");

            // T is the vintage table in the query this clause is appended to. Wine and winery are
            // left joined onto it.
            String wherex = "left join WINE w on(T." + VintageDao.Properties.Wine_id.columnName + "=w." + WineDao.Properties.Id.columnName + ") ";
            wherex += "left join WINERY wi on(wi." + WineryDao.Properties.Id.columnName + "=w." + WineDao.Properties.Winery_id.columnName + ") ";

            wherex += "  where ";
            List<Object> params = new ArrayList<>();

            int spacing = 0;
            // Only the first 30 words are used, and later ones are ignored.
            int MAX_LENGTH = 30;
            for(int i = 0, splitLength = Math.min(MAX_LENGTH, split.length); i < splitLength; i++) {
                String item = split[i];

                // NFD splits "é" into "e" plus a combining mark, and the regex drops the mark.
                // Vowels then become "?", which matches any single character in GLOB. For example,
                // "Rosé" becomes "Rose" and then "R?s?".
                String searchFor = Normalizer.normalize(item, Normalizer.Form.NFD);
                searchFor = searchFor.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                searchFor = searchFor.replaceAll("[aeiou]", "?");
                searchFor = searchFor.replaceAll("[AEIOU]", "?");

                if(!TextUtils.isEmpty(searchFor)) {
                    // Conditions are joined with "and", so every word must match. spacing records
                    // that at least one group has been written.
                    if(spacing != 0) {
                        wherex += " and ";
                    }

                    // GLOB is case-sensitive, so a second pattern capitalises the first letter:
                    // "m?rg??x" becomes "M?rg??x".
                    String searchForUpperCase = Character.toUpperCase(searchFor.charAt(0)) + searchFor.substring(1);

                    // A word matches if the wine name or vintage name matches any one of three
                    // patterns: LIKE on the raw word, or GLOB on the two vowel-tolerant forms.
                    wherex += "(w." + WineDao.Properties.Name.columnName + " like ? OR ";
                    wherex += " w." + WineDao.Properties.Name.columnName + " glob ? OR ";
                    wherex += " w." + WineDao.Properties.Name.columnName + " glob ? OR ";

                    wherex += "T." + VintageDao.Properties.Name.columnName + " like ? OR ";
                    wherex += "T." + VintageDao.Properties.Name.columnName + " glob ? OR ";
                    wherex += "T." + VintageDao.Properties.Name.columnName + " glob ?  )";

                    // The parameters follow the order of the six placeholders above, three for the
                    // wine name and then three for the vintage name.
                    params.add("%" + item + "%");
                    params.add("*" + searchFor + "*");
                    params.add("*" + searchForUpperCase + "*");

                    params.add("%" + item + "%");
                    params.add("*" + searchFor + "*");
                    params.add("*" + searchForUpperCase + "*");
                    spacing = 1;
                }

            }

            // The winery id is bound last, matching the final placeholder added below.
            params.add(wineryId);

            wherex += " AND wi." + WineryDao.Properties.Id.columnName + "  = ? ";
            // Grouping by wine id keeps one row per wine. Rows are sorted by vintage name and
            // capped at 100.
            wherex += " group by w." + WineDao.Properties.Id.columnName +
                    " order by T." + VintageDao.Properties.Name.columnName + " asc limit 100";

            vintageList = SoltatorDbHelper.vintageDao.queryRawCreateListArgs(wherex, params).list();
        }
        return vintageList;
    }
}
