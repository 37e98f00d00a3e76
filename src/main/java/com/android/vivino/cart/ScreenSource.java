/*
 * Lists the screens from which navigation can start, each paired with a display label stored in
 * the public label field. The constants are passed around as values. For example, one travels as
 * the FROM_SCREEN extra of a vintage details intent, and another is the source argument when a
 * comparison row opens a vintage.
 */
package com.android.vivino.cart;

public enum ScreenSource {
    SERVER_CALL("Server-Call"),
    MYLOG("My-Log"),
    SCAN("Scan"),
    SCAN_WLS("Scan-WLS"),
    SCAN_CM("Scan-CM"),
    GLOBAL_SEARCH("Global-Search"),
    MY_WINES_SEARCH("My-Wines-Search"),
    NEWSFEED("Newsfeed"),
    DEEP_LINK("Deep-Link"),
    PUSH_NOTIFICATION("Push-Notification"),
    RATING_REMINDER("Rating-Reminder"),
    ACTIVITY_DETAILS("Activity-Details"),
    PROFILE_LATEST("Profile-Latest"),
    PROFILE_WISHLIST("Profile-Wishlist"),
    PROFILE_TOPRATED("Profile-Top rated"),
    PROFILE_STYLELIST("Profile-Style list"),
    MYPROFILE_LATEST("MyProfile-Latest"),
    MYPROFILE_WISHLIST("MyProfile-Wishlist"),
    MYPROFILE_TOPRATED("MyProfile-Top rated"),
    MYPROFILE_STYLELIST("My Profile-Style list"),
    MY_WINES("My-Wines"),
    MY_WINES_RATED("My-Wines-Rated"),
    MY_WINES_WISHLIST("My-Wines-Wishlist"),
    MY_WINES_CELLAR("My-Wines-Cellar"),
    REGIONAL_STYLE("Regional-Style"),
    WINERY("Winery"),
    VINTAGE_COMPARISON("Vintage-Comparison"),
    SIMILAR_WINES_WINE_PAGE("Similar-Wines-Wine-Page"),
    SIMILAR_WINES_ENGAGEMENT_CARD("Similar-Wines-Engagement-Card"),
    WINE_EXPLORER("Wine-Explorer"),
    TOPLIST_COMPUTATIONAL("Toplist-Computational"),
    TOPLIST_EDITORAIL("Toplist-Editorial"),
    TOPLIST_VC("Toplist-VC"),
    NON_MATCHED_SEARCH("Non-Matched-Search"),
    NON_MATCHED_LIGHT("Non-Matched-Light"),
    CHANGE_WINE("Change-Wine"),
    CHANGE_WINE_SERACH("Change-Wine-Search"),
    CHANGE_WINE_LIGHT("Change-Wine-Light"),
    MARKET("Market"),
    YOUR_FRIENDS_WINES("Your-Friends-Wines"),
    BEST_OF_WINERY("Best-Of-Winery"),
    MERCHANT_STOREFRONT("Merchant-Storefront"),
    SEARCH_MERCHANTS("Search-Merchants"),
    CART_UPSELLING("Cart-Upselling"),
    SINGLE_CART("Single-Cart"),
    ORDER_HISTORY("Order-History"),
    PREFERRED_MERCHANT("Preferred-Merchant");

    /**
     * The label, not the constant name, is the text form, and the two do not always match in
     * spelling or spacing. For example, MYPROFILE_STYLELIST carries "My Profile-Style list", so
     * any match by text must use label.
     */
    public final String label;

    ScreenSource(String label) {
        this.label = label;
    }
}
