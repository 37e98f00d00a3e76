/*
 * Stand-in for Google Play services' WalletFragmentOptions, written from its callers
 * YourOrderActivity and PlaceOrderActivity.
 */
package com.google.android.gms.wallet.fragment;

/**
 * Nothing set here can be read back; Play services' options expose environment, theme, mode and
 * style through getters.
 */
public final class WalletFragmentOptions {

    private int environment;
    private int theme;
    private int mode;
    private WalletFragmentStyle fragmentStyle;

    private WalletFragmentOptions() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private final WalletFragmentOptions options = new WalletFragmentOptions();

        private Builder() {
        }

        public Builder setEnvironment(int environment) {
            options.environment = environment;
            return this;
        }

        public Builder setTheme(int theme) {
            options.theme = theme;
            return this;
        }

        public Builder setMode(int mode) {
            options.mode = mode;
            return this;
        }

        public Builder setFragmentStyle(WalletFragmentStyle fragmentStyle) {
            options.fragmentStyle = fragmentStyle;
            return this;
        }

        public WalletFragmentOptions build() {
            return options;
        }
    }
}
