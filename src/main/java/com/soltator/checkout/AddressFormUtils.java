package com.soltator.checkout;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashSet;

/**
 * The address form rules shared by the shipping and billing screens.
 */
final class AddressFormUtils {

    private AddressFormUtils() {
    }

    /**
     * Names the postal code field as the country calls it: ZIP code in the US, postcode in Great
     * Britain, postal code elsewhere.
     */
    static void setupZipLayout(String country, TextInputLayout zipLayout) {
        int hint;
        if ("us".equals(country)) {
            hint = R.string.checkout_prompt_zip;
        } else if ("gb".equals(country)) {
            hint = R.string.checkout_prompt_postcode;
        } else {
            hint = R.string.checkout_prompt_postal_code;
        }
        zipLayout.setHint(zipLayout.getContext().getString(hint));
    }

    /**
     * Marks every required field of the screen's form that is left empty, and clears the mark of
     * the filled ones. The state is required for the US only; fields the screen lacks are skipped.
     *
     * @return the names of the empty fields, e.g. [city, zip]; empty when the form is complete
     */
    static HashSet<String> findEmptyFields(Activity activity, String country) {
        HashSet<String> emptyFields = new HashSet<>();
        checkField(activity, R.id.full_name, "name", emptyFields);
        checkField(activity, R.id.address, "street", emptyFields);
        checkField(activity, R.id.city, "city", emptyFields);
        if ("us".equals(country)) {
            checkField(activity, R.id.state, "state", emptyFields);
        }
        checkField(activity, R.id.zip, "zip", emptyFields);
        checkField(activity, R.id.phone, "phone", emptyFields);
        checkField(activity, R.id.email, "email", emptyFields);
        return emptyFields;
    }

    private static void checkField(Activity activity, int id, String name, HashSet<String> emptyFields) {
        TextView field = (TextView) activity.findViewById(id);
        if (field == null) {
            return;
        }
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(activity.getString(R.string.required));
            emptyFields.add(name);
        } else {
            field.setError(null);
        }
    }
}
