/*
 * Runs one real-time-bidding slot for a single ad type. Token callbacks supply bid tokens and
 * placement ids, and each one enables its network. requestBid then runs an auction of the enabled
 * bidders against a waterfall of ready layers, and a winning bid is loaded through SphinxAdsBase.
 * A status field drives the slot: WAIT allows an auction, LOAD covers the auction and the load,
 * READY follows onAdReady, and SHOW follows show. Network callbacks are filtered to the current
 * network and ad type, and a failure or close returns the slot to WAIT and starts a new auction.
 * init must run first.
 */
package com.belralix.ads.rtb.base;

import android.app.Activity;
import android.util.Log;

import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.rtb.adapter.ApplovinAdapter;
import com.belralix.ads.rtb.adapter.FacebookAdapter;
import com.belralix.ads.rtb.adapter.TapjoyAdapter;
import com.belralix.ads.rtb.impl.WaterfallEntryImpl;
import com.belralix.ads.rtb.impl.WaterfallImpl;
import com.belralix.ads.rtb.listener.ControllerListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ControllerListener so that network callbacks about load, reward and close reach this
 * slot directly.
 */
public class Controller implements ControllerListener {

    public String applovinBidToken;
    public boolean applovinEnabled;

    public String facebookBidToken;
    public String facebookAppId;
    public boolean facebookEnabled;

    public String tapjoyBidToken;
    public String tapjoyAppId;
    public boolean tapjoyEnabled;

    /**
     * Keys are built by setWaterfallLayer, and buildWaterfall reuses each key as the entry name.
     */
    public Map<String, WaterfallLayer> waterfallLayers;   // "network:adType:partition:layer" -> layer

    /**
     * Null until init runs, so isReady, requestBid and the ready getters need init first.
     */
    public STATUS status;

    public enum STATUS {
        WAIT,
        LOAD,
        READY,
        SHOW
    }

    public Activity activity;

    public String adType;
    public String showSource;
    public String currentNetwork;
    /**
     * The winning bid of the last auction. requestBid clears it before each auction, and it stays
     * null when a waterfall layer wins.
     */
    public Bid bid = null;
    /**
     * Holds the winner's getCPMCents value, so it is in cents. setWaterfallLayer compares it
     * directly with layer cpm values.
     */
    public double  cpm = 0;

    /**
     * Keys are the exact strings "facebook", "applovin" and "TapJoy".
     */
    public Map<String, String> placementIds;   //network , placement id

    /**
     * A mutable record that setWaterfallLayer updates in place.
     */
    public class WaterfallLayer
    {
        public String networkId;
        public String placementId;
        public int  partitionNumber;
        public int  layerNumber;
        public String   type;
        public double  cpm;
        public boolean  ready;

        @Override
        public String toString() {
            return "networkId:" + networkId + " placementId:" + placementId + " partitionNumber:" + partitionNumber + " layerNumber:" + layerNumber + " type:" + type + " cpm:" + cpm + " ready:" + ready;
        }
    }


    /**
     * Each ready layer becomes an entry with a null bid, named by its map key, so a winner without
     * a bid is always a waterfall layer. Only ready layers of this controller's ad type enter.
     */
    public final WaterfallImpl buildWaterfall()
    {
        WaterfallImpl waterfallImpl = new WaterfallImpl();
        Iterator<Map.Entry<String, WaterfallLayer>> iter = waterfallLayers.entrySet().iterator();
        while( iter.hasNext() )
        {
            Map.Entry<String, WaterfallLayer> entry = iter.next();
            String key = entry.getKey();
            WaterfallLayer layer = entry.getValue();

            // A layer whose type is null fails the equals check and is skipped.
            if( !layer.ready || !adType.equals( layer.type ) ) continue;
            WaterfallEntryImpl waterfallEntry = new WaterfallEntryImpl(null, layer.cpm, key );
            Log.d("SPXRTB Controller", "waterfall insert:" + waterfallEntry.toString());
            waterfallImpl.insert( waterfallEntry );
        }

        Log.d("SPXRTB Controller", "getWaterfallImpl type:" + adType + " size:" + waterfallImpl.entryCount() );
        return waterfallImpl;
    }

