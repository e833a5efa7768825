/* Stand-in for the Vungle SDK (com.vungle.warren): a plain replacement so the library runs without the real SDK. */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {

    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
