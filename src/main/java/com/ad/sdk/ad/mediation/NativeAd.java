/*
 * Shows the MAX view from the MaxMrecAd superclass as a full-screen native ad by opening
 * UnitNativeActivity with this unit id. getView wraps the superclass view in a newly inflated
 * full-screen layout. getShadeView then picks an invisible overlay from that layout according to
 * the config's shade type. show needs the superclass view to exist, and fails with a tracking
 * event when it does not or when starting the activity throws.
 */
package com.ad.sdk.ad.mediation;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.R;
import com.ad.sdk.ad.UnitNativeActivity;
import com.ad.sdk.base.SdkManager;
import com.ad.sdk.analytics.EventTracker;
import com.safedk.android.utils.Logger;

public class NativeAd extends MaxMrecAd {

    // 原生广告中心容器视图
    private View nativeView;

    public NativeAd(@NonNull Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public boolean show() {
        EventTracker.getInstance().track("mediationSdk_sh",
                new String[]{"adtype", "unit_id", "adsource"},
                getType().toString(), getUnitId(), getAdSource());

        if (maxAdView == null) {
            EventTracker.getInstance().track("mediationSdk_sh_error",
                    new String[]{"adtype", "unit_id", "adsource", "reason"},
                    getType().toString(), getUnitId(), getAdSource(), "show error adView is null");
            return false;
        }

        // The view is made visible and starts refreshing before the activity is launched.
        maxAdView.setVisibility(View.VISIBLE);
        maxAdView.startAutoRefresh();
        try {
            Intent intent = new Intent();
            // The unit id travels in the UNIT extra to the launched activity.
            intent.putExtra("UNIT", getUnitId());
            intent.setClass(SdkManager.getInstance().getActivity(), UnitNativeActivity.class);
            startActivity(SdkManager.getInstance().getActivity(), intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            EventTracker.getInstance().track("mediationSdk_sh_error",
                    new String[]{"adtype", "unit_id", "adsource", "reason"},
                    getType().toString(), getUnitId(), getAdSource(), "show error " + e.getMessage());
            return false;
        }
    }

    @Override
    public View getView() {
        View adView = super.getView();
        // Each call inflates a new layout. The view from super.getView() must not already have a
        // parent, or addView throws.
        this.nativeView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_max_native_fullscreen, null);

        if (nativeView != null) {
            ViewGroup container = nativeView.findViewById(R.id.ll_container);
            if (container != null) container.addView(adView);
        }

        return this.nativeView;
    }

    @Nullable
    @Override
    public View getShadeView() {
        View shadeView = null;

        // Returns null until getView has built nativeView; shade type 1 picks the middle shade, 2
        // the big one, and any other value none.
        if (nativeView != null && config != null) {
            switch (config.getShadeType()) {
                case 1:
                    shadeView = nativeView.findViewById(R.id.native_shade_middle_v);
                    break;
                case 2:
                    shadeView = nativeView.findViewById(R.id.native_shade_big_v);
                    break;
                default:
                    break;
            }
        }

        if (shadeView != null) {
            // An empty click listener makes the shade clickable, so taps on it are consumed
            // instead of reaching the ad beneath; alpha 0 keeps it invisible.
            shadeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            shadeView.setAlpha(0f);
        }

        return shadeView;
    }

    public static void startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored and nothing starts.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
