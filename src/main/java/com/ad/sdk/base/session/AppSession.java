/*
 * Measures the time since the SDK started using a monotonic clock that includes sleep; the start
 * is set at class load and reset by start.
 */
package com.ad.sdk.base.session;

import android.os.SystemClock;

/**
 * SDK启动后的会话时长
 */
public class AppSession {

    private static final AppSession instance = new AppSession();
    private long startTime = SystemClock.elapsedRealtime();

    public static AppSession getInstance() {
        return instance;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * SDK启动至今的毫秒数
     */
    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
