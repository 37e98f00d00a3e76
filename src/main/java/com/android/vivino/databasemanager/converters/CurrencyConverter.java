package com.android.vivino.databasemanager.converters;

import java.util.Currency;

/**
 * Stored as the ISO 4217 code, e.g. "EUR". Null maps to null both ways; a code that is not a known
 * currency reads back as null.
 */
public final class CurrencyConverter {
    public static Currency fromCode(String code) {
        if (code == null) {
            return null;
        }
        try {
            return Currency.getInstance(code);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String toCode(Currency currency) {
        return currency != null ? currency.getCurrencyCode() : null;
    }
}
