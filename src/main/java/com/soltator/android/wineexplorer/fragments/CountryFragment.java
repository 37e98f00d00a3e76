/*
 * Shows a RecyclerView of countries for one tab, built from the tab stored in its arguments, with
 * the host activity acting as the listener. While started, it listens on the default EventBus and
 * redraws the whole list whenever the search query or a country's selection changes, so both tabs
 * stay in step with the shared selection.
 */
package com.soltator.android.wineexplorer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltator.android.wineexplorer.adapter.CountryAdapter;

import de.greenrobot.event.EventBus;

/**
 * One tab of the country picker. Its host activity is the CountryListener that hands out the
 * countries and keeps the selection.
 */
public class CountryFragment extends Fragment {
    private static final String ARG_TAB = "tab";
    public CountryAdapter adapter;

    public enum CountryTab {
        POPULAR, ALL
    }

    /** The search query changed, so the listed countries did. */
    public static final class SearchQueryChangedEvent {
    }

    /** A country was selected or deselected on one of the tabs. */
    public static final class CountrySelectionChangedEvent {
        public final String code;

        public CountrySelectionChangedEvent(String code) {
            this.code = code;
        }
    }

    /**
     * Create fragments through this method so the tab lands in the arguments; onCreateView reads
     * it from there, and arguments survive the fragment being recreated.
     */
    public static CountryFragment newInstance(CountryTab tab) {
        CountryFragment fragment = new CountryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The host activity must implement CountryAdapter.CountryListener, or this cast throws.
        adapter = new CountryAdapter((CountryAdapter.CountryListener) getActivity(), (CountryTab) getArguments().getSerializable(ARG_TAB));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart, after onCreateView has set the adapter, so the event handlers
        // find it in place.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before the parent's onStop, so no event reaches a stopped fragment.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(SearchQueryChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * The event's code is not read; the whole list is rebound instead.
     */
    public void onEventMainThread(CountrySelectionChangedEvent event) {
        adapter.notifyDataSetChanged();
    }
}
