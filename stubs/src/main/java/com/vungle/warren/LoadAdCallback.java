/* Stand-in for the Vungle SDK (com.vungle.warren): a plain replacement so the library runs without the real SDK. */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {

    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
