/* Stand-in for the Tapjoy SDK (com.tapjoy): a plain replacement so the library runs without the real SDK. */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {

    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
