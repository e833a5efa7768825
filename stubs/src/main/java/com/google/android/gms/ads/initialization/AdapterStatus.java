/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a plain replacement so the library runs without the real SDK. */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    enum State {
        /**
         * Only READY here; the real enum also has NOT_READY.
         */
        READY
    }

    State getInitializationState();
}
