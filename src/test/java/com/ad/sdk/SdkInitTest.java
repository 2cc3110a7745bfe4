package com.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ad.sdk.background.AdInitializer;
import com.ad.sdk.base.SdkManager;
import com.ad.sdk.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest extends SdkTestBase {

    @Test
    public void initThroughSdkManagerReachesTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        SdkManager.getInstance().init(activity, new String[]{"main"}, recorder);
        waitFor(() -> recorder.has("init:true:sdk get init data success"));
        assertFalse(SharedPrefs.getString(activity, "ChestInit", "token").isEmpty());
        assertEquals("fb-key-demo", AdInitializer.getFacebookKey(AdInitializer.facebookKeyName));
        assertTrue(recorder.events.get(0).startsWith("init:true"));
    }
}
