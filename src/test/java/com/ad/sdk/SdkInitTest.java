/*
 * Tests SDK startup along several routes. One goes through SdkManager with spaces and a listener;
 * others call AdInitializer directly for the cached, failing and mock init paths. A last test
 * checks the permissions BaseActivity requests. The token stored under SharedPrefs
 * "ChestInit"/"token" is the shared state most checks read.
 */
package com.ad.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ad.sdk.activity.BaseActivity;
import com.ad.sdk.background.AdInitializer;
import com.ad.sdk.background.MockConfig;
import com.ad.sdk.base.ActivityLifecycleListener;
import com.ad.sdk.base.SdkManager;
import com.ad.sdk.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest extends SdkTestBase {

    @Test
    public void initThroughSdkManagerReachesTheGame() throws Exception {
        Recorder recorder = new Recorder();
        // A blank space name " " among the spaces does not stop init from succeeding.
        Activity activity = startSdk(recorder, "main", " ");
        // Init stores the token the server issued.
        assertFalse(SharedPrefs.getString(activity, "ChestInit", "token").isEmpty());
        // The Facebook key is readable through AdInitializer after init, under facebookKeyName.
        assertEquals("fb-key-demo", AdInitializer.getFacebookKey(AdInitializer.facebookKeyName));
        // The first event the listener receives is the init success.
        assertTrue(recorder.events.get(0).startsWith("init:true"));

        // A second init: each activity event still reaches a listener once.
        AtomicInteger resumed = new AtomicInteger();
        // A dynamic proxy implements the listener, counts only onActivityResumed calls, and
        // returns null for every method.
        SdkManager.getInstance().addLifecycleListener((ActivityLifecycleListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ActivityLifecycleListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivityResumed")) resumed.incrementAndGet();
                    return null;
                }));
        // A second init on the same activity; building one new Activity after it must reach the
        // counting listener exactly once, so events are not delivered twice.
        SdkManager.getInstance().init(activity, new String[]{"main"}, recorder);
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, resumed.get());
        // Waits for two "sdk init success" lines, one per init; startSdk itself waited only for
        // the separate "sdk get init data success" line.
        waitFor(() -> recorder.events.stream().filter(event -> event.equals("init:true:sdk init success")).count() == 2);
        assertFalse(recorder.has("init:false"));
    }

    @Test
    public void initWithinTheCacheDeadlineMakesNoRequest() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Recorder first = new Recorder();
        // The first init fetches and stores a token from the test server.
        AdInitializer.init(context, first::onInitResult);
        waitFor(() -> first.has("init:true"));
        String token = SharedPrefs.getString(context, "ChestInit", "token");

        // The counting server replaces the real one; a second init right after must reuse the
        // cached result, so the count stays 0 and the token is unchanged.
        AtomicInteger requests = new AtomicInteger();
        System.setProperty("ad.sdk.server", startFixedServer("", requests));
        Recorder cached = new Recorder();
        // Same context, so this init sees the prefs the first one wrote.
        AdInitializer.init(context, cached::onInitResult);
        waitFor(() -> cached.has("init:true"));
        assertEquals(0, requests.get());
        assertEquals(token, SharedPrefs.getString(context, "ChestInit", "token"));
    }

    @Test
    public void badAnswerOrNoServerFailsInit() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // A plain-text body that cannot be decrypted ends init with "json parse error".
        System.setProperty("ad.sdk.server", startFixedServer("not encrypted", new AtomicInteger()));
        Recorder bad = new Recorder();
        AdInitializer.init(context, bad::onInitResult);
        waitFor(() -> bad.has("init:false:json parse error"));

        // No listener on port 1 gives "sdk request init error" instead.
        System.setProperty("ad.sdk.server", "http://127.0.0.1:1");
        Recorder none = new Recorder();
        AdInitializer.init(context, none::onInitResult);
        waitFor(() -> none.has("init:false:sdk request init error"));
        // Neither failure stores a token.
        assertTrue(SharedPrefs.getString(context, "ChestInit", "token").isEmpty());
    }

    @Test
    public void mockInitParsesItsLocalConfig() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        System.setProperty("ad.sdk.server", "http://127.0.0.1:1");
        // With mock init on, init succeeds and stores "mock" as the token even though the server
        // address is unreachable.
        MockConfig.mockInit = true;
        try {
            Recorder recorder = new Recorder();
            AdInitializer.init(context, recorder::onInitResult);
            waitFor(() -> recorder.has("init:true"));
            assertEquals("mock", SharedPrefs.getString(context, "ChestInit", "token"));
        } finally {
            // Reset in finally because the flag is static and would otherwise change later tests.
            MockConfig.mockInit = false;
        }
    }

    @Test
    public void baseActivityRequestsOnlyMissingPermissions() {
        // Coarse location is granted beforehand, so it must be left out of the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        // Set before setup so the activity's creation runs with this theme.
        controller.get().setTheme(R.style.AppTheme);
        BaseActivity activity = controller.setup().get();
        // The request holds exactly write and then read external storage, in that order.
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
