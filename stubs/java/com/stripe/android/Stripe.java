/*
 * Stand-in for the Stripe Android SDK's Stripe client (4.x), written from its caller BillingActivity.
 * It is a payment service without a network: a card source is declined unless a test has switched
 * sources to succeed. It keeps the card of each source it made; the backend stand-in charges a
 * source through charge(), which also declines unless a test has switched sources to succeed.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.StripeException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Stripe {

    private static volatile boolean sourcesSucceed;
    private static final Map<String, Card> cards = new ConcurrentHashMap<>();

    private final Context context;
    private String defaultPublishableKey;

    public Stripe(Context context) {
        this.context = context;
    }

    /**
     * For tests only: whether createSource creates the source for a valid card and charge() charges
     * it (true), or both decline (false, the start value).
     */
    public static void setSourcesSucceed(boolean succeed) {
        sourcesSucceed = succeed;
    }

    /**
     * For the backend stand-in: charges a source that createSource made and answers its card, or
     * fails: an unknown source, or a decline unless a test has called setSourcesSucceed(true).
     */
    public static Card charge(String sourceId) throws StripeException {
        Card card = sourceId == null ? null : cards.get(sourceId);
        if (card == null) {
            throw new StripeException("No such source: " + sourceId, 404);
        }
        if (!sourcesSucceed) {
            throw new StripeException("Your card was declined.", 402);
        }
        return card;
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
                    String id = "src_" + UUID.randomUUID().toString().replace("-", "");
                    cards.put(id, card);
                    callback.onSuccess(new Source(id, Source.FLOW_NONE));
                }
            }
        });
    }
}
