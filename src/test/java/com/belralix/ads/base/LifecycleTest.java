/*
 * Checks that the SDK follows the lifecycle of the activity it was initialized with. Tapjoy's
 * started flag tracks start and stop, and IronSource's and Adjust's resumed flags track resume and
 * pause. A second activity of the app moves neither Tapjoy nor IronSource. The test waits for the
 * builder's success before driving the activity, so both adapters have been built first.
 */
package com.belralix.ads.base;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.belralix.ads.TestSupport;
import com.belralix.ads.base.listener.BuilderListener;
import com.ironsource.mediationsdk.IronSource;
import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 12: Tapjoy start/stop, IronSource and Adjust resume/pause follow the SDK's activity. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void activityLifecycleReachesTapjoyIronSourceAndAdjust() throws Exception {
        TestSupport.reset();
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        SphinxAdsBase base = SphinxAdsBase.getInstance().init(main.get(), "test_app");
        base.setAdapterOption("TapJoy").setAdapterOption("ironsource");
        boolean[] started = {false};
        base.setBuilderListener(new BuilderListener() {
            @Override
            public void onSuccess() {
                started[0] = true;
            }

            @Override
            public void onFailure(String s) {
            }
        });
        // Starts TapJoy and ironsource; the success awaited below sets started.
        base.initAdapters();
        // Called while main is already resumed, which the first Adjust assertion depends on.
        SAdjust.getInstance().init(main.get(), false);
        TestSupport.runUntil("Tapjoy connected", () -> started[0]);
        assertTrue("init reports the resume of the activity on screen", Adjust.resumed);

        // pause clears Adjust's flag; stop is what the Tapjoy check after restart undoes.
        main.pause().stop();
        assertFalse(Adjust.resumed);
        // After restart, Tapjoy is started again while IronSource stays paused until resume.
        main.restart();
        assertTrue(Tapjoy.started);
        assertFalse(IronSource.resumed);
        main.resume();
        assertTrue(IronSource.resumed);
        assertTrue(Adjust.resumed);
        // Two resumes, the one at init and this one; one pause, from the pause before stop.
        assertEquals(2, Adjust.resumeCount);
        assertEquals(1, Adjust.pauseCount);

        // Another activity of the app does not move Tapjoy or IronSource.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertTrue(Tapjoy.started);
        assertTrue(IronSource.resumed);

        // Pause turns IronSource off while Tapjoy stays started until stop.
        main.pause();
        assertFalse(IronSource.resumed);
        assertTrue(Tapjoy.started);
        main.stop();
        assertFalse(Tapjoy.started);
    }
}
