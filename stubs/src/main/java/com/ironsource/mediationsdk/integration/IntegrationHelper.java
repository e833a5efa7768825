/* Stand-in for the IronSource SDK (com.ironsource.mediationsdk): a plain replacement so the library runs without the real SDK. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "Verifying integration: stand-in IronSource SDK, nothing to check");
    }
}
