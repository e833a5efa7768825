/* Stand-in for the AppLovin SDK (com.applovin.sdk / com.applovin.adview): a plain replacement so the library runs without the real SDK. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        // Both arguments are ignored here, while AppLovin builds the dialog from them.
        return new AppLovinInterstitialAdDialog();
    }
}
