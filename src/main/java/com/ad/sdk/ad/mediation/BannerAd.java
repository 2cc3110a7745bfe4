/*
 * Loads one MAX banner for a unit id and shows it in its own application window over the activity,
 * reporting each step to EventTracker and AdLoaderManager. startLoading builds a fresh MaxAdView.
 * Its first load callback finishes loading and may schedule an automatic show after the configured
 * start delay; later callbacks come from auto-refresh and are only logged. show places the banner
 * by pixel offset or by gravity index, marks it playing, listens for activity resumes and may post
 * a timeout that closes it after showTime. release cancels that timeout, drops the listener and
 * destroys the view, undoing what show set up.
 */
package com.ad.sdk.ad.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.ad.AdLoaderManager;
import com.ad.sdk.ad.AdPlayer;
import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.background.config.AdTimingConfig;
import com.ad.sdk.base.ActivityLifecycleListener;
import com.ad.sdk.base.AttributionData;
import com.ad.sdk.base.SdkManager;
import com.ad.sdk.base.ThreadUtil;
import com.ad.sdk.base.session.AppSession;
import com.ad.sdk.analytics.EventTracker;
import com.ad.sdk.util.DimensionUtils;
import com.ad.sdk.util.SafeAreaUtil;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;

public class BannerAd extends AdBase implements MaxAdViewAdListener {
    /**
     * Replaced by every startLoading and set to null by destroyAdView; show and isViewShown treat
     * null as nothing to display.
     */
    private MaxAdView adView;
    // 广告显示时间
    private long showTime;
    // 刷新时间间隔
    private long refreshTime;
    // 广告位置
    private int position;
    // 广告参数
    private AdTimingConfig adParams;
    // banner 高度
    private int bannerHeight;
    // 视图容器
    private LinearLayout container;
    /**
     * 广告显示位置
     */
    private final int[] gravities = new int[]{Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.TOP,
            Gravity.CENTER, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
    /**
     * Index into gravities, taken from the config position; applyAdParams resets anything outside
     * 0..3 to 0, so a config value of 7 shows the banner bottom-centred.
     */
    private int gravityIndex;
    /**
     * 一分钟
     */
    private final int millisPerMinute = 60 * 1000;
    /**
     * 启动显示时间
     */
    private long startShowDelayTime = -1;
    /**
     * 等待首次广告请求
     */
    private boolean awaitingInitialLoad = true;
    /**
     * 声明Window界面控制类
     */
    private WindowManager windowManager;
    /**
     * 声明Window界面控制类的布局参数
     */
    private LayoutParams layoutParams;

    public BannerAd(@NonNull Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId);
        layoutParams = new LayoutParams();
        layoutParams.type = LayoutParams.TYPE_APPLICATION;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;

        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL leaves key focus with the activity and
        // passes touches outside the banner window to the windows behind it; show later changes
        // only y and gravity on these parameters.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Taken from the activity held by AdBase; when it is null, show still builds the container
        // but never attaches it to a window.
        windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);

