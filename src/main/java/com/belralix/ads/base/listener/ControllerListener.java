package com.belralix.ads.base.listener;

/**
 * Parameters are positional and unnamed, so keep the argument order when implementing.
 */
public interface ControllerListener {
    void onLoaded(String s);

    void onShown(String s, String s1, String s2);

    void onClosed(String s, boolean b);

    void onFailed(String s);

    void onClicked(String s, String s1, String s2);

    void onExpired(String s);

    void onRemoved(String s);
}
