/*
 * Shows a MAX MREC ad in a separate application window that the WindowManager lays over the game
 * activity. show uses getView to wrap the superclass's ad view in an inflated layout, opens a new
 * container window, wires the close button to close and schedules the shade from applyShadeLayout.
 * showPlaceholder opens an image window instead and sets pendingRemoval. The next show or
 * showPlaceholder consumes that flag through takePendingRemoval and removes the image window
 * first. Both paths share layoutParams and the container field, and hideView removes whatever
 * window container currently holds.
 */
package com.ad.sdk.ad.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.R;
import com.ad.sdk.ad.AdPlayer;
import com.ad.sdk.analytics.EventTracker;
import com.ad.sdk.base.ThreadUtil;
import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.util.ImageLoader;

/**
 * MAX MREC 非全屏形式的原生广告：在游戏窗口上的浮窗里展示，带关闭按钮、遮罩和占位图
 */
public class NativeOverlayAd extends MaxMrecAd {
    /**
     * 占位图展示后置为true，下一次展示或占位图前移除占位图窗口
     */
    private boolean pendingRemoval = false;
    /**
     * The activity's window service, used to add and remove the container window.
     */
    private WindowManager windowManager;
    /**
     * Shared by show and showPlaceholder; both set y and gravity only when level is above zero.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    /**
     * Root of the window currently added, or null after hideView.
     */
    private LinearLayout container;
    /**
     * The layout from the latest getView call; applyShadeLayout looks up the shade in it, so
     * getView must run first.
     */
    @Nullable
    private View overlayView;

    public NativeOverlayAd(@NonNull Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable keeps key input with the game window, and not touch modal lets touches
        // outside the overlay reach the game.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public View getView() {
        View adView = super.getView();
        // A fresh layout is inflated on every call, so each show gets its own view tree.
        overlayView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_max_native_screen, null);
        ViewGroup adContainer = overlayView.findViewById(R.id.ll_container);
        // The ad view is attached only when both it and the layout's container exist.
        if (adView != null && adContainer != null) adContainer.addView(adView);
        return overlayView;
    }

    @Override
    public boolean show() {
        // The show attempt is tracked before any check, so it is counted even when show returns
        // early.
        EventTracker.getInstance().track("mediationSdk_sh", new String[]{"adtype", "unit_id", "adsource"},
                getType().toString(), getUnitId(), getAdSource());
        // With state 8 already set, show reports success without adding another window.
        if (hasState(8)) return true;
        if (null == maxAdView) {
            EventTracker.getInstance().track("mediationSdk_sh_error", new String[]{"adtype", "unit_id", "adsource", "reason"},
                    getType().toString(), getUnitId(), getAdSource(), "showing or adView is null");
            return false;
        }
        View view = getView();
        // The placeholder window must be removed here, before container is replaced below, or
        // hideView would lose its reference and that window would stay on screen.
        if (takePendingRemoval()) hideView();
        container = new LinearLayout(getActivity());
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        if (level > 0) {
            layoutParams.y = level;
            layoutParams.gravity = Gravity.TOP;
        }
        View cmpView = view.findViewById(R.id.native_cmp);
        if (null != cmpView) {
            cmpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        windowManager.addView(container, layoutParams);
        container.addView(view);
        onShown();

        // 遮罩在开始时间后显示，停留时间后隐藏
        final View shadeView = applyShadeLayout();
        // Times are in seconds: with start 2 and stay 5 the shade becomes visible at 2000 ms and
        // gone at 7000 ms; a negative start counts as 0, and a stay of 0 or less schedules
        // nothing.
        if (shadeView != null && config.getShadeStayTime() > 0) {
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shadeView.setVisibility(View.VISIBLE);
                }
            }, Math.max(0, config.getShadeStartTime()) * 1000L);
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shadeView.setVisibility(View.GONE);
                }
            }, (Math.max(0, config.getShadeStartTime()) + config.getShadeStayTime()) * 1000L);
        }
        return true;
    }

    @Override
    public boolean showPlaceholder() {
        if (takePendingRemoval()) hideView();
        // With no config or an empty placeholder address nothing is shown and false is returned.
        if (config == null || config.getPlaceholder().isEmpty()) {
            return false;
        }
        pendingRemoval = true;
        ImageView imageView = new ImageView(getActivity());
        container = new LinearLayout(getActivity());
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageLoader.load(config.getPlaceholder(), imageView);
        // levelRange's first and second values size the image as width and height only when the
        // window is also offset by level.
        if (level > 0 && null != levelRange) {
            layoutParams.y = level;
            layoutParams.gravity = Gravity.TOP;
            imageView.setLayoutParams(new LinearLayout.LayoutParams(levelRange.first, levelRange.second));
        }
        windowManager.addView(container, layoutParams);
        container.addView(imageView);
        return true;
    }

    @Override
    public void hideView() {
        // Returns when nothing is shown or the window is already detached; clearing container
        // makes repeat calls do nothing.
        if (null == container || !container.isAttachedToWindow()) return;
        windowManager.removeView(container);
        container = null;
    }

    @Override
    public boolean takePendingRemoval() {
        // Reading and clearing in one step means each placeholder window is removed at most once.
        boolean was = pendingRemoval;
        pendingRemoval = false;
        return was;
    }

    /**
     * 配置了遮罩类型时返回透明的遮罩层，它拦截点击
     */
    @Override
    public View applyShadeLayout() {
        // A shade type of 0 means no shade.
        if (overlayView == null || config == null || config.getShadeType() == 0) return null;
        View shadeView = overlayView.findViewById(R.id.native_shade_v);
        if (shadeView != null) {
            // The empty listener makes the view clickable, so taps on the shade are consumed
            // instead of reaching the ad below.
            shadeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Fully transparent, so making it visible only blocks touches and leaves the picture
            // unchanged.
            shadeView.setAlpha(0.0f);
        }
        return shadeView;
    }

    /**
     * 关闭浮窗，播放成功
     */
    public void close() {
        Logger2.debug("ADVERTISING", "onClose:" + getUnitId());
        // Closing counts as a successful play; this is the class's only call to
        // AdPlayer.playCompleted.
        hideView();
        AdPlayer.playCompleted(true, getUnitId());
    }
}
