package com.rensara.sdk.pay.gp;

/**
 * Outcome of an IabHelper operation: a billing response code (IabHelper.BILLING_RESPONSE_RESULT_*)
 * and a message. Only BILLING_RESPONSE_RESULT_OK counts as success.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
