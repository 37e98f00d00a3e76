/*
 * A promotion built from nested serializable parts: the product with its image URLs, the offer
 * with its title, price and time bounds, the state codes it applies to, and a checkout part that
 * holds a vintage id.
 */
package com.android.vivino.jsonModels;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A merchant's offer; states lists the upper-case state codes it is shown in.
 */
public class Promo implements Serializable {
    public Product product;
    public Offer offer;
    public List<String> states;
    public Checkout soltator_checkout;

    public static class Product implements Serializable {
        public String url;
        public Image image;
    }

    public static class Image implements Serializable {
        public String standard;
        public String thumbnail;
    }

    public static class Offer implements Serializable {
        public String title;
        public PromoPrice price;
        public Date megaphone_valid_from;
        public Date ends_at;
    }

    public static class Checkout implements Serializable {
        /**
         * Declared as Long rather than long, so a missing vintage id stays null instead of reading
         * as zero.
         */
        public Long vintage_id;
    }
}
