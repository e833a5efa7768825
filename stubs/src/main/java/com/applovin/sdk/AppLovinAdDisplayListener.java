/* Stand-in for the AppLovin SDK (com.applovin.sdk / com.applovin.adview): a plain replacement so the library runs without the real SDK. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
