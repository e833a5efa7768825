/* Stand-in for the Tapjoy SDK (com.tapjoy): a plain replacement so the library runs without the real SDK. */
package com.tapjoy;

public interface TJConnectListener {

    void onConnectSuccess();

    void onConnectFailure();
}
