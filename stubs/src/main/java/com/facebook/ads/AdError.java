/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a plain replacement so the library runs without the real SDK. */
package com.facebook.ads;

/**
 * Why a load failed, e.g. code 1001 "No Fill".
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
