package com.belralix.ads.waterfall.listener;

/**
 * Declares no methods, so it serves only as a type.
 */
public interface MixedModeListener {
}
