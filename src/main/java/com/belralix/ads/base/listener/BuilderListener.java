/*
 * Callback pair reporting builder success or a named adapter's failure.
 */
package com.belralix.ads.base.listener;

public interface BuilderListener {
    void onSuccess();

    void onFailure(String adapterName);
}
