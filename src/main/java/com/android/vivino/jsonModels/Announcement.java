/*
 * An empty type: parsing JSON into it keeps no fields.
 */
package com.android.vivino.jsonModels;

public class Announcement {
}
