/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a plain replacement so the library runs without the real SDK. */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * SDK-wide settings; they are only stored and logged.
 */
public class AdSettings {
    private static boolean testMode;
    private static boolean debuggerOn;

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
        Log.d("FacebookAds", "setTestMode:" + enabled);
    }

    public static void turnOnSDKDebugger(Context context) {
        debuggerOn = true;
        Log.d("FacebookAds", "turnOnSDKDebugger");
    }
}
