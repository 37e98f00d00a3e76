package com.android.vivino.restmanager.jsonModels;

/**
 * What an activity is about (e.g. a user vintage).
 */
public interface ActivityItemObject {
}
