package com.belralix.ads.base.listener;

/**
 * Parameters are positional, so keep the argument order when implementing.
 */
public interface ControllerListener {
    void onOpened(String token);

    void onLoadFailed(String token, String code, String message);

    void onClosed(String token, boolean dismissed);

    void onLoaded(String token);

    void onShowFailed(String token, String code, String message);

    void onRewarded(String token);

    void onClicked(String token);
}
