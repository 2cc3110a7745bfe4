/*
 * Full-screen page that shows a cached native ad, chosen by the unit id in the "UNIT" extra.
 * onCreate adds the ad's view to the container, marks NativeAd units as shown, schedules the
 * optional shade and starts a countdown that hides its text and reveals the close button. Closing
 * sets state 32, reports completion to AdPlayer and finishes. onDestroy reports a play error to
 * SdkManager unless the user closed the page. The Back and Home keys are consumed so they do not
 * leave the page.
 */
package com.ad.sdk.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ad.sdk.R;
import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.ad.mediation.NativeAd;
import com.ad.sdk.ad.factory.strategy.StrategyAdBase;
import com.ad.sdk.background.config.AdConfig;
import com.ad.sdk.base.SdkManager;
import com.ad.sdk.base.ThreadUtil;
import com.ad.sdk.log.core.Logger2;

public class UnitNativeActivity extends Activity {

    private final String tag = UnitNativeActivity.class.getSimpleName();
    private ViewGroup adContainer;
    private ImageButton closeButton;
    private StrategyAdBase adUnit;
    @Nullable
    private View shadeView;
    private AdConfig adConfig;
    private boolean closedByUser = false;
    private TextView countDownView;
    /**
     * Seconds shown in the countdown text; countdownTask lowers it.
     */
    private int countdown = 5;
    private String countdownFormat = "Ads can be closed after %ss";
    /**
     * Handler for the countdown; onDestroy removes all of its callbacks so the countdown stops
     * with the page.
     */
    private Handler handler = new Handler();
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Traced from 5: onCreate shows 5, the ticks at 1s through 4s show 4, 3, 2 and 1, and
            // the tick at 5s sees 1, shows the close button and hides the text without reposting.
            if (countdown == 1) {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                if (countDownView != null) {
                    countDownView.setVisibility(View.INVISIBLE);
                }
            } else {
                // Reposting before decrementing keeps the one-second cadence going until countdown
                // reaches 1.
                handler.postDelayed(countdownTask, 1000);
                countdown--;
                if (countDownView != null) {
                    countDownView.setText(String.format(countdownFormat, countdown));
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_manual);
        String adUnitId = getIntent().getStringExtra("UNIT");
        Logger2.debug("ADVERTISING", "onCreate: " + adUnitId);
        adContainer = findViewById(R.id.native_container);
        // The cast expects the cached unit for this id to be a StrategyAdBase; an id that is not
        // in the cache leaves adUnit null and the page empty.
        adUnit = (StrategyAdBase) AdUnitCache.getInstance().getUnit(adUnitId);
        if (adUnit != null) {
            View nativeView = adUnit.getView();
            if (nativeView != null && adContainer != null) {
                // add to activity
                countDownView = nativeView.findViewById(R.id.native_count_down);
                closeButton = nativeView.findViewById(R.id.native_cmp);
                shadeView = adUnit.getShadeView();
                adContainer.addView(nativeView);
                // ad config
                adConfig = adUnit.getConfig();
                if (adUnit instanceof NativeAd) {
                    adUnit.onShown();
                }
            } else {
                Logger2.debug("SDK", "onCreate: UnitNativeActivity: ad view is null 无法查找广告页面");
            }
        } else {
            Logger2.debug("SDK", "onCreate: UnitNativeActivity: unitObject is null 无法查找广告页面");
        }

        // Looked up from the activity after the ad view was added, so it can find the close button
        // inside that view; if there is none, no close listener is set.
        View closeView = findViewById(R.id.native_cmp);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.debug("ADVERTISING", "onClick: UnitNativeActivity onClose:");
                    AdBase unit = AdUnitCache.getInstance().getUnit(adUnitId);
                    if (unit != null) {
                        unit.setState(32);
                        // closedByUser stays false when the unit has left the cache, so onDestroy
                        // still reports an error after a close click.
                        closedByUser = true;
                    }
                    AdPlayer.playCompleted(true, adUnitId);
                    finish();
                }
            });
        }

        // The shade shows after getShadeStartTime seconds and hides after delay plus duration. For
        // example, delay 2 and duration 3 show it from 2s to 5s. These go through ThreadUtil, so
        // onDestroy does not remove them.
        if (adConfig != null && adConfig.getShadeStayTime() > 0) {
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shadeView != null) {
                        shadeView.setVisibility(View.VISIBLE);
                    }
                }
            }, adConfig.getShadeStartTime() * 1000);
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shadeView != null) {
                        shadeView.setVisibility(View.GONE);
                    }
                }
            }, (adConfig.getShadeStartTime() + adConfig.getShadeStayTime()) * 1000);
        }

        // 倒计时
        handler.postDelayed(countdownTask, 1000);
        if (countDownView != null) {
            countDownView.setText(String.format(countdownFormat, countdown));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Any exit other than a close click with a cached unit is reported as a failed play, using
        // the unit's request code and error message.
        if (adUnit != null && !closedByUser) {
            SdkManager.getInstance().notifyResult(false, adUnit.getRequestCode(), "play error:" + adUnit.getErrorMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back and Home here; returning false leaves other keys
            // unhandled.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        return false;
    }
}
