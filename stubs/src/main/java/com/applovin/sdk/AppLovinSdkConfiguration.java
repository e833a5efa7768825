/* Stand-in for the AppLovin SDK (com.applovin.sdk / com.applovin.adview): a plain replacement so the library runs without the real SDK. */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    // No consent flow exists here, so the state is always unknown.
    public enum ConsentDialogState {
        /**
         * Only UNKNOWN exists here, while AppLovin also has APPLIES and DOES_NOT_APPLY.
         */
        UNKNOWN
    }

    AppLovinSdkConfiguration() {
    }

    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.UNKNOWN;
    }
}
