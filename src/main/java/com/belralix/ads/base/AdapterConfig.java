/*
 * Collects the networks to start, each paired with an SDK key read from BaseConfig;
 * AdapterBuilder.init iterates getAdapters and passes each pair to initAdapter. A known network is
 * left out when its config value is absent, so it is never started. Unknown names are always
 * stored, and that makes init throw.
 */
package com.belralix.ads.base;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AdapterConfig {
    /**
     * Holds one entry per network name; adding a name again overwrites its value.
     */
    public Map<String, String> adapterKeys = new HashMap<>();

    public AdapterConfig(Activity activity) {
    }

    /**
     * A known name whose config lookup returns null is skipped without any error, so the map
     * simply lacks it.
     */
    public void addAdapter(String adapterName) {
        if (adapterName.equals("ironsource")) {
            String adapterKey = BaseConfig.getConfigValue("sphinx.ads.sdk.key.ironsource");
            if (adapterKey != null) {
                Log.d("SPXBase AdapterConfig", "addAdapter:" + adapterName + "/" + adapterKey);
                adapterKeys.put(adapterName, adapterKey);
            }
        } else if (adapterName.equals("Unity_Ads")) {
            String adapterKey = BaseConfig.getConfigValue("sphinx.ads.sdk.key.unity");
            if (adapterKey != null) {
                Log.d("SPXBase AdapterConfig", "addAdapter:" + adapterName + "/" + adapterKey);
                adapterKeys.put(adapterName, adapterKey);
            }
        } else if (adapterName.equals("Vungle")) {
            String adapterKey = BaseConfig.getConfigValue("sphinx.ads.sdk.key.vungle");
            if (adapterKey != null) {
                Log.d("SPXBase AdapterConfig", "addAdapter:" + adapterName + "/" + adapterKey);
                adapterKeys.put(adapterName, adapterKey);
            }
        } else if (adapterName.equals("TapJoy")) {
            String adapterKey = BaseConfig.getConfigValue("sphinx.ads.sdk.key.tapjoy");
            if (adapterKey != null) {
                Log.d("SPXBase AdapterConfig", "addAdapter:" + adapterName + "/" + adapterKey);
                adapterKeys.put(adapterName, adapterKey);
            }
        } else if (adapterName.equals("facebook")) {
            String adapterKey = BaseConfig.getConfigValue("sphinx.ads.sdk.key.facebook");
            if (adapterKey != null) {
                Log.d("SPXBase AdapterConfig", "addAdapter:" + adapterName + "/" + adapterKey);
                // facebook, applovin and AdWords only need their config value to exist. They store
                // an empty key because their init methods take no key.
                adapterKeys.put(adapterName, "");
            }
        } else if (adapterName.equals("applovin")) {
            String adapterKey = BaseConfig.getConfigValue("applovin.sdk.key");
            if (adapterKey != null) {
                Log.d("SPXBase AdapterConfig", "addAdapter:" + adapterName + "/" + adapterKey);
                adapterKeys.put(adapterName, "");
            }
        } else if (adapterName.equals("AdWords")) {
            String adapterKey = BaseConfig.getConfigValue("com.google.android.gms.ads.APPLICATION_ID");
            if (adapterKey != null) {
                Log.d("SPXBase AdapterConfig", "addAdapter:" + adapterName + "/" + adapterKey);
                adapterKeys.put(adapterName, "");
            }
        } else {
            // Unknown names are stored unconditionally and then make AdapterBuilder.initAdapter
            // throw IllegalStateException.
            adapterKeys.put(adapterName, "");
        }
    }

    public Map<String, String> getAdapters() {
        // Returns the live map, not a copy, so callers see later additions and clears.
        return adapterKeys;
    }

    public void clearAdapters() {
        // After this, init starts no network and reportSuccess fires at once if nothing else is
        // pending.
        adapterKeys.clear();
    }
}
