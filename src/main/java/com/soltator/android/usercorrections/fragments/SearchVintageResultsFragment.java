/*
 * Shows server search results from the whole catalogue for the current query. Between onStart and
 * onStop it listens on the default EventBus for SearchTextEvent. Each event cancels the pending
 * request and sends findVintages through ApiClient. On success it stores vintages not yet in the
 * local database before handing the list to SearchResultsAdapter. searchCall holds the in-flight
 * request so that a newer query or onDestroy can cancel it.
 */
package com.soltator.android.usercorrections.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.usercorrections.R;
import com.soltator.android.usercorrections.adapter.SearchResultsAdapter;
import com.soltator.android.usercorrections.events.SearchTextEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class SearchVintageResultsFragment extends VintageBoxFragment {

    /**
     * Shown with the query when a search returns nothing and the user vintage has no label scan.
     */
    private TextView noMatchTextView;
    /**
     * In-flight request, or null when none is pending.
     */
    private Call<List<VintageBackend>> searchCall;

    public static SearchVintageResultsFragment newInstance(UserVintage uv) {
        SearchVintageResultsFragment fragment = new SearchVintageResultsFragment();
        Bundle args = new Bundle();
        // Always one column, unlike the winery fragment, which picks one or two.
        args.putInt("column-count", 1);
        // Only the local id is kept; uv is reloaded from the database each time results arrive.
        args.putLong("arg_user_vintage_id", uv.getLocal_id());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only while started, so queries posted while stopped are missed.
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

        // The second argument is fixed to false here, while the winery fragment passes columnCount
        // > 1.
        adapter = new SearchResultsAdapter((AppCompatActivity)getActivity(), false);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.list);

        recyclerView.setAdapter(adapter);

        noMatchTextView = (TextView)view.findViewById(R.id.no_wine_match_TextView);

        return view;
    }

    public void onEventMainThread(SearchTextEvent event) {
        // Trimming makes a query of only spaces count as empty. In that case the old call is
        // cancelled and the message hidden, but no request is sent and the list keeps its last
        // results.
        final String searchText = event.text.trim();

        if(searchCall != null) {
            searchCall.cancel();
            searchCall = null;
        }

        noMatchTextView.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(searchText)) {

            Callback<List<VintageBackend>> callback = new Callback<List<VintageBackend>>() {
                @Override
                public void onResponse(final Call<List<VintageBackend>> call, final Response<List<VintageBackend>> response) {
                    // Only an HTTP success changes the list. On an error status the previous
                    // results stay, and searchCall is cleared either way.
                    if(response.raw().isSuccessful()) {
                        List<Vintage> vintageList = new ArrayList<>();
                        if(response.body() != null) {
                            // All inserts share one transaction. If saving throws,
                            // setTransactionSuccessful is never reached, so endTransaction in
                            // finally rolls the inserts back.
                            SoltatorDbHelper.vintageDao.getDatabase().beginTransaction();
                            try {
                                for(VintageBackend vintageBackend : response.body()) {
                                    // Stored vintages come from the database. New ones are saved,
                                    // and the backend object itself goes into the list as a
                                    // Vintage.
                                    Vintage vintage = SoltatorDbHelper.vintageDao.load(vintageBackend.getId());
                                    if (vintage == null) {
                                        VintageHelper.saveVintage(vintageBackend);
                                        vintageList.add(vintageBackend);
                                    }
                                    else {
                                        vintageList.add(vintage);
                                    }
                                }
                                SoltatorDbHelper.vintageDao.getDatabase().setTransactionSuccessful();
                            } finally {
                                SoltatorDbHelper.vintageDao.getDatabase().endTransaction();
                            }


                        }
                        // Reloaded here so the label scan state is current when results arrive.
                        UserVintage uv = SoltatorDbHelper.userVintageDao.load(getArguments().getLong("arg_user_vintage_id"));

                        ((SearchResultsAdapter)adapter).setData(vintageList, searchText, uv.getLabelScan() != null);

                        // With a label scan, the message stays hidden even on an empty result. The
                        // same flag tells setData whether a scan exists.
                        if(vintageList.isEmpty() && uv.getLabelScan() == null) {
                            noMatchTextView.setVisibility(View.VISIBLE);
                            // The query is HTML-escaped before going into the markup, so a query
                            // like "Rosé & Co" shows its ampersand as typed.
                            String msg = "<font color=#1e1e1e>" + getResources().getString(R.string.no_wines_found_matching_in_all_soltator) +
                                    "</font><br>" +
                                    "<font color=#a8a5a3>" +
                                    TextUtils.htmlEncode(searchText) +
                                    "</font>";
                            noMatchTextView.setText(Html.fromHtml(msg));
                        }

                    }
                    searchCall = null;
                }

                @Override
                public void onFailure(final Call<List<VintageBackend>> call, final Throwable t) {
                    // Cancelling a call makes Retrofit report it here. The identity check stops a
                    // call cancelled for a newer query from clearing the newer reference.
                    if(searchCall == call) {
                        searchCall = null;
                    }
                }
            };

            // The field is assigned before enqueue so that the next event can cancel this call.
            searchCall = ApiClient.getInstance().soltatorGoApi.findVintages(searchText);
            searchCall.enqueue(callback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelled so that no callback touches this fragment's views after destruction.
        if(searchCall != null) {
            searchCall.cancel();
            searchCall = null;
        }
    }
}
