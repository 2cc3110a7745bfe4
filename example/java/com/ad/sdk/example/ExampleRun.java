package com.ad.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ad.sdk.ad.AdUnitCache;
import com.ad.sdk.ad.mediation.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import adserver.AdServer;

/**
 * Runs the example game under Robolectric against the stand-in ad server: the game starts the
 * SDK, plays the banner of "main" (it closes after its show time) and the interstitial of
 * "inter", which the player then closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static void runFor(Duration duration) throws InterruptedException {
        for (long end = System.currentTimeMillis() + duration.toMillis(); System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playTheGame() throws Exception {
        AdServer server = new AdServer(0, Paths.get("stubs/adserver/ads.json"), Files.createTempDirectory("uploads"));
        System.setProperty("ad.sdk.server", server.getAddress());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        runFor(Duration.ofSeconds(2));

        game.playAd("main", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        game.playAd("inter", 2);
        runFor(Duration.ofSeconds(1));
        System.out.println("player: closes the interstitial");
        ((InterstitialAd) AdUnitCache.getInstance().getUnit("inter02")).onAdHidden(null);
        runFor(Duration.ofSeconds(1));
        server.stop();
    }
}