        // 50 dp converted to pixels for this screen density, used as the fixed height of each
        // MaxAdView that startLoading creates.
        bannerHeight = DimensionUtils.dpToPx(activity, 50);
    }

    /**
     * 应用广告配置参数
     */
    public void applyAdParams(@NonNull AdTimingConfig timing) {
        // Must run before an automatic show can happen: onAdLoaded schedules one only when
        // startShowDelayTime is 0 or more, and it stays -1 until this method sets it.
        this.adParams = timing;
        this.gravityIndex = adParams.getPosition();
        if (gravityIndex < 0 || gravityIndex >= gravities.length)
            gravityIndex = 0;

        showTime = adParams.getShowMinutes() * millisPerMinute;

        // A negative delay is kept as is and turns the automatic show off; 0 or more is converted,
        // e.g. 2 minutes becomes 120000 ms, measured from session start in onAdLoaded.
        startShowDelayTime = adParams.getStartDelayMinutes();
        if (startShowDelayTime >= 0) {
            // 将 delay time 单位从分钟转成毫秒
            startShowDelayTime = adParams.getStartDelayMinutes() * millisPerMinute;
        }

        applyTimings();
    }

    /**
     * 设置广告参数
     */
    public void applyTimings() {
        // Without config nothing is computed, so showTime and refreshTime stay 0 and show posts no
        // timeout.
        if (adParams == null)
            return;

        // Read again on every show, so each show uses whatever minutes adParams returns at that
        // moment; refreshTime is only stored and logged here.
        showTime = adParams.getShowMinutes() * millisPerMinute;
        refreshTime = adParams.getRefreshMinutes() * millisPerMinute;

        Logger2.info("ADVERTISING",
                "setAdParams: startShowDelayTime " + startShowDelayTime);
        Logger2.info("ADVERTISING", "setAdParams: showTime " + showTime);
        Logger2.info("ADVERTISING", "setAdParams: refreshTime " + refreshTime);
    }

    /**
     * 设置广告位置
     */
    public void setPosition(int position) {
        // Any value above 0 is a pixel offset from the top of the screen and overrides the gravity
        // index in show; 0 or less falls back to gravities.
        this.position = position;

        Logger2.info("ADVERTISING", "setAdParams: setAdPosition " + this.position);
    }

    @Override
    public void startLoading() {
        super.startLoading();
        // Drops the previous view and its window first, so each load starts from a single new
        // MaxAdView.
        destroyAdView();

        // 告诉 onAdLoaded 回调函数，这是首次广告请求
        awaitingInitialLoad = true;

        // 创建一个 MaxAdView 类
        adView = new MaxAdView(getUnitId(), getActivity());
        // The listener is set before loadAd so the first load callback reaches this object.
        adView.setListener(this);

        // 渲染广告视图
        adView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, bannerHeight));
        // 加载广告
        adView.loadAd();

        // 请求打点
        EventTracker.getInstance().track("mediationSdk_req", new String[]{"adtype", "unit_id"},
                getType().toString(), getUnitId());
    }

    /**
     * 开始显示、播放广告
     */
    public boolean delayShow() {
        // Clearing the delay means a later first load will not schedule another automatic show
        // unless applyAdParams sets the delay again.
        startShowDelayTime = -1;
        Logger2.info("ADVERTISING", "delayShow: show");
        return show();
    }

    /**
     * 广告视图是否展示、播放
     */
    public boolean isViewShown() {
        // View.isShown is true only when the view is attached and it and every ancestor are
        // visible, so a loaded banner not yet placed gives false.
        return adView != null && adView.isShown();
    }

    @Override
    public boolean show() {
        EventTracker.getInstance().track("mediationSdk_sh",
                new String[]{"adtype", "unit_id", "adsource"},
                getType().toString(), getUnitId(), getAdSource());

        // Refuses when there is no view or the view is already visible; the visible case still
        // counts as success when state 8, the value handleAdShown sets, is present.
        if (adView == null || adView.isShown()) {
            // 已在播放中
            if (hasState(8))
                return true;

            Logger2.info("ADVERTISING", "show-error");

            EventTracker.getInstance().track("mediationSdk_sh_error", new String[]{
                            "adtype", "unit_id", "adsource", "reason"}, getType().toString(),
                    getUnitId(), getAdSource(), "adView is null or showing");

            return false;
        }

        Logger2.info("ADVERTISING", "show " + getUnitId());
        // 更新广告参数
        applyTimings();

        // A new wrapper per show; this container, not the banner, is the view added to and removed
        // from the window, and it keeps the banner centred.
        container = new LinearLayout(getActivity());
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        // Example: position 120 puts the window 120 px below the top edge; position 0 with
        // gravityIndex 1 pins it to the top, and in this branch the bottom is padded by the
        // safe-area inset on Android 9 and later, 0 before.
        if (position > 0) {
            layoutParams.y = position;
            layoutParams.gravity = Gravity.TOP;
        } else {
            int paddingBottom = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? SafeAreaUtil.getBottomInset() : 0;
            container.setPadding(0, 0, 0, paddingBottom);
            layoutParams.y = 0;
            layoutParams.gravity = gravities[gravityIndex];
        }

        // The container joins the window before the banner joins the container; with no window
        // manager the banner sits in a container that never reaches the screen.
        if (windowManager != null) {
            windowManager.addView(container, layoutParams);
        }
        container.addView(adView);

        // 播放中
        handleAdShown();

        // 监听 Activity onResume
        SdkManager.getInstance().addLifecycleListener(lifecycleListener);

        // A showTime of 0, from missing config or a 0-minute setting, keeps the banner until
        // release or closeAd; otherwise the task closes it, e.g. 5 minutes gives 300000 ms.
        if (showTime > 0) {
            ThreadUtil.postDelayed(showTimeoutTask, showTime);
        }

        return true;
    }

    @Override
    public void release() {
        // Cancelling the timeout first stops closeAd from running on a banner that release has
        // already destroyed; removing the listener ends resume updates to the removed container.
        ThreadUtil.removeCallbacks(showTimeoutTask);
        SdkManager.getInstance().removeLifecycleListener(lifecycleListener);
        destroyAdView();
    }

    private void destroyAdView() {
        if (adView != null) {
            adView.destroy();
            adView = null;

            // The container is removed only while attached, which needs a window manager and an
            // earlier show; after a load failure or a repeated startLoading without show there is
            // nothing to remove.
            if (windowManager != null && container != null && container.isAttachedToWindow()) {
                windowManager.removeView(container);
                container = null;
            }
        }
    }

    @Override
    public AdType getType() {
        return AdType.BANNER;
    }

    /**
     * Posted by show() for showTime, and taken back by release(), so that it closes only the show
     * that posted it.
     */
    private final Runnable showTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onShowTimeout();
        }
    };

    public void onShowTimeout() {
        // Zeroing showTime marks the timeout as spent; the next show recomputes it from adParams
        // through applyTimings.
        showTime = 0;
        closeAd();
    }

    public void closeAd() {
        Logger2.info("ADVERTISING", "close");

        // 已关闭
        setState(64);
        // Sets the state the code marks as closed and clears the loaded flag before the close
        // events are sent.
        setLoaded(false);
        EventTracker.getInstance().track("mediationSdk_clo", new String[]{
                        "adtype", "unit_id", "adsource", "process_time"}, getType().toString(),
                getUnitId(), getAdSource(), getShowDuration());

        EventTracker.getInstance().track("gameAd_completed", new String[]{"player",
                        "adtype", "unit_id", "adsource"}, tag, getType().toString(), getUnitId(),
                adSource);

        if (adView != null) {
            adView.destroy();
        }

        // Completion is reported as successful whether it came from the timeout or from another
        // caller.
        AdPlayer.playCompleted(true, getUnitId());
    }

    /**
     * 广告显示替换对应的value
     */

    public void handleAdShown() {
        // Records the show start that closeAd later reports through getShowDuration.
        markShowStart();
        // 播放中
        setState(8);

        Logger2.info("ADVERTISING", "onAdShown: " + getUnitId());
        Logger2.info("ADVERTISING", "reflectAdSource: " + getType() + " finishTime: " + getLoadingTime() + "ms adSource " + adSource);
        EventTracker.getInstance().track("mediationSdk_shed", new String[]{
                        "adtype", "unit_id", "adsource", "process_time"}, getType().toString(),
                getUnitId(), getAdSource(), getLoadingTime());

        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            // Auto-refresh makes MAX load new creatives in place; those loads reach onAdLoaded and
            // onAdLoadFailed after awaitingInitialLoad is false and are only logged.
            adView.startAutoRefresh();
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Only the first callback after startLoading counts: it finishes loading, records the
        // network, reports the fill and may schedule the automatic show.
        if (awaitingInitialLoad) {
            awaitingInitialLoad = false;
        } else {
            // 在没有更改广告单元的情况下,首次广告请求后将调用,自动刷新
            Logger2.info("ADVERTISING", "onAdLoaded: refresh load");
            return;
        }

        finishLoading();
        Logger2.info("ADVERTISING", "onAdLoaded: " + getLoadingTime() + " " + getUnitId());
        failCount = 0;

        if (ad != null)
            adSource = ad.getNetworkName();

        EventTracker.getInstance().track("mediationSdk_fill", new String[]{
                        "adtype", "unit_id", "adsource", "process_time"},
                getType().toString(), getUnitId(), getAdSource(), getLoadingTime());

        AdLoaderManager.getInstance().notifyLoaded(getUnitId(), AdType.BANNER);

        // 自动显示广告
        if (startShowDelayTime >= 0) {
            // The delay counts from session start, not from this load: with 120000 ms configured
            // and 45000 ms elapsed, the show waits 75000 ms; with 150000 ms elapsed, the negative
            // result is clamped to 0 and the show runs at once.
            long delay = startShowDelayTime
                    - AppSession.getInstance().getElapsedTime();
            Logger2.info("ADVERTISING", "onAdLoaded: delay:" + delay);
            if (delay < 0)
                delay = 0;

            // 单位：毫秒
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayShow();
                }
            }, delay);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        // A failure after the first callback comes from auto-refresh and leaves the displayed
        // banner as it is.
        if (awaitingInitialLoad) {
            awaitingInitialLoad = false;
        } else {
            // 在没有更改广告单元的情况下,首次广告请求后将调用,自动刷新
            Logger2.error("ADVERTISING", "onAdLoadFailed: refresh load failed");
            return;
        }

        finishLoading();
        errorMessage = MaxErrorCodes.getMessage(errorCode);

        Logger2.error("ADVERTISING", "onAdLoadFailed:" + getLoadingTime() + " " + adUnitId
                + " errorCode:" + errorMessage);

        AttributionData.getInstance();

        // Counts consecutive failed first loads; onAdLoaded sets it back to 0.
        failCount++;
        EventTracker.getInstance().track(
                "mediationSdk_nof",
                new String[]{"adtype", "unit_id", "process_time", "reason"},
                getType().toString(), getUnitId(), getLoadingTime(), errorMessage);

        // The failed view is destroyed, so show returns false until the next startLoading builds
        // another.
        destroyAdView();

        AdLoaderManager.getInstance().notifyFailed(getUnitId(), AdType.BANNER);
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        Logger2.info("ADVERTISING", "onAdExpanded: " + getUnitId());

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        Logger2.info("ADVERTISING", "onAdCollapsed: " + getUnitId());

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Logger2.info("ADVERTISING", "onAdHidden: " + getUnitId());

        if (adView != null) {
            // Stopping auto-refresh keeps a hidden banner from loading further creatives.
            adView.stopAutoRefresh();
        }
        AdPlayer.playCompleted(true, getUnitId());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Logger2.info("ADVERTISING", "onAdClicked: " + getUnitId());

        EventTracker.getInstance().track("mediationSdk_click",
                new String[]{"adtype", "unit_id", "adsource"},
                getType().toString(), getUnitId(), getAdSource());

        EventTracker.getInstance().track("gameAd_click", new String[]{"player",
                        "adtype", "adsource"}, tag, getType().toString(),
                getAdSource());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int errorCode) {
        errorMessage = MaxErrorCodes.getMessage(errorCode);

        Logger2.info("ADVERTISING", "onAdDisplayFailed: adUnitId:" + getUnitId() + "errorCode:" + errorMessage);

        AttributionData.getInstance();
        EventTracker.getInstance().track("mediationSdk_playError", new String[]{
                        "adtype", "unit_id", "adsource", "reason"}, getType().toString(),
                getUnitId(), getAdSource(), errorMessage);

        EventTracker.getInstance().track("gameAd_failed", new String[]{"player", "adtype",
                        "adsource", "reason"}, tag, getType().toString(), getAdSource(),
                errorMessage);

        // 播放失败
        setState(16);
        // Reports the play as failed, unlike closeAd and onAdHidden, which report success.
        AdPlayer.playCompleted(false, getUnitId());
    }

    /**
     * 页面协议监听类
     */
    private ActivityLifecycleListener lifecycleListener = new ActivityLifecycleListener() {

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Puts the focus and touch flags back and pushes them to the banner window when a
            // container exists, so the window keeps them after the activity resumes.
            layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            if (windowManager != null && container != null) {
                windowManager.updateViewLayout(container, layoutParams);
            }
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPreDestroyed(@NonNull Activity activity) {
        }
    };
}
