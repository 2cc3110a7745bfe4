/*
 * Tests UnitNativeActivity, the screen a play of the "native" or "fb" space starts with the unit
 * id in the "UNIT" extra. The checks cover the timing of its shade view, countdown text and close
 * button. They also cover which result line each way of leaving the screen reports: success for
 * the close button, failure otherwise.
 */
package com.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ad.sdk.ad.AdPlayerManager;
import com.ad.sdk.ad.UnitNativeActivity;
import com.ad.sdk.ad.factory.AdBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnitNativeActivityTest extends SdkTestBase {

    /** Plays the space and opens the screen that the play started. */
    private static ActivityController<UnitNativeActivity> open(Activity game, String space, String unitId, int requestCode) throws Exception {
        // The play needs a loaded unit; it then starts the screen from the game activity instead
        // of showing in a window.
        loadedUnit(unitId);
        AdPlayerManager.getInstance().play(space, requestCode);
        // Robolectric records the started intent rather than launching it; the test builds the
        // screen itself from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UnitNativeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(unitId, intent.getStringExtra("UNIT"));
        // Built with the same intent so the screen reads the unit id the play put into it.
        return Robolectric.buildActivity(UnitNativeActivity.class, intent).setup();
    }

    @Test
    public void shadeAndCountdownThenCloseReportsSuccessAnyOtherExitFailure() throws Exception {
        Recorder recorder = new Recorder();
        Activity game = startSdk(recorder, "native", "fb");
        // Each case is space, unit id and request code; the code is kept as a string so it can
        // also be joined into the expected result line.
        String[][] cases = {{"native", "native02", "61"}, {"fb", "fb_native01", "62"}};
        for (String[] c : cases) {
            UnitNativeActivity screen = open(game, c[0], c[1], Integer.parseInt(c[2])).get();
            // Fetches the unit object from the cache so its state can be checked while the screen
            // is up.
            AdBase unit = loadedUnit(c[1]);
            View close = screen.findViewById(R.id.native_cmp);
            // The "fb" screen uses the big shade view, the "native" screen the middle one.
            View shade = screen.findViewById(c[0].equals("fb") ? R.id.native_shade_big_v : R.id.native_shade_middle_v);
            assertEquals("Ads can be closed after 5s", ((TextView) screen.findViewById(R.id.native_count_down)).getText().toString());
            assertEquals(View.GONE, shade.getVisibility());
            // Timeline from opening: shade hidden at 0s, shown at 1s, hidden again at 3s; at 4s
            // the close button is still invisible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, shade.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, shade.getVisibility());
            // At 4s, before the 5s the countdown text names, the close button stays INVISIBLE.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.INVISIBLE, close.getVisibility());
            assertTrue(unit.hasState(8));
            // Back is consumed (returns true) while the close button is hidden; one more second,
            // reaching 5s, makes the button visible.
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, close.getVisibility());

            // Only this click reports success, with the case's request code and unit id, and it
            // finishes the screen.
            close.performClick();
            assertTrue(recorder.has("result:true:" + c[2] + ":play Completed:" + c[1]));
            assertTrue(screen.isFinishing());
        }

        // Reloaded after the close; leaving the screen another way reports failure.
        open(game, "native", "native02", 65).destroy();
        // Destroying the screen without using the close button reports a failure for request 65.
        assertTrue(recorder.has("result:false:65:play error:"));
    }
}
