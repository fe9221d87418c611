// Stand-in for the IabResult of Google's Play Billing v3 helper (com.solrerio.siaranku.com.util),
// because the helper classes are missing from the project and Google Play billing can't be reached
// here. It holds a billing response code (0 is success) and its message.
package com.solrerio.siaranku.com.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
