package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.UserVisibility;

public final class UserVisibilityConverter {
    public static UserVisibility fromName(String name) {
        // Null stays null. An unknown name throws IllegalArgumentException from valueOf.
        return name != null ? UserVisibility.valueOf(name) : null;
    }

    public static String toName(UserVisibility visibility) {
        return visibility != null ? visibility.name() : null;
    }
}
