package com.belralix.ads.rtb.base;

import android.content.Context;
import android.os.AsyncTask;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.BidderTokenProvider;
import com.tapjoy.Tapjoy;

/**
 * AsyncTask that handles fetching the bid tokens from AppLovin, Facebook and TapJoy.
 */
public class BidTokenTask extends AsyncTask<Void, Void, BidTokenTask.Token> {

    public Context appContext;
    public BidTokenCallback callback;

    public BidTokenTask(Context context, BidTokenCallback callback) {
        // Keeps the application context instead of the passed one, so the task does not hold an
        // Activity while it runs in the background.
        this.appContext = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Fetches bid tokens in the background
     *
     * @param voids nothing
     * @return the appLovin, facebook and tapjoy tokens wrapped in a token object
     */
    @Override
    public Token doInBackground(Void... voids) {
        // The three tokens are fetched one after another on the background thread and passed on
        // unchanged.
        String facebookToken = BidderTokenProvider.getBidderToken(appContext);
        String applovinToken = AppLovinSdk.getInstance(appContext).getAdService().getBidToken();

        String tapjoyToken = Tapjoy.getUserToken();
        return new Token(applovinToken, facebookToken, tapjoyToken);
    }

    /**
     * Invoked on the main thread after running the task in the background.
     * The token is available in this method
     *
     * @param bidTokens the fetched tokens
     */
    @Override
    public void onPostExecute(Token bidTokens) {
        // Argument order must match the callback: AppLovin, Facebook, then TapJoy.
        callback.onBidTokensReady(Token.getBidToken2(bidTokens), Token.getBidderToken(bidTokens), Token.getUserToken(bidTokens));
    }

    /**
     * Object to hold appLovin, facebook and tapjoy bid tokens
     */
    public static class Token {
        public String bidToken;
        public String bidderToken;

        public String userToken;

        /**
         * Despite its name, the first argument holds the AppLovin token and is stored in bidToken.
         */
        public Token(String segmentToken, String bidderToken, String userToken) {
            this.bidToken = segmentToken;
            this.bidderToken = bidderToken;
            this.userToken = userToken;
        }

        public static String getBidToken2(Token token) {
            return token.bidToken;
        }

        public static String getBidderToken(Token token) {
            return token.bidderToken;
        }

        public static String getUserToken(Token token) {return  token.userToken;}
    }
}
