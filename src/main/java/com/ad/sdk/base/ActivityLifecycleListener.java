/*
 * Mirrors the platform's activity lifecycle callbacks without their Bundle arguments; SdkManager
 * calls each method on every registered listener when the matching platform callback fires.
 */
package com.ad.sdk.base;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * 游戏Activity的生命周期回调，由SdkManager转发
 */
public interface ActivityLifecycleListener {

    void onActivityCreated(@NonNull Activity activity);

    void onActivityStarted(@NonNull Activity activity);

    void onActivityResumed(@NonNull Activity activity);

    void onActivityPaused(@NonNull Activity activity);

    void onActivityStopped(@NonNull Activity activity);

    void onActivitySaveInstanceState(@NonNull Activity activity);

    void onActivityDestroyed(@NonNull Activity activity);

    void onActivityPreDestroyed(@NonNull Activity activity);
}
