package com.android.vivino.cart;

/**
 * The screen a purchase started from, reported with the buy events under its label.
 */
public enum TrackingScreen {
    MARKET("Market"),
    MERCHANT_STOREFRONT("Merchant-Storefront"),
    WE_RESULT("Wine-Explorer-Result"),
    WINE_PAGE_WINERY_WINES("Wine-Page-Winery-Wines"),
    WINE_PAGE_SIMILAR_WINES("Wine-Page-Similar-Wines"),
    TOP_LISTS("Top-Lists"),
    NEWS_FEED("News-Feed"),
    MY_WINES("My-Wines"),
    UNKNOWN("Unknown");

    private final String label;

    TrackingScreen(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
