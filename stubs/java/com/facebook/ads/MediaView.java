// Stand-in for the com.facebook.ads SDK (not available here): only the members this SDK calls.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in plays no media, so the listener is never called. */
    public void setListener(MediaViewListener listener) {
    }
}
