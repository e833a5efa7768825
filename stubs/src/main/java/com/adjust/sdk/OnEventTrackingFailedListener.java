/* Stand-in for the Adjust SDK (com.adjust.sdk): a plain replacement so the library runs without the real SDK. */
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure);
}
