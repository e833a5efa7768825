package com.belralix.ads.waterfall.listener;

/**
 * Implementers are notified through onConfigReady, which takes no arguments.
 */
public interface ConfigListener {
    void onConfigReady();
}
