/*
 * Values for one cart item: bottle type, bottle count, seen image and seen vintage id; here
 * seen_vintage_id is a Long, so it may be null.
 */
package com.android.vivino.requestbodies;

public class PutCartItem {

    public long bottle_type_id;
    public int bottle_count;
    public String seen_image;
    public Long seen_vintage_id;

    public PutCartItem(long bottle_type_id, int bottle_count, String seen_image, Long seen_vintage_id) {
        this.bottle_type_id = bottle_type_id;
        this.bottle_count = bottle_count;
        this.seen_image = seen_image;
        this.seen_vintage_id = seen_vintage_id;
    }
}
