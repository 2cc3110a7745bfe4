/*
 * Tests AdPlayerManager's play path for each ad kind against the test server that SdkTestBase
 * starts. Each test starts the SDK with some spaces and waits until a unit appears loaded in
 * AdUnitCache. It then plays the space with a request code and checks the "result:" line the
 * Recorder receives, along with window and touch effects. The shared state is the players
 * singleton, the static noFill flags on the ad library classes, and the main looper, which must be
 * idled for posted main-thread work to run.
 */
package com.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.ad.sdk.ad.AdPlayerManager;
import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.ad.mediation.BannerAd;
import com.ad.sdk.ad.mediation.InterstitialAd;
import com.ad.sdk.ad.mediation.RewardedVideoAd;

import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdPlayTest extends SdkTestBase {
    /**
     * The same singleton the SDK uses, so plays made here act on the units that the SDK loaded for
     * the spaces given to startSdk.
     */
    private final AdPlayerManager players = AdPlayerManager.getInstance();

    /**
     * True while FLAG_NOT_TOUCHABLE is clear on the game window; the interstitial test expects the
     * bit set while its ad shows and cleared after the close.
     */
    private static boolean touchable(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    @Test
    public void bannerShowsInItsWindowAndClosesAfterItsShowTime() throws Exception {
        Recorder recorder = new Recorder();
        // The "autobanner" space is expected to show its unit banner03 with no play call once it
        // loads; the looper idle below lets that posted show run before the check.
        startSdk(recorder, "banner", "autobanner");
        BannerAd autoBanner = (BannerAd) loadedUnit("banner03");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(autoBanner.isViewShown());

        BannerAd banner = (BannerAd) loadedUnit("banner02");
        // checkCache reports true here only because banner02 was waited for just above.
        assertTrue(players.checkCache("banner"));
        players.play("banner", 11);
        assertTrue(banner.isViewShown());
        // Advancing the looper clock by one minute lets the banner's show-time timer fire, which
        // ends the play with a success line naming banner02 and hides its view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> recorder.has("result:true:11:play Completed:banner02"));
        assertFalse(banner.isViewShown());

        // The unit is waited for again because the finished play leaves banner02 to reload; only
        // the "result:true:12:" prefix is checked, so the message after it is left open.
        loadedUnit("banner02");
        players.play("banner", 12);
        // tryConsumeDefault on "banner" returns true right after this play in the test.
        assertTrue(players.tryConsumeDefault("banner"));
        waitFor(() -> recorder.has("result:true:12:"));
    }

    @Test
    public void interstitialBlocksTouchUntilClosedThenReloads() throws Exception {
        Recorder recorder = new Recorder();
        Activity activity = startSdk(recorder, "inter");
        InterstitialAd unit = (InterstitialAd) loadedUnit("inter02");
        players.play("inter", 21);
        // Waits until the unit reports state 8, the point at which this test expects the game
        // window to block touches.
        waitFor(() -> unit.hasState(8));
        assertFalse(touchable(activity));

        // Calling the listener callback directly stands in for the network closing the ad; the
        // success line and the restored touch flag are checked without idling, so both must happen
        // synchronously inside onAdHidden.
        unit.onAdHidden(null);
        assertTrue(recorder.has("result:true:21:play Completed:inter02"));
        assertTrue(touchable(activity));

        // Right after the close the reload has not finished, so this play fails at once with "has
        // no unit cache" instead of waiting.
        players.play("inter", 22);
        assertTrue(recorder.has("result:false:22:has no unit cache"));
        loadedUnit("inter02");

        // A second play while the ad is on screen finds it used up: that show fails.
        players.play("inter", 23);
        // The outcome of play 23 is not checked; only the second play, 24, must fail with a
        // message naming inter02.
        players.play("inter", 24);
        assertTrue(recorder.has("result:false:24:play error:inter02"));
    }

    @Test
    public void rewardedSucceedsOnlyWhenTheRewardWasEarned() throws Exception {
        Recorder recorder = new Recorder();
        startSdk(recorder, "reward");
        RewardedVideoAd unit = (RewardedVideoAd) loadedUnit("reward02");
        players.play("reward", 31);
        waitFor(() -> unit.hasState(8));
        // The reward callback comes before onAdHidden; play 31 succeeds only because the reward
        // was recorded before the close.
        unit.onUserRewarded(null, null);
        unit.onAdHidden(null);
        assertTrue(recorder.has("result:true:31:"));

        loadedUnit("reward02");
        players.play("reward", 32);
        waitFor(() -> unit.hasState(8));
        // Closing with no reward callback in between makes play 32 fail with "play error" naming
        // the unit.
        unit.onAdHidden(null);
        assertTrue(recorder.has("result:false:32:play error:reward02"));
    }

    @Test
    public void overlaysShowInTheirWindowsAndCloseWithTheirButton() throws Exception {
        Recorder recorder = new Recorder();
        Activity activity = startSdk(recorder, "overlay", "mrec");
        // Both spaces run the same steps with request codes 41 and 42; "overlay" maps to unit
        // fb_overlay01 and "mrec" to mrec01.
        for (String space : new String[]{"overlay", "mrec"}) {
            AdBase unit = loadedUnit(space.equals("overlay") ? "fb_overlay01" : "mrec01");
            players.play(space, 41);
            waitFor(() -> unit.hasState(8));
            // Unlike the interstitial, an overlay leaves the game window touchable while it shows.
            assertTrue(touchable(activity));
            // The flags are set before the close click, so the reload the close starts finds no
            // fill on either library.
            AppLovinSdkUtils.noFill = true;
            NativeAd.noFill = true;
            // The close button lives in the ad's own window rather than the activity, so every
            // window root is searched for it.
            clickInWindows(R.id.native_cmp);
            assertTrue(recorder.has("result:true:41:play Completed:" + unit.getUnitId()));

            // The reload finds no fill: the placeholder shows in its window until consumed.
            shadowOf(Looper.getMainLooper()).idle();
            // Window count before play 42; the placeholder must add exactly one window and its
            // consumption must remove it again.
            int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
            players.play(space, 42);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(recorder.has("result:false:42:has no unit cache"));
            // For example, with 2 roots before the play, 3 are expected here and 2 again after
            // tryConsumeDefault.
            assertEquals(windows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);
            // tryConsumeDefault returns true while the placeholder is the one showing.
            assertTrue(players.tryConsumeDefault(space));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(windows, WindowManagerGlobal.getInstance().getViewRootNames().length);
            // Reset so the next space and later tests load normally.
            AppLovinSdkUtils.noFill = false;
            NativeAd.noFill = false;
        }
    }

    @Test
    public void unknownSpaceFailsAndFirstCacheIsLoggedOncePerSpace() throws Exception {
        Recorder recorder = new Recorder();
        startSdk(recorder, "inter");
        // "nope" was never given to startSdk; the failure text begins with a space after the
        // request code.
        players.play("nope", 51);
        assertTrue(recorder.has("result:false:51: player is empty"));

        loadedUnit("inter02");
        // Two checks in a row for the same space must produce exactly one "first_cache" log entry
        // whose JSON names the player "inter".
        players.checkCache("inter");
        players.checkCache("inter");
        long firstCache = ShadowLog.getLogs().stream()
                .filter(log -> log.msg.startsWith("first_cache") && log.msg.contains("\"player\":\"inter\"")).count();
        // A count of 2 here would mean checkCache logs the first cache again on each check.
        assertEquals(1, firstCache);
    }
}
