/*
 * Builds a confirmation dialog from three arguments: the picked item's filter type, its position,
 * and the filter types that conflict with it. The conflicting types are turned into their label
 * strings and joined into the message. OK hands the three original values back to the host
 * activity, and Cancel only closes the dialog. The values live in the fragment's argument Bundle,
 * so newInstance is the way to create it, and they survive the dialog being recreated.
 */
package com.soltator.android.wineexplorer.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.android.vivino.cart.ExploreNavigation;
import com.soltator.android.wineexplorer.R;

import java.util.ArrayList;

/**
 * Asks whether to clear the filters that block the item the user picked. On OK the host activity
 * (an OnOkListener) gets the item's filter type, its position and the blocking filter types.
 */
public class FilterConflictDialogFragment extends DialogFragment {
    public static final String TAG = FilterConflictDialogFragment.class.getSimpleName();
    private static final String ARG_FILTER_TYPE = "filter_type";
    private static final String ARG_POSITION = "position";
    private static final String ARG_BLOCKING_FILTERS = "blocking_filters";

    public interface OnOkListener {
        void onOk(ExploreNavigation.FilterType filterType, int position, java.util.List<ExploreNavigation.FilterType> blockingFilters);
    }

    public static FilterConflictDialogFragment newInstance(ExploreNavigation.FilterType filterType, int position, ArrayList<ExploreNavigation.FilterType> blockingFilters) {
        FilterConflictDialogFragment fragment = new FilterConflictDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER_TYPE, filterType);
        args.putInt(ARG_POSITION, position);
        // The list is stored as a Serializable, which is why the parameter is an ArrayList and why
        // it is read back with an unchecked cast.
        args.putSerializable(ARG_BLOCKING_FILTERS, blockingFilters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ExploreNavigation.FilterType filterType = (ExploreNavigation.FilterType) getArguments().getSerializable(ARG_FILTER_TYPE);
        final int position = getArguments().getInt(ARG_POSITION);
        final ArrayList<ExploreNavigation.FilterType> blockingFilters = (ArrayList<ExploreNavigation.FilterType>) getArguments().getSerializable(ARG_BLOCKING_FILTERS);
        // Labels are joined with ", " between them: one blocking type gives just its label, and
        // two give "first, second".
        StringBuilder names = new StringBuilder();
        for (ExploreNavigation.FilterType blockingFilter : blockingFilters) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(getString(nameOf(blockingFilter)));
        }
        // The joined labels fill the message string's single format argument.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.explorer_filter_conflict_title)
                .setMessage(getString(R.string.explorer_filter_conflict_message, names))
                .setPositiveButton(R.string.explorer_filter_conflict_ok, new DialogInterface.OnClickListener() {
                    // The activity is looked up at click time and must implement OnOkListener, or
                    // the cast throws.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnOkListener) getActivity()).onOk(filterType, position, blockingFilters);
                    }
                })
                .setNegativeButton(R.string.explorer_filter_conflict_cancel, null)
                .create();
    }

    /**
     * Maps a filter type to its label resource. Any type other than the five named here falls
     * through to the regions label.
     */
    private static int nameOf(ExploreNavigation.FilterType filterType) {
        switch (filterType) {
            case TYPES:
                return R.string.explorer_wine_types;
            case STYLES:
                return R.string.explorer_regional_styles;
            case COUNTRIES:
                return R.string.explorer_countries;
            case GRAPES:
                return R.string.explorer_grapes;
            case FOODS:
                return R.string.explorer_food_pairings;
            default:
                return R.string.explorer_regions;
        }
    }
}
