/*
 * A LabelScan subclass with no extra fields or methods.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.LabelScan;

public class LabelScanBackend extends LabelScan {
}
