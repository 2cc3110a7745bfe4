/*
 * Robolectric tests that drive the ad SDK through SdkTestBase helpers: startSdk starts the SDK for
 * the named ad spaces, loadedUnit fetches a unit expected to load, and the ad.sdk.server property
 * points HttpClient at local servers that count requests. The tests check several things: space
 * configs yield a unit of each ad type; AdInitializer.loadAdConfig refreshes tokens and has retry
 * limits; a unit shared by two spaces leaves the cache only when both remove it; the cache
 * survives concurrent pushes and removals; and a failed load is retried after its delay.
 */
package com.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ad.sdk.ad.AdLoaderManager;
import com.ad.sdk.ad.AdUnitCache;
import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.ad.factory.AdUnitFactory;
import com.ad.sdk.ad.mediation.BannerAd;
import com.ad.sdk.ad.mediation.InterstitialAd;
import com.ad.sdk.ad.mediation.NativeAd;
import com.ad.sdk.ad.mediation.RewardedVideoAd;
import com.ad.sdk.ad.nativescreen.FullscreenNativeAd;
import com.ad.sdk.background.AdInitializer;
import com.ad.sdk.background.config.AdSpaceConfig;
import com.ad.sdk.background.encrypt.EncryptUtil;
import com.ad.sdk.util.SharedPrefs;
import com.applovin.sdk.AppLovinSdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdLoadTest extends SdkTestBase {

    @Test
    public void spaceConfigFromTheServerGivesLoadedUnitsOfEachType() throws Exception {
        // Starts the "main" and "fb" spaces; each unit id is expected to map to a specific ad
        // class.
        startSdk(new Recorder(), "main", "fb");
        assertTrue(loadedUnit("banner01") instanceof BannerAd);
        assertTrue(loadedUnit("inter01") instanceof InterstitialAd);
        assertTrue(loadedUnit("reward01") instanceof RewardedVideoAd);
        assertTrue(loadedUnit("native01") instanceof NativeAd);
        assertTrue(loadedUnit("fb_native01") instanceof FullscreenNativeAd);

        // Right after reloadAll, inter01 is not loaded; the loadedUnit calls that follow check
        // that the units load again.
        AdLoaderManager.getInstance().reloadAll();
        assertFalse(AdUnitCache.getInstance().getUnit("inter01").isLoaded());
        loadedUnit("inter01");
        loadedUnit("fb_native01");
    }

    @Test
    public void invalidTokenIsRefreshedAndTheRequestRepeated() throws Exception {
        Activity activity = startSdk(new Recorder(), "inter");
        // Stores "stale" as the token in the ChestInit preferences; the test passes only if init
        // still succeeds and the stored token changes.
        SharedPrefs.putString(activity, "ChestInit", "token", "stale");
        Recorder recorder = new Recorder();
        AdInitializer.loadAdConfig(activity, "inter", "", "", "", recorder::onInitResult);
        waitFor(() -> recorder.has("init:true:sdk init success"));
        assertNotEquals("stale", SharedPrefs.getString(activity, "ChestInit", "token"));
    }

    @Test
    public void failedRequestsAreRetriedUpToTheLimit() throws Exception {
        Activity activity = startSdk(new Recorder(), "inter");
        AtomicInteger requests = new AtomicInteger();
        // Every request now gets the body "garbage", which cannot be parsed, through HttpClient's
        // server override.
        System.setProperty("ad.sdk.server", startFixedServer("garbage", requests));
        Recorder recorder = new Recorder();
        AdInitializer.loadAdConfig(activity, "inter", "", "", "", recorder::onInitResult);
        waitFor(() -> recorder.has("init:false:json parse error"));
        // One request plus three retries gives 4; the second call reaching 8 shows the retry count
        // starts over for each call instead of carrying over.
        assertEquals(4, requests.get());

        recorder.events.clear();
        AdInitializer.loadAdConfig(activity, "inter", "", "", "", recorder::onInitResult);
        waitFor(() -> recorder.has("init:false:json parse error"));
        assertEquals(8, requests.get());
    }

    @Test
    public void tokenThatStaysInvalidEndsInAFailureAfterTheRetries() throws Exception {
        Activity activity = startSdk(new Recorder(), "inter");
        AtomicInteger requests = new AtomicInteger();
        String init = EncryptUtil.encrypt("{\"code\":0,\"data\":{\"token\":\"new\"}}");
        String invalid = EncryptUtil.encrypt("{\"code\":401}");
        // /init answers with a fresh token, while every other path answers with code 401.
        System.setProperty("ad.sdk.server", startFixedServer(path -> path.endsWith("/init") ? init : invalid, requests));
        Recorder recorder = new Recorder();
        AdInitializer.loadAdConfig(activity, "inter", "", "", "", recorder::onInitResult);
        waitFor(() -> recorder.has("init:false:sdk request init error"));
        // The count of 7 fixes how many requests are made in total before the failure is reported.
        assertEquals(7, requests.get());
    }

    @Test
    public void aUnitOfTwoSpacesStaysUntilBothDropIt() throws Exception {
        startSdk(new Recorder(), "inter");
        loadedUnit("inter02");
        LinkedHashMap<String, AdBase.AdType> units = new LinkedHashMap<>();
        units.put("inter02", AdBase.AdType.INTERSTITIAL);
        // Registers the same id under a second space, "other".
        AdLoaderManager.getInstance().registerUnits(new AdSpaceConfig("other", units, new ArrayList<>()));
        AdLoaderManager.getInstance().removeUnits("inter", units);
        // Removing it from "inter" alone keeps the unit, because "other" still lists it.
        assertNotNull(AdUnitCache.getInstance().getUnit("inter02"));
        AdLoaderManager.getInstance().removeUnits("other", units);
        assertNull(AdUnitCache.getInstance().getUnit("inter02"));
    }

    @Test
    public void unitsPushedAndRemovedOnTwoThreadsLeaveTheCacheWhole() throws Exception {
        startSdk(new Recorder(), "inter");
        AdUnitCache cache = AdUnitCache.getInstance();
        // These 50 units must survive while the other thread repeatedly pushes and removes
        // "moving" and this thread removes an absent id, so both threads change the cache at once.
        for (int i = 0; i < 50; i++) cache.pushUnit(AdUnitFactory.createAd(AdBase.AdType.INTERSTITIAL, "kept" + i, null));
        AdBase moving = AdUnitFactory.createAd(AdBase.AdType.INTERSTITIAL, "moving", null);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread other = new Thread(() -> {
            try {
                for (int i = 0; i < 3000; i++) {
                    cache.pushUnit(moving);
                    cache.removeUnit("moving");
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        other.start();
        // Stops early if the other thread has already failed.
        for (int i = 0; i < 3000 && failure.get() == null; i++) cache.removeUnit("absent");
        other.join();
        // An exception thrown in the other thread is caught there and checked here.
        assertNull(failure.get());
        for (int i = 0; i < 50; i++) assertNotNull(cache.getUnit("kept" + i));
    }

    @Test
    public void failedLoadIsRetriedAfterTheDelay() throws Exception {
        // noFill makes loads fail until it is cleared.
        AppLovinSdkUtils.noFill = true;
        startSdk(new Recorder(), "retry");
        // Waits until the unit exists and has state 16, then clears noFill so the retry can
        // succeed.
        waitFor(() -> AdUnitCache.getInstance().getUnit("inter03") != null && AdUnitCache.getInstance().getUnit("inter03").hasState(16));
        AppLovinSdkUtils.noFill = false;
        AdBase unit = AdUnitCache.getInstance().getUnit("inter03");
        assertEquals(2000, unit.getRetryDelay());
        // Idling the main looper for 1900 ms, short of the 2000 ms delay, must not trigger the
        // retry; the next 100 ms reaches 2000 ms, and the retry then loads the unit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(unit.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        loadedUnit("inter03");
    }
}
