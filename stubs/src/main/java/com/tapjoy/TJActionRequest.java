/* Stand-in for the Tapjoy SDK (com.tapjoy): a plain replacement so the library runs without the real SDK. */
package com.tapjoy;

/** Only passed to onPurchaseRequest/onRewardRequest, which this stand-in never calls. */
public interface TJActionRequest {
}
