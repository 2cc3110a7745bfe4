package com.ad.sdk.example;

import android.os.Bundle;

import com.ad.sdk.R;
import com.ad.sdk.activity.BaseActivity;
import com.ad.sdk.ad.AdPlayerManager;
import com.ad.sdk.base.SdkManager;

/**
 * An example game: it starts the SDK with two ad spaces, plays an ad when asked and prints what
 * the SDK's listener receives.
 */
public class GameActivity extends BaseActivity implements SdkManager.SdkListener {
    public static final String[] SPACES = {"main", "inter"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        SdkManager.getInstance().init(this, SPACES, this);
    }

    /** Plays the space's ad when it has one ready. */
    public void playAd(String space, int requestCode) {
        if (AdPlayerManager.getInstance().checkCache(space)) {
            AdPlayerManager.getInstance().play(space, requestCode);
        } else {
            System.out.println("game: no ad ready in " + space);
        }
    }

    @Override
    public void onInitResult(boolean success, String msg) {
        System.out.println("game: init " + success + " " + msg);
    }

    @Override
    public void onResult(boolean success, int requestCode, String msg) {
        System.out.println("game: result of " + requestCode + ": " + success + " " + msg);
    }
}
