/*
 * Stand-in for the Stripe Android SDK's Stripe client (4.x), written from its caller BillingActivity.
 * It is a payment service without a network: a card source is declined unless a test has switched
 * sources to succeed.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.StripeException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;

import java.util.UUID;

public class Stripe {

    private static volatile boolean sourcesSucceed;

    private final Context context;
    private String defaultPublishableKey;

    public Stripe(Context context) {
        this.context = context;
    }

    /**
     * For tests only: whether createSource creates the source for a valid card (true) or declines
     * it (false, the start value).
     */
    public static void setSourcesSucceed(boolean succeed) {
        sourcesSucceed = succeed;
    }

    public void setDefaultPublishableKey(String publishableKey) {
        defaultPublishableKey = publishableKey;
    }

    /**
     * Answers on the main thread: an invalid card (number, expiry or CVC) gets an error, a valid one
     * a declined error, or a chargeable source once a test has called setSourcesSucceed(true).
     */
    public void createSource(SourceParams sourceParams, final SourceCallback callback) {
        final Card card = sourceParams.getCard();
        final boolean succeed = sourcesSucceed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (card == null || !card.validateCard()) {
                    callback.onError(new StripeException("Your card's details are incorrect.", 402));
                } else if (!succeed) {
                    callback.onError(new StripeException("Your card was declined.", 402));
                } else {
                    callback.onSuccess(new Source("src_" + UUID.randomUUID().toString().replace("-", ""), Source.FLOW_NONE));
                }
            }
        });
    }
}
