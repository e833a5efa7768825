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
        callback.onBidTokensReady(Token.getApplovinToken(bidTokens), Token.getFacebookToken(bidTokens), Token.getTapjoyToken(bidTokens));
    }

    /**
     * Object to hold appLovin, facebook and tapjoy bid tokens
     */
    public static class Token {
        public String applovinToken;
        public String facebookToken;

        public String tapjoyToken;

        public Token(String applovinToken, String facebookToken, String tapjoyToken) {
            this.applovinToken = applovinToken;
            this.facebookToken = facebookToken;
            this.tapjoyToken = tapjoyToken;
        }

        public static String getApplovinToken(Token token) {
            return token.applovinToken;
        }

        public static String getFacebookToken(Token token) {
            return token.facebookToken;
        }

        public static String getTapjoyToken(Token token) {return  token.tapjoyToken;}
    }
}