    //-------------------------------------------------------------------------------------------
    // Request Bid
    //-------------------------------------------------------------------------------------------

    public boolean isReady()
    {
        // Only READY counts. After show moves the slot to SHOW, it reports not ready even though
        // the bid is still held.
        if( status.equals(STATUS.READY) ) return true;
        return false;
    }

    public void requestBid() {

        // The guard makes calls during LOAD, READY or SHOW do nothing, so overlapping auctions are
        // not started. The timer, onAdFailed and onAdClosed set WAIT before calling.
        if( !status.equals(STATUS.WAIT) ) return;
        status = STATUS.LOAD;

        // The field must be cleared here, because the completion callback reads getBid to decide
        // whether to schedule a retry.
        bid = null;
        currentNetwork = null;
        // The waterfall is built before the bidders so that ready layers compete with live bids in
        // the same auction.
        WaterfallImpl waterfallImpl = buildWaterfall();
        Auction.Builder auctionBuilder = buildAuction();
        // With no usable bidder no auction runs and no retry is scheduled; a later call may try
        // again.
        if( auctionBuilder == null ) {
            status = STATUS.WAIT;
            return;
        }

        SAdjust.getInstance().trackRtbEvent( adType, "bid_request", "null", "null", "0.0");

        final Auction auction = auctionBuilder.build();
        auction.startAuction(waterfallImpl, new AuctionListener() {
            @Override
            public void onAuctionCompleted(Waterfall waterfall) {

                // An empty result is tracked as a failure. It then falls through to the retry
                // check below, because bid is still null.
                if( !waterfall.entries().iterator().hasNext() ) {
                    SAdjust.getInstance().trackRtbEvent( adType, "bid_request_failure", "null", "null", "0.0");
                } else {
                    // Only the first entry of the completed waterfall is taken as the winner.
                    final WaterfallEntry winningEntry = waterfall.entries().iterator().next();

                    String entryName = winningEntry.getEntryName();
                    // This local hides the field. A null bid means a waterfall layer won, since
                    // buildWaterfall inserts every layer with a null bid.
                    Bid bid = winningEntry.getBid();
                    Log.d("SPXRTB Controller", "startAuction return:" + getAdType() + " / " + winningEntry.getEntryName() + " / " +  winningEntry.getBid() + " / " +  winningEntry.getCPMCents() );

                    if( bid != null ) {
                        // Example: a winning entry of 250 cents stores cpm 250.0. That value is
                        // later sent with trackAdFill and compared against layer cpm values.
                        cpm = winningEntry.getCPMCents();
                        setBid(bid);

                        // These names must match the keys used by placementIds, createBidder and the
                        // network callbacks, including the capitalised "TapJoy".
                        if( "FACEBOOK_BIDDER".equals( entryName) ) {
                            currentNetwork = "facebook";
                        } else if( "APPLOVIN_BIDDER".equals( entryName) ) {
                            currentNetwork = "applovin";
                        } else if( "TAPJOY_BIDDER".equals( entryName) ) {
                            currentNetwork = "TapJoy";
                        }
                        // Status stays LOAD until onAdReady arrives from this network. An entry
                        // name matching none of the three names leaves currentNetwork null, and
                        // that null is passed to loadRtb.
                        SphinxAdsBase.getInstance().loadRtb(getCurrentNetwork(), getAdType(), getBid().getPlacementId(), getBid().getPayload());
                        SAdjust.getInstance().trackRtbEvent( getAdType(), "bid_win", getCurrentNetwork(), getBid().toString(), cpm + "" );
                    } else {
                        SAdjust.getInstance().trackRtbEvent( adType, "bid_lose_1", winningEntry.getEntryName(), "null", winningEntry.getCPMCents() + "" );
                    }
                    // The winner is reported to the auction whether it is a bid or a waterfall
                    // layer.
                    auction.notifyDisplayWinner( winningEntry );
                }

                // Reads the field. It stays null when the result was empty or a layer won, so both
                // cases schedule a retry, while a won bid does not.
                if( getBid() == null ) {
                    Log.d("SPXRTB Controller", adType + " getBid failed reload" );

                    // retry the auction after 10 seconds
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            status = STATUS.WAIT;
                            requestBid();
                        }
                    };

                    // Each retry creates its own Timer. The task runs on that timer's background
                    // thread, where it sets WAIT and then calls requestBid.
                    Timer timer = new Timer();
                    timer.schedule(timerTask, 10000);
                }
            }
        });
    }

    // Reset RTB Controllers
    public void reset()
    {
        // Clears only the placement ids and layers; the enabled flags, status, bid and cpm keep their
        // values.
        placementIds.clear();
        waterfallLayers.clear();
    }

    public String getReadyNetwork()
    {
        // Both ready getters return null unless status is READY, so callers get nothing during
        // WAIT, LOAD or SHOW.
        if( !status.equals(STATUS.READY) ) return null;
        return currentNetwork;
    }


    public String getReadyPlacementId()
    {
        if( !status.equals(STATUS.READY) ) return null;
        // Returns the placement id stored by the token callback for the winning network, not the
        // placement id carried inside the bid.
        return placementIds.get( currentNetwork );
    }

    /**
     * Creates both maps and puts the slot in WAIT with all three networks disabled. Until a token
     * callback enables a network, buildAuction finds no bidder.
     */
    public void init(Activity activity, String type){

        placementIds = new HashMap<>();
        waterfallLayers = new HashMap<>();

        applovinEnabled = false;
        facebookEnabled = false;
        tapjoyEnabled = false;
        status = STATUS.WAIT;

        bid = null;
        currentNetwork = null;

        this.activity = activity;
        this.adType = type;

    }

    //-------------------------------------------------------------------------------------------
    // Bid tokens from RTB networks
    //-------------------------------------------------------------------------------------------

    public void onFacebookBidTokenReceived(String bidToken, String placementId, String appId)
    {
        // Receiving a token is what enables the network in buildAuction. A repeated call
        // overwrites the token, the placement id and the app id.
        facebookEnabled = true;
        facebookBidToken = bidToken;
        placementIds.put( "facebook", placementId );
        facebookAppId = appId;
    }

    public void onApplovinBidTokenReceived(String bidToken, String placementId) {

        applovinEnabled = true;
        applovinBidToken = bidToken;
        placementIds.put( "applovin", placementId );
    }

    public void onTapjoyBidTokenReceived (String bidToken, String placementId, String appId)
    {
        tapjoyEnabled = true;
        tapjoyBidToken = bidToken;
        // "TapJoy" with this casing must match createBidder, buildAuction and the winner mapping
        // in requestBid.
        placementIds.put("TapJoy",placementId);
        SphinxAdsBase.getInstance().setMediationName("TapJoy",adType,"facebook");
        SphinxAdsBase.getInstance().setAdapterVersion("TapJoy",adType,"0.5.0");

        tapjoyAppId = appId;

    }

    //-------------------------------------------------------------------------------------------
    // AdListener from Network responses
    //-------------------------------------------------------------------------------------------

    @Override
    public void onAdReady(String network, String adType) {
        // Events for another network or ad type are ignored. While no bid has won, currentNetwork
        // is null, so every event is ignored.
        if (!network.equals(currentNetwork) || !adType.equals(this.adType)) {
            return;
        }

        status = STATUS.READY;

        SAdjust.getInstance().trackAdFill(this.adType, currentNetwork, placementIds.get( currentNetwork ), true, cpm);
    }

    @Override
    public void onAdFailed(String network, String adType) {

        if (!network.equals(currentNetwork) || !adType.equals(this.adType)) {
            return;
        }

        // WAIT is set first so that the requestBid call below is allowed to start a new auction.
        status = STATUS.WAIT;

        SAdjust.getInstance().trackAdFill(this.adType, currentNetwork, placementIds.get( currentNetwork ), false, cpm);

        requestBid();
    }

    @Override
    public void onAdRewarded(String network, String adType) {

        if (!network.equals(currentNetwork) || !adType.equals(this.adType)) {
            return;
        }

        // showSource is the placement that was passed to the last successful show.
        SAdjust.getInstance().trackAdDisplayFinish(this.adType, showSource, currentNetwork, placementIds.get( currentNetwork ) );
    }

    @Override
    public void onAdClosed(String network, String adType, boolean dismissed) {

        if (!network.equals(currentNetwork)|| !adType.equals(this.adType)) {
            return;
        }

        // dismissed only gates the display tracking; every matching close returns to WAIT and starts
        // a new auction.
        if( dismissed )
            SAdjust.getInstance().trackFixDisplay(this.adType, showSource, currentNetwork, placementIds.get( currentNetwork ), false );


        status = STATUS.WAIT;
        requestBid();
    }

    @Override
    public void show(String placement) {

        // With no bid, show does nothing, which includes the case where a waterfall layer won the
        // last auction.
        if( bid == null ) return ;

        // Status is not checked here; readiness is asked of SphinxAdsBase using the bid's
        // placement id and payload. Facebook is told of a win only when it holds the current bid.
        if( SphinxAdsBase.getInstance().isRtbReady( currentNetwork, adType , bid.getPlacementId(), bid.getPayload() ) ) {

            notifyFacebookResult( facebookBidToken, true );
            SphinxAdsBase.getInstance().showRtb( currentNetwork, adType , bid.getPlacementId(), bid.getPayload() );
            showSource = placement;
            status = STATUS.SHOW;

            SAdjust.getInstance().trackAdDisplay(this.adType, placement, currentNetwork, placementIds.get( currentNetwork ) );
        }

    }

    public void setWaterfallLayer(String adType, String network,  String placementId, int partitionNumber, int layerNumber, double cpm, boolean isReady ) {

        // Example: network "applovin", ad type "INTERSTITIAL", partition 2 and layer 1 give the
        // key "applovin:INTERSTITIAL:2:1". The same four values later update that same layer.
        String key = network + ":" + adType + ":" + partitionNumber + ":" + layerNumber;

        if( !waterfallLayers.containsKey(key) )
            waterfallLayers.put( key, new WaterfallLayer() );

        waterfallLayers.get( key ).type = adType;
        waterfallLayers.get( key ).networkId = network;
        waterfallLayers.get( key ).placementId = placementId;
        waterfallLayers.get( key ).partitionNumber = partitionNumber;
        waterfallLayers.get( key ).layerNumber = layerNumber;
        waterfallLayers.get( key ).cpm = cpm;
        waterfallLayers.get( key ).ready = isReady;

        Log.d("SPXRTB Controller", "setWaterfallLayer:" + waterfallLayers.get( key ).toString() );

        // A ready layer of this ad type that pays more than the held bid reports a loss and asks
        // for a new auction. Example: held cpm 150 against a layer at 200 triggers it, while a
        // layer at 150 does not.
        if( isReady && adType.equals( this.adType ) && bid != null ) {

            if( this.cpm < waterfallLayers.get( key ).cpm ) {
                SAdjust.getInstance().trackRtbEvent( this.adType, "bid_lose_2", currentNetwork, bid.toString(), this.cpm + "" );
                notifyFacebookResult( facebookBidToken, false );
                requestBid();
            }
        }
    }

    //-------------------------------------------------------------------------------------------


    public final Bidder createBidder(String name)
    {
        // Returns null for any name other than the three exact keys.
        Bidder bidder  =  null;
        if( name.equals("facebook") )       //Facebook Bidder
        {
            bidder = FacebookAdapter.createBidder(adType, facebookAppId,placementIds.get(name), facebookBidToken);
        } else
        if( name.equals("applovin") )     //Applovin Bidder
        {
            bidder = ApplovinAdapter.createBidder(adType,applovinBidToken, this.activity.getApplicationContext());
        } else
        if( name.equals("TapJoy") )        //TapJoy Bidder
        {
            bidder = TapjoyAdapter.createBidder(adType, tapjoyAppId,placementIds.get(name), tapjoyBidToken);
        }
        return bidder;
    }

    public final Auction.Builder buildAuction()
    {
        Auction.Builder auctionBuilder = new Auction.Builder();

        int bidderCount = 0;

        // A network bids only when it has received a token and SphinxAdsBase reports its adapter
        // as available.
        if (facebookEnabled && SphinxAdsBase.getInstance().isAdapterAvailable("facebook") ) {
            auctionBuilder.addBidder(createBidder("facebook"));
            bidderCount++;
            Log.d("SPXRTB Controller", adType + " / getBid auctionBuilder facebook" );
        }
        if (applovinEnabled && SphinxAdsBase.getInstance().isAdapterAvailable("applovin") ) {
            auctionBuilder.addBidder(createBidder("applovin"));
            bidderCount++;
            Log.d("SPXRTB Controller", adType + " / getBid auctionBuilder applovin" );
        }
        if ( tapjoyEnabled && SphinxAdsBase.getInstance().isAdapterAvailable("TapJoy") ) {
            auctionBuilder.addBidder(createBidder("TapJoy"));
            bidderCount++;
            Log.d("SPXRTB Controller", adType + " / getBid auctionBuilder tapjoy" );
        }


        // Returning null tells requestBid to go back to WAIT without running an auction.
        if (bidderCount <= 0) {
            auctionBuilder = null;
            Log.d("SPXRTB Controller", adType + " / getBid bidder count == 0" );
        }

        return auctionBuilder;
    }

    public void notifyFacebookResult(String bidToken, final boolean isWin) {

        // Acts only while Facebook holds the current bid; otherwise nothing is sent.
        if( currentNetwork != null && currentNetwork.equals("facebook") && bid != null ) {

            Log.d("SPXRTB Controller", adType + " bidResponse isWin:" + isWin );
            // Builds a new notifier bidder from the stored token. Its response callback sends the
            // win or the loss, and a failure is only logged.
            BidderWithNotifier facebookBidder = FacebookAdapter.createBidderWithNotifier(adType, facebookAppId,placementIds.get(currentNetwork), facebookBidToken);
            facebookBidder.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
                @Override
                public void handleBidResponse(BidWithNotification bidWithNotification) {
                    if (bidWithNotification != null) {
                        if (isWin) {
                            bidWithNotification.notifyWin();
                        } else {
                            bidWithNotification.notifyLoss();
                        }
                    }
                }

                @Override
                public void handleBidResponseFailure(String errorMessage) {
                    Log.e("SPXRTB Controller", "bidResponse:" + errorMessage );
                }
            });

        }
    }

    public Bid getBid() {
        return bid;
    }

    /**
     * Both setters return the value they store.
     */
    public Bid setBid(Bid bid) {
        this.bid = bid;
        return bid;
    }

    public String getCurrentNetwork() {
        return currentNetwork;
    }

    public String setCurrentNetwork(String currentNetwork) {
        this.currentNetwork = currentNetwork;
        return currentNetwork;
    }

    public String getAdType() {
        return adType;
    }

    public double getCpm() {
        return cpm;
    }

    public double setCpm(double cpm) {
        this.cpm = cpm;
        return cpm;
    }

    /**
     * Only the status changes here; the bid, network and cpm keep their values.
     */
    public STATUS setStatus(STATUS status) {
        this.status = status;
        return status;
    }
}
