/* Stand-in for the Adjust SDK (com.adjust.sdk): a plain replacement so the library runs without the real SDK. */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    private static final String TAG = "Adjust";

    /**
     * Every event passed to trackEvent, in order. Tests may read or clear it.
     */
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    /**
     * Lifecycle state for tests: true after onResume until the next onPause, plus the number of calls of each.
     */
    public static volatile boolean resumed;
    public static volatile int resumeCount;
    public static volatile int pauseCount;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        // The config is only logged here, while Adjust.onCreate starts the SDK with it.
        Log.d(TAG, "onCreate: " + config);
    }

    public static void onResume() {
        // No session is tracked here, unlike Adjust, which starts or resumes one.
        resumed = true;
        resumeCount++;
    }

    public static void onPause() {
        resumed = false;
        pauseCount++;
    }

    /**
     * Records the event in trackedEvents and logs its token and callback parameters; nothing is sent.
     */
    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.d(TAG, "trackEvent: " + event.getEventToken() + " " + event.getCallbackParameters());
    }

    // No attribution ever arrives here.
    public static AdjustAttribution getAttribution() {
        return null;
    }
}
