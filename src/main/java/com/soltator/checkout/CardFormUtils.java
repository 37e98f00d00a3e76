package com.soltator.checkout;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.stripe.android.model.Card;

import java.util.Calendar;

/**
 * The card form rules of the billing screen, on Stripe's card checks. Each check returns whether
 * its fields are valid; with showErrors it also marks its field with "Required" or "Invalid", or
 * clears the mark. A passed check shows the next part of the form.
 */
final class CardFormUtils {

    private CardFormUtils() {
    }

    /**
     * Shows the brand of the number as soon as it is known and sizes the CVC field to it (four
     * digits for American Express, three for the others).
     */
    static boolean validateCardNumber(Activity activity, TextView numberView, View containerMonthYear, boolean showErrors, ImageView typeImage, EditText cvcView, TextInputLayout numberLayout) {
        String number = numberView.getText().toString();
        Card card = new Card(number, null, null, null);
        setCardTypeImage(TextUtils.isEmpty(number) ? null : card.getType(), typeImage);
        cvcView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Card.AMERICAN_EXPRESS.equals(card.getType()) ? 4 : 3)});
        boolean valid = card.validateNumber();
        if (showErrors) {
            showError(activity, numberLayout, TextUtils.isEmpty(number) ? R.string.required : valid ? 0 : R.string.invalid);
        }
        if (valid) {
            containerMonthYear.setVisibility(View.VISIBLE);
        }
        return valid;
    }

    /**
     * The month must be 1 to 12 and the year must be given.
     */
    static boolean validateExpiry(Activity activity, TextView monthView, TextView yearView, View containerCvc, boolean showErrors, TextInputLayout monthLayout, TextInputLayout yearLayout) {
        Integer month = parse(monthView);
        boolean monthValid = month != null && month >= 1 && month <= 12;
        boolean yearGiven = !TextUtils.isEmpty(yearView.getText());
        if (showErrors) {
            showError(activity, monthLayout, TextUtils.isEmpty(monthView.getText()) ? R.string.required : monthValid ? 0 : R.string.invalid);
            if (!yearGiven) {
                showError(activity, yearLayout, R.string.required);
            }
        }
        if (monthValid && yearGiven) {
            containerCvc.setVisibility(View.VISIBLE);
        }
        return monthValid && yearGiven;
    }

    /**
     * The year has two or four digits and is not before this year.
     */
    static boolean validateYear(Activity activity, TextView monthView, TextView yearView, View containerCvc, boolean showErrors, TextInputLayout yearLayout) {
        Integer year = parse(yearView);
        int length = yearView.getText().length();
        boolean valid = year != null && (length == 2 || length == 4) && fullYear(year) >= Calendar.getInstance().get(Calendar.YEAR);
        if (showErrors) {
            showError(activity, yearLayout, length == 0 ? R.string.required : valid ? 0 : R.string.invalid);
        }
        return valid;
    }

    /**
     * Month and year together name a month that has not ended yet.
     */
    static boolean validateExpiryRange(Activity activity, TextView monthView, TextView yearView, View containerCvc, boolean showErrors, TextInputLayout monthLayout, TextInputLayout yearLayout) {
        Integer month = parse(monthView);
        Integer year = parse(yearView);
        int length = yearView.getText().length();
        boolean valid = month != null && year != null && (length == 2 || length == 4) && new Card(null, month, year, null).validateExpiryDate();
        if (showErrors && !valid && month != null && year != null) {
            showError(activity, monthLayout, R.string.invalid);
            showError(activity, yearLayout, R.string.invalid);
        }
        if (valid) {
            containerCvc.setVisibility(View.VISIBLE);
        }
        return valid;
    }

    /**
     * Shows the brand's card image; an unknown or missing brand gets the plain card.
     */
    static void setCardTypeImage(String type, ImageView imageView) {
        int image;
        if (Card.VISA.equals(type)) {
            image = R.drawable.checkout_card_visa;
        } else if (Card.MASTERCARD.equals(type)) {
            image = R.drawable.checkout_card_mastercard;
        } else if (Card.AMERICAN_EXPRESS.equals(type)) {
            image = R.drawable.checkout_card_amex;
        } else if (Card.DISCOVER.equals(type)) {
            image = R.drawable.checkout_card_discover;
        } else {
            image = R.drawable.checkout_card_generic;
        }
        imageView.setImageResource(image);
        imageView.setContentDescription(type);
    }

    private static Integer parse(TextView view) {
        try {
            return Integer.valueOf(view.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int fullYear(int year) {
        return year < 100 ? 2000 + year : year;
    }

    /**
     * A message of 0 clears the mark; a missing layout shows nothing.
     */
    private static void showError(Activity activity, TextInputLayout layout, int message) {
        if (layout != null) {
            layout.setError(message == 0 ? null : activity.getString(message));
        }
    }
}
