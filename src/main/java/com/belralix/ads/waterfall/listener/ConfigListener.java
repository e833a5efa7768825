package com.belralix.ads.waterfall.listener;

/**
 * Implementers are notified through onConfigLoaded, which takes no arguments.
 */
public interface ConfigListener {
    void onConfigLoaded();
}
