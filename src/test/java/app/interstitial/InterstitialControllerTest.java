/*
 * Exercises the InterstitialController made by GameHost: fallback past providers with no ad, the
 * premium flag suppressing every ad, and parseOrder turning a mode and per-provider ranks into the
 * slot order.
 */
package app.interstitial;

import static app.interstitial.GameHostTest.show;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.interstitial.InterstitialController.AdSlot;
import app.interstitial.InterstitialController.OrderMode;
import app.interstitial.game.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialControllerTest {
    private GameHost host;
    private InterstitialController ads;

    @Before
    public void start() {
        host = Robolectric.buildActivity(GameHost.class).setup().get();
        ads = host.controller;
    }

    @Test
    public void fallbackAdvancesPastProvidersWithoutAnAd() {
        // With an empty AdMob id, reloading slot 0 leaves AdMob with no ad to show.
        ads.adMobId = "";
        ads.slotProviders[0].load();
        ads.parseOrder("fallback;1;2;3");
        // AdMob has no fill; Facebook's ad is spent after one show and reloads only at its next turn.
        assertEquals("FS-", show(host, false, 3));

        ads.facebookId = ads.startAppId = "";
        // With every id empty and each slot reloaded, the next call finds no provider with an ad.
        for (AdSlot slot : ads.slotProviders) slot.load();
        assertEquals("-", show(host, false, 1));
    }

    @Test
    public void premiumShowsNothing() {
        assertEquals("---", show(host, true, 3));
    }

    @Test
    public void parseOrderRanksProvidersAndDisablesZeroes() {
        AdSlot[] p = ads.slotProviders;
        // Two ranks for three providers leave the order as SEQUENCE, with slots in provider order.
        ads.parseOrder("fallback;1;2");
        assertArrayEquals(new AdSlot[] {p[0], p[1], p[2]}, ads.slots);
        assertEquals(OrderMode.SEQUENCE, ads.order);

        // Ranks 2, 0, 1 give provider 0 rank 2 and provider 2 rank 1; rank 0 drops provider 1.
        // That yields [p2, p0, null] and a slotCount of 2.
        ads.parseOrder("fallback;2;0;1");
        assertArrayEquals(new AdSlot[] {p[2], p[0], null}, ads.slots);
        assertEquals(OrderMode.FALLBACK, ads.order);
        assertEquals(2, ads.slotCount);
        // The first slot is provider 2, so the first call shows StartApp.
        assertEquals("S", show(host, false, 1));
    }
}
