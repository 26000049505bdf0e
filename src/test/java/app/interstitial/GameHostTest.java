/*
 * Checks that launching GameHost publishes it as GameHost.instance and that six non-premium
 * showNext calls give the pattern "AF-SA-". The show helper, also used by
 * InterstitialControllerTest, tells which provider answered each call. It compares AdMob and
 * StartApp log counts before and after the call and checks whether an activity was started.
 */
package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.interstitial.game.GameHost;
import com.facebook.ads.InterstitialAdActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameHostTest {
    /** Calls showNext {@code times} times; each call gives A(dMob), F(acebook), S(tartApp) or - (nothing). */
    static String show(GameHost host, boolean premium, int times) {
        StringBuilder shown = new StringBuilder();
        for (int n = 0; n < times; n++) {
            int adMob = ShadowLog.getLogsForTag("AdMob").size();
            int startApp = ShadowLog.getLogsForTag("StartApp").size();
            host.controller.showNext(premium);
            // Runs the work posted to the main looper, so the call's logs and activity start exist
            // before they are checked.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null)
                assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
            // AdMob is checked first, then StartApp, then a started activity; if none of these
            // happened, the call showed nothing.
            shown.append(ShadowLog.getLogsForTag("AdMob").size() > adMob ? "A"
                    : ShadowLog.getLogsForTag("StartApp").size() > startApp ? "S" : started != null ? "F" : "-");
        }
        return shown.toString();
    }

    @Test
    public void startsAndShowsSlotsInSequenceSkippingEveryThirdCallForTheVideoAd() {
        ShadowLog.stream = System.out;
        GameHost host = Robolectric.buildActivity(GameHost.class).setup().get();
        assertSame(host, GameHost.instance);
        String shown = show(host, false, 6);
        System.out.println("shown: " + shown);
        // Every third call shows nothing, leaving room for the video ad.
        assertEquals("AF-SA-", shown);
    }
}
