/*
 * Stand-in for the Stripe Android SDK's SourceCallback (4.x), written from its caller BillingActivity.
 */
package com.stripe.android;

import com.stripe.android.model.Source;

public interface SourceCallback {

    void onError(Exception error);

    void onSuccess(Source source);
}
