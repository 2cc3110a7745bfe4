/*
 * Entry point of the SDK. init stores the game's activity and listener, registers a lifecycle
 * bridge, starts the session, logging and ad players, then runs the server init. When that
 * succeeds it requests the ad config of each non-blank space. Results reach the game's SdkListener
 * through notifyInitResult and notifyResult. Platform lifecycle callbacks are forwarded to the
 * listeners added with addLifecycleListener.
 */
package com.ad.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.ad.AdPlayerManager;
import com.ad.sdk.background.AdInitializer;
import com.ad.sdk.base.session.AppSession;
import com.ad.sdk.log.LogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK的入口：游戏传入Activity、广告位和回调
 */
public class SdkManager {

    private static final SdkManager instance = new SdkManager();
    /**
     * The activity from the latest init; null before init.
     */
    @Nullable
    private Activity activity;
    @Nullable
    private SdkListener listener;
    /**
     * Copy-on-write, so a listener added or removed during a callback doesn't disturb the loop in
     * progress.
     */
    private final List<ActivityLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * 初始化SDK，成功后请求每个广告位的广告配置
     */
    public void init(@NonNull Activity activity, @NonNull String[] spaces, @Nullable SdkListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Unregistering first keeps a repeated init from registering the same callback object
        // twice.
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        AppSession.getInstance().start();
        LogManager.getInstance().init(activity);
        AdPlayerManager.getInstance().recordStartTime();
        AdInitializer.registerAdSpaces(spaces);
        AdPlayerManager.getInstance().initPlayers(spaces);
        // The config of each space is requested only after this init reports success.
        AdInitializer.init(activity, new AdInitializer.InitCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                notifyInitResult(success, msg);
                if (success) {
                    for (String space : spaces) {
                        // Blank entries are skipped and the others trimmed, so " main " requests
                        // "main".
                        if (!space.trim().isEmpty()) {
                            // Each config load also reports through notifyInitResult, so with
                            // spaces main and inter the listener can receive onInitResult up to
                            // three times: once for init and once per space.
                            AdInitializer.loadAdConfig(activity, space.trim(), "", "", "", SdkManager.this::notifyInitResult);
                        }
                    }
                }
            }
        });
    }

    @Nullable
    public Activity getActivity() {
        return activity;
    }

    public void addLifecycleListener(@NonNull ActivityLifecycleListener lifecycleListener) {
        lifecycleListeners.add(lifecycleListener);
    }

    public void removeLifecycleListener(@NonNull ActivityLifecycleListener lifecycleListener) {
        lifecycleListeners.remove(lifecycleListener);
    }

    public void notifyInitResult(boolean success, String msg) {
        // With no listener set, the result is dropped.
        if (listener != null) {
            listener.onInitResult(success, msg);
        }
    }

    public void notifyResult(boolean success, int requestCode, String msg) {
        if (listener != null) {
            listener.onResult(success, requestCode, msg);
        }
    }

    /**
     * 游戏方的回调
     */
    public interface SdkListener {
        void onInitResult(boolean success, String msg);

        void onResult(boolean success, int requestCode, String msg);
    }

    /**
     * A single shared callback object, which lets init unregister exactly what an earlier init
     * registered.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            for (ActivityLifecycleListener l : lifecycleListeners) l.onActivityCreated(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            for (ActivityLifecycleListener l : lifecycleListeners) l.onActivityStarted(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            for (ActivityLifecycleListener l : lifecycleListeners) l.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            for (ActivityLifecycleListener l : lifecycleListeners) l.onActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            for (ActivityLifecycleListener l : lifecycleListeners) l.onActivityStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            for (ActivityLifecycleListener l : lifecycleListeners) l.onActivitySaveInstanceState(activity);
        }

        @Override
        public void onActivityPreDestroyed(@NonNull Activity activity) {
            for (ActivityLifecycleListener l : lifecycleListeners) l.onActivityPreDestroyed(activity);
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            for (ActivityLifecycleListener l : lifecycleListeners) l.onActivityDestroyed(activity);
        }
    };
}
