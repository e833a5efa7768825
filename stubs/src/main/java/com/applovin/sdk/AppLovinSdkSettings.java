/* Stand-in for the AppLovin SDK (com.applovin.sdk / com.applovin.adview): a plain replacement so the library runs without the real SDK. */
package com.applovin.sdk;

import java.util.List;

public class AppLovinSdkSettings {
    private List<String> testDeviceAdvertisingIds;
    private boolean verboseLogging;

    AppLovinSdkSettings() {
    }

    public void setTestDeviceAdvertisingIds(List<String> testDeviceAdvertisingIds) {
        // These values are only stored and never read, unlike AppLovin, which applies them.
        this.testDeviceAdvertisingIds = testDeviceAdvertisingIds;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
