/* Stand-in for Facebook BiddingKit (com.facebook.biddingkit): a plain replacement so the library runs without the real SDK. */
package com.facebook.biddingkit.bridge;

import android.content.Context;
import android.util.Log;

/**
 * Global setup; the values are only stored.
 */
public class BiddingKit {
    private static Context appContext;
    private static boolean debugBuild;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Log.d("BiddingKit", "init");
    }

    public static void setDebugBuild(boolean debug) {
        debugBuild = debug;
        Log.d("BiddingKit", "setDebugBuild:" + debug);
    }
}
