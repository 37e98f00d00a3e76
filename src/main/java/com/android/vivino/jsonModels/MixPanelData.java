/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.android.vivino.jsonModels;

public class MixPanelData {
}
