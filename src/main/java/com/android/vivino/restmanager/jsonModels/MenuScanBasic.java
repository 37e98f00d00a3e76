/*
 * No fields or methods are declared, so it carries no data.
 */
package com.android.vivino.restmanager.jsonModels;

public class MenuScanBasic {
}
