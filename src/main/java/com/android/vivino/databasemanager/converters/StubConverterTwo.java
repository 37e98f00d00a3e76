/*
 * An empty final class, declaring no members at all.
 */
package com.android.vivino.databasemanager.converters;

public final class StubConverterTwo {
}
