package com.soltator.android.features;

/**
 * The app's feature flags with their values. Each flag carries the type of its value: a comma
 * list of country codes for shop_markets, 1 (on) or 0 (off) for the others.
 */
public class FeatureFlags {

    public static final class FeatureFlag<T> {
        public static final FeatureFlag<String> shop_markets = new FeatureFlag<>("us");
        public static final FeatureFlag<Long> supercards = new FeatureFlag<>(1L);
        public static final FeatureFlag<Long> market_friends_favorites = new FeatureFlag<>(1L);
        public static final FeatureFlag<Long> market_intro_messages = new FeatureFlag<>(1L);
        public static final FeatureFlag<Long> market_show_friends_reviews = new FeatureFlag<>(1L);

        private final T value;

        private FeatureFlag(T value) {
            this.value = value;
        }
    }

    public static <T> T getValue(FeatureFlag<T> flag) {
        return flag.value;
    }
}
