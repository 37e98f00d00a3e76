package com.android.vivino.databasemanager.converters;

/**
 * Common superclass of the converters that parse stored text.
 */
public class BaseConverter {
}
