package com.ad.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.ad.sdk.ad.AdUnitCache;
import com.ad.sdk.ad.factory.AdBase;

import com.ad.sdk.base.SdkManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import adserver.AdServer;

/**
 * Starts the stand-in ad server for a test class and points the SDK at it.
 */
public abstract class SdkTestBase {
    protected static AdServer server;
    protected static Path uploads;

    @BeforeClass
    public static void startServer() throws Exception {
        uploads = Files.createTempDirectory("uploads");
        server = new AdServer(0, Paths.get("stubs/adserver/ads.json"), uploads);
    }

    @Before
    public void pointAtServer() {
        System.setProperty("ad.sdk.server", server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("ad.sdk.server");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Starts the SDK for a new Activity with these spaces and waits for its init result. */
    protected static Activity startSdk(Recorder recorder, String... spaces) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().init(activity, spaces, recorder);
        waitFor(() -> recorder.has("init:true:sdk get init data success"));
        return activity;
    }

    /** Waits until the unit with this id is created and loaded. */
    protected static AdBase loadedUnit(String unitId) throws InterruptedException {
        waitFor(() -> AdUnitCache.getInstance().getUnit(unitId) != null && AdUnitCache.getInstance().getUnit(unitId).isLoaded());
        return AdUnitCache.getInstance().getUnit(unitId);
    }

    /** Clicks the shown view with this id in whichever window holds it. */
    protected static void clickInWindows(int id) {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View view = global.getRootView(name).findViewById(id);
            if (view != null && view.isShown()) {
                view.performClick();
                return;
            }
        }
        fail("no shown view " + id + " in any window");
    }

    /** A server that answers every request with the same body and counts the requests. */
    protected static String startFixedServer(String body, AtomicInteger requests) throws Exception {
        return startFixedServer(path -> body, requests);
    }

    /** The same, with the body that each request's path is given. */
    protected static String startFixedServer(Function<String, String> bodyOfPath, AtomicInteger requests) throws Exception {
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = bodyOfPath.apply(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixed.start();
        return "http://127.0.0.1:" + fixed.getAddress().getPort();
    }

    /** What the game's listener received, one "init:" or "result:" line each. */
    protected static class Recorder implements SdkManager.SdkListener {
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onInitResult(boolean success, String msg) {
            events.add("init:" + success + ":" + msg);
        }

        @Override
        public void onResult(boolean success, int requestCode, String msg) {
            events.add("result:" + success + ":" + requestCode + ":" + msg);
        }

        public boolean has(String prefix) {
            for (String event : events) {
                if (event.startsWith(prefix)) return true;
            }
            return false;
        }
    }
}
