/*
 * Carries a coupon code and a shipping country and state, each stored exactly as the constructor
 * gets it. No value is checked.
 */
package com.android.vivino.requestbodies;

public class PutCartBody {

    public String coupon_code;
    public String shipping_country;
    public String shipping_state;

    public PutCartBody(String coupon_code, String shipping_country, String shipping_state) {
        this.coupon_code = coupon_code;
        this.shipping_country = shipping_country;
        this.shipping_state = shipping_state;
    }
}
