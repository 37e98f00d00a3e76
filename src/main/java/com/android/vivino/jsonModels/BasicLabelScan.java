package com.android.vivino.jsonModels;

public class BasicLabelScan {

    /** The scan id the server gives an uploaded label photo. */
    public long id;
}
