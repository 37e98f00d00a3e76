/*
 * Stand-in for the Stripe Android SDK's TokenParser (4.x), written from its caller
 * PlaceOrderActivity: it reads a token from its JSON form.
 */
package com.stripe.android.net;

import com.stripe.android.model.Token;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParser {

    public static Token parseToken(String jsonToken) throws JSONException {
        return new Token(new JSONObject(jsonToken).getString("id"));
    }
}
