// Stand-in for the com.applovin mediation SDK (not available here): only the members this SDK calls.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * In this stub the format argument is ignored and auto-refresh only sets a flag, unlike the
 * AppLovin SDK, which sizes the view by format and reloads it periodically.
 */
public class MaxAdView extends FrameLayout {
    private static final MaxAd AD = () -> "stub";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main looper: loaded, or failed with 204 while the no-fill switch is on. */
    public void loadAd() {
        boolean fill = !AppLovinSdkUtils.noFill;
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded(AD);
            } else {
                listener.onAdLoadFailed(adUnitId, 204);
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void destroy() {
        destroyed = true;
        autoRefresh = false;
        listener = null;
    }
}
