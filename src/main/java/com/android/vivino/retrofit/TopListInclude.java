package com.android.vivino.retrofit;

/**
 * Value of the include_top_lists query of getVintageDetails; sent as the constant's name.
 */
public enum TopListInclude {
    reference
}
