package com.soltator.checkout;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Arrays;

/**
 * The US state names offered while a state is typed; the filter matches the start of a name.
 */
final class StateDropdownAdapter extends ArrayAdapter<String> {

    StateDropdownAdapter(Context context, int layoutRes) {
        super(context, layoutRes, Arrays.asList(context.getResources().getStringArray(R.array.us_states)));
    }
}
