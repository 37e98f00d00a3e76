/*
 * Supplies one show-all row per filter section and, on a tap, launches that section's picker
 * activity for a result. The row's position chooses the section, and with it the activity, the
 * extras and the request code. The current selections come from the ShowAllValues given at
 * construction and are read at tap time, so each picker starts from what is selected at that
 * moment.
 */
package com.soltator.android.wineexplorer.binders;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.databasemanager.othermodels.WineType;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.activities.FilterSelectCountryActivity;
import com.soltator.android.wineexplorer.activities.FilterSelectFoodPairingActivity;
import com.soltator.android.wineexplorer.activities.FilterSelectGrapeActivity;
import com.soltator.android.wineexplorer.activities.FilterSelectRegionalStyleActivity;
import com.soltator.android.wineexplorer.activities.FilterSelectVintageActivity;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.ArrayList;

/**
 * The "show all" row that ends each section of the filter list. It opens the section's picker for
 * a result, with the request codes the more-filters screen reads: grapes 1, countries 2,
 * vintages 3, regional styles 4 and foods 5.
 */
public final class ShowAllAdapter extends DataBinder<RecyclerView.ViewHolder> {
    /**
     * Queried only when a row is tapped, not when it is bound.
     */
    private final ShowAllValues values;

    public ShowAllAdapter(DataBindAdapter dataBindAdapter, ShowAllValues values) {
        super(dataBindAdapter);
        this.values = values;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explorer_show_all, parent, false)) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's context must be an Activity, because startActivityForResult needs one;
                // any other context makes this cast throw.
                openPicker((Activity) v.getContext(), position);
            }
        });
    }

    /**
     * Maps position to section: 0 is regional styles, 1 is food pairings, 2 is grapes, 3 is
     * countries, and any other value is vintages. Every selection except the wine types is copied
     * into a new ArrayList before it goes into the intent.
     */
    private void openPicker(Activity activity, int section) {
        Intent intent;
        int requestCode;
        switch (section) {
            case 0:
                intent = new Intent(activity, FilterSelectRegionalStyleActivity.class);
                // The regional style picker and the country picker both receive the same three
                // selections under the same keys.
                intent.putExtra("selected_regional_styles", new ArrayList<>(values.wineStyleIds()));
                intent.putExtra("selected_country_codes", new ArrayList<>(values.countryCodes()));
                intent.putExtra("selected_wine_types", values.wineTypes());
                requestCode = 4;
                break;
            case 1:
                intent = new Intent(activity, FilterSelectFoodPairingActivity.class);
                intent.putExtra("selected_food_ids", new ArrayList<>(values.foodPairingIds()));
                requestCode = 5;
                break;
            case 2:
                intent = new Intent(activity, FilterSelectGrapeActivity.class);
                // Grapes travel as a primitive long array, unboxed one by one; for example, ids
                // [12, 40] become long[]{12, 40}.
                long[] grapeIds = new long[values.grapeIds().size()];
                for (int i = 0; i < grapeIds.length; i++) {
                    grapeIds[i] = values.grapeIds().get(i);
                }
                intent.putExtra("grapes_list", grapeIds);
                requestCode = 1;
                break;
            case 3:
                intent = new Intent(activity, FilterSelectCountryActivity.class);
                intent.putExtra("selected_country_codes", new ArrayList<>(values.countryCodes()));
                intent.putExtra("selected_regional_styles", new ArrayList<>(values.wineStyleIds()));
                intent.putExtra("selected_wine_types", values.wineTypes());
                requestCode = 2;
                break;
            default:
                intent = new Intent(activity, FilterSelectVintageActivity.class);
                // Years are sent as an Integer list extra.
                intent.putIntegerArrayListExtra("selected_vintage_years", new ArrayList<>(values.wineYears()));
                requestCode = 3;
                break;
        }
        // The request code tells the activity's onActivityResult which picker has answered.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getItemCount() {
        // One row per entry in HeaderAdapter.TITLES, so row positions line up with the section
        // titles.
        return HeaderAdapter.TITLES.length;
    }

    /** The filter list's current selections, handed to the pickers. */
    public interface ShowAllValues {
        ArrayList<WineType> wineTypes();

        ArrayList<Long> wineStyleIds();

        ArrayList<Long> foodPairingIds();

        ArrayList<Long> grapeIds();

        ArrayList<String> countryCodes();

        ArrayList<Integer> wineYears();
    }
}
