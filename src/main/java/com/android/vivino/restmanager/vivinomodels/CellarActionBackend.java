/*
 * A CellarAction that also carries a list of CellarHistory entries in history.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.CellarAction;
import com.android.vivino.databasemanager.vivinomodels.CellarHistory;

import java.util.List;

public class CellarActionBackend extends CellarAction {
    public List<CellarHistory> history;
}
