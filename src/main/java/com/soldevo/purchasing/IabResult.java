/*
 * Pairs a store response code with a message. Any code but OK, including the ones IabHelper
 * substitutes for failures, is a failure.
 */
package com.soldevo.purchasing;

/**
 * The outcome of an in-app billing call: the store's response code and a message.
 */
public class IabResult {
    final int response;
    final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
