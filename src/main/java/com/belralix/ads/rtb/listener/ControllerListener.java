package com.belralix.ads.rtb.listener;

/**
 * Declares no methods, so implementing it adds no callbacks.
 */
public interface ControllerListener {
}
