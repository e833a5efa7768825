/* Stand-in for the Tapjoy SDK (com.tapjoy): a plain replacement so the library runs without the real SDK. */
package com.tapjoy;

import java.util.HashMap;

/**
 * requestContent for a non-empty name reports onRequestSuccess, then onContentReady, later on the
 * main thread; an empty name reports onRequestFailure with 204 "No content available". showContent
 * on ready content reports onContentShow, then onContentDismiss.
 */
public class TJPlacement {

    private static final int NO_CONTENT_CODE = 204;
    private static final String NO_CONTENT_MESSAGE = "No content available";

    private final String name;
    private final TJPlacementListener listener;
    private String mediationName;
    private String adapterVersion;
    private HashMap<String, String> auctionData;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setMediationName(String mediationName) {
        this.mediationName = mediationName;
    }

    public void setAdapterVersion(String adapterVersion) {
        this.adapterVersion = adapterVersion;
    }

    public void setAuctionData(HashMap<String, String> auctionData) {
        this.auctionData = auctionData;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /**
     * No request leaves the device: every non-empty name loads and only an empty or null one
     * fails, while the real SDK asks its servers and can report no content for any placement.
     */
    public void requestContent() {
        if (name == null || name.isEmpty()) {
            Tapjoy.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailure(TJPlacement.this, new TJError(NO_CONTENT_CODE, NO_CONTENT_MESSAGE));
                }
            });
            return;
        }
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                contentAvailable = true;
                listener.onRequestSuccess(TJPlacement.this);
            }
        });
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                contentReady = true;
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentAvailable = false;
        contentReady = false;
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentShow(TJPlacement.this);
            }
        });
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
