/*
 * Callback through which a checkout fragment hands an error message to its host.
 */
package com.soltator.checkout;

interface ErrorReporter {

    void reportError(String error);
}
