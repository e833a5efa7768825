/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a plain replacement so the library runs without the real SDK. */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Initialization succeeds at once. It is kept per application, so a new application (as each
 * Robolectric test gets) starts uninitialized without any reset.
 */
public class AudienceNetworkAds {
    private static WeakReference<Context> initializedApp = new WeakReference<Context>(null);

    public static void initialize(Context context) {
        initializedApp = new WeakReference<Context>(context.getApplicationContext());
        Log.d("FacebookAds", "initialize");
    }

    public static boolean isInitialized(Context context) {
        Context app = initializedApp.get();
        // Only the application initialized last counts here, while Facebook's initialization holds
        // for the whole process.
        return app != null && app == context.getApplicationContext();
    }
}
