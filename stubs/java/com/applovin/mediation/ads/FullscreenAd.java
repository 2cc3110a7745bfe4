// Stand-in for the com.applovin mediation SDK (not available here): only the members this SDK calls.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdkUtils;

/** Shared load and show behaviour of the full-screen ads. */
abstract class FullscreenAd<L extends MaxAdListener> {
    private static final MaxAd AD = () -> "stub";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private L listener;
    private boolean ready;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    /** Answers later on the main looper: loaded (then ready), or failed with 204 while the no-fill switch is on. */
    public void loadAd() {
        boolean fill = !AppLovinSdkUtils.noFill;
        handler.post(() -> {
            if (fill) {
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(AD);
                }
            } else if (listener != null) {
                listener.onAdLoadFailed(adUnitId, 204);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** A ready ad is used up and reports displayed; otherwise the display fails with -23. */
    public void showAd() {
        boolean shown = ready;
        ready = false;
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (shown) {
                listener.onAdDisplayed(AD);
            } else {
                listener.onAdDisplayFailed(AD, -23);
            }
        });
    }
}
