// Stand-in for the com.facebook.ads SDK (not available here): only the members this SDK calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * In this stub the context and placement id are ignored, and loading makes no request: it succeeds
 * or fails from the static noFill switch alone. The text getters return fixed strings and
 * hasCallToAction always returns true, whereas the Facebook SDK returns the loaded ad's own
 * assets.
 */
public class NativeAd extends NativeAdBase implements Ad {
    /** When true, every load fails with AdError 1001 "No Fill". */
    public static boolean noFill = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private boolean impressionLogged;
    private View registeredView;
    private View.OnAttachStateChangeListener attachListener;

    public NativeAd(Context context, String placementId) {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /** Answers later on the main looper, unless destroyed by then: loaded, or no fill while the switch is on. */
    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        boolean fill = !noFill;
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (fill) {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(this);
                }
            } else if (listener != null) {
                listener.onError(this, new AdError(1001, "No Fill"));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        unregisterView();
    }

    /** Logs the impression once, when the view is (or becomes) attached to a window. */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView,
            List<View> clickableViews) {
        unregisterView();
        if (view.isAttachedToWindow()) {
            logImpression();
            return;
        }
        registeredView = view;
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                unregisterView();
                logImpression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        view.addOnAttachStateChangeListener(attachListener);
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.removeOnAttachStateChangeListener(attachListener);
        }
        registeredView = null;
        attachListener = null;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdvertiserName() {
        return "Advertiser";
    }

    public String getAdBodyText() {
        return "Body text";
    }

    private void logImpression() {
        if (impressionLogged) {
            return;
        }
        impressionLogged = true;
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onLoggingImpression(this);
            }
        });
    }

    public static final class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        private NativeAdLoadConfigBuilder() {
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static final class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
