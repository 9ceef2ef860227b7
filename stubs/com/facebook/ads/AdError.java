// Stand-in for the Facebook Audience Network load error (com.facebook.ads.AdError).
package com.facebook.ads;

public class AdError {

    /** What a request gets when the network has no ad to give, which is always the case here. */
    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
