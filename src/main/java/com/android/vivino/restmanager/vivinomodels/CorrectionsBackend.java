/*
 * A subclass of Corrections with no added fields or methods.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Corrections;

public class CorrectionsBackend extends Corrections {
}
