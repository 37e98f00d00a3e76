/*
 * Stores a RequestStatusType as its constant name and restores it with valueOf, which throws for
 * an unknown name; null stays null.
 */
package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.RequestStatusType;

public final class RequestStatusTypeConverter {
    public static RequestStatusType fromName(String name) {
        return name != null ? RequestStatusType.valueOf(name) : null;
    }

    public static String toName(RequestStatusType status) {
        return status != null ? status.name() : null;
    }
}
