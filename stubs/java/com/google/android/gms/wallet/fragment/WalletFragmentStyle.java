/*
 * Stand-in for Google Play services' WalletFragmentStyle, written from its callers
 * YourOrderActivity and PlaceOrderActivity (the look of the wallet buy button).
 */
package com.google.android.gms.wallet.fragment;

import android.os.Bundle;

public final class WalletFragmentStyle {

    private final Bundle attributes = new Bundle();

    public WalletFragmentStyle setBuyButtonText(int buyButtonText) {
        attributes.putInt("buyButtonText", buyButtonText);
        return this;
    }

    public WalletFragmentStyle setBuyButtonAppearance(int buyButtonAppearance) {
        attributes.putInt("buyButtonAppearance", buyButtonAppearance);
        return this;
    }

    /** A width of -1 fills the parent, -2 wraps the content. */
    public WalletFragmentStyle setBuyButtonWidth(int width) {
        attributes.putFloat("buyButtonWidth", width);
        return this;
    }

    /** A width in the given unit (TypedValue.COMPLEX_UNIT_*). */
    public WalletFragmentStyle setBuyButtonWidth(int unit, float width) {
        attributes.putInt("buyButtonWidthUnit", unit);
        attributes.putFloat("buyButtonWidth", width);
        return this;
    }

    /** A height of -1 fills the parent, -2 wraps the content. */
    public WalletFragmentStyle setBuyButtonHeight(int height) {
        attributes.putFloat("buyButtonHeight", height);
        return this;
    }

    /** A height in the given unit (TypedValue.COMPLEX_UNIT_*). */
    public WalletFragmentStyle setBuyButtonHeight(int unit, float height) {
        attributes.putInt("buyButtonHeightUnit", unit);
        attributes.putFloat("buyButtonHeight", height);
        return this;
    }
}
