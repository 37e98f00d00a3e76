/*
 * Stores a SubscriptionName by constant name; null maps to FREE in both directions, so a null
 * never round-trips, and an unknown name makes valueOf throw.
 */
package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.SubscriptionName;

public final class SubscriptionNameConverter {
    public static SubscriptionName fromName(String name) {
        return name != null ? SubscriptionName.valueOf(name) : SubscriptionName.FREE;
    }

    public static String toName(SubscriptionName subscriptionName) {
        return subscriptionName != null ? subscriptionName.name() : SubscriptionName.FREE.name();
    }
}
