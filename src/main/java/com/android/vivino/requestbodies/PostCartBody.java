/*
 * Values for a cart post: price id, seen image, seen vintage id and bottle count, all set by the
 * one constructor; both ids are primitives and can't be null.
 */
package com.android.vivino.requestbodies;

public class PostCartBody {

    public long price_id;
    public String seen_image;
    public long seen_vintage_id;
    public int bottle_count;

    public PostCartBody(long price_id, String seen_image, long seen_vintage_id, int bottle_count) {
        this.price_id = price_id;
        this.seen_image = seen_image;
        this.seen_vintage_id = seen_vintage_id;
        this.bottle_count = bottle_count;
    }
}
