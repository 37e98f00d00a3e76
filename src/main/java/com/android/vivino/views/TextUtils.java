package com.android.vivino.views;

import android.content.Context;
import android.text.format.DateUtils;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.othermodels.Address;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Text formatting helpers shared by the screens.
 */
public class TextUtils {

    private TextUtils() {
    }

    /** The day of the date, e.g. "Mar 4, 2025" in English. */
    public static String getTime(Date date, Locale locale, Context context) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date);
    }

    /**
     * A price in its currency for the locale, with cents only when it has them: 12.0 USD gives
     * "$12", 12.5 gives "$12.50". Without a currency the plain number is given.
     */
    public static String avgPriceFormatter(float price, Currency currency, Locale locale) {
        NumberFormat format = currency == null ? NumberFormat.getNumberInstance(locale) : NumberFormat.getCurrencyInstance(locale);
        if (currency != null) {
            format.setCurrency(currency);
        }
        boolean whole = price == Math.rint(price);
        format.setMinimumFractionDigits(whole ? 0 : 2);
        format.setMaximumFractionDigits(whole ? 0 : 2);
        return format.format(price);
    }

    /** How long ago a review was written, e.g. "3 days ago"; empty without a date. */
    public static String getLogManagerReviewsDaysPassed(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }

    /** A price in its currency for the locale, always with the currency's decimals: 12.0 USD gives "$12.00". */
    public static String avgPriceFormatterWithZeroes(double price, Currency currency, Locale locale) {
        NumberFormat format = currency == null ? NumberFormat.getNumberInstance(locale) : NumberFormat.getCurrencyInstance(locale);
        int digits = 2;
        if (currency != null) {
            format.setCurrency(currency);
            digits = currency.getDefaultFractionDigits();
        }
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(price);
    }

    /** The same for an amount given as a BigDecimal; no amount gives "". */
    public static String avgPriceFormatterWithZeroes(BigDecimal price, Currency currency, Locale locale) {
        return price == null ? "" : avgPriceFormatterWithZeroes(price.doubleValue(), currency, locale);
    }

    /**
     * The name and address as lines: street, street2, city, then "CA 94110" (state code and zip);
     * empty parts are left out.
     */
    public static String getFormattedAddress(String name, Address address) {
        List<String> lines = new ArrayList<>();
        addLine(lines, name);
        if (address != null) {
            addLine(lines, address.street);
            addLine(lines, address.street2);
            addLine(lines, address.city);
            String state = android.text.TextUtils.isEmpty(address.state) ? null : address.getStateCode(MainApplication.getAppContext());
            addLine(lines, ((state != null ? state.toUpperCase(Locale.ENGLISH) + " " : "") + (address.zip != null ? address.zip : "")).trim());
        }
        return android.text.TextUtils.join("\n", lines);
    }

    private static void addLine(List<String> lines, String part) {
        if (!android.text.TextUtils.isEmpty(part)) {
            lines.add(part);
        }
    }
}
