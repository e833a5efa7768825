/*
 * Single callback reporting a test's outcome, ad id and message.
 */
package com.belralix.ads.base.listener;

public interface TestListener {
    void onTestResult(boolean success, String adId, String message);
}
