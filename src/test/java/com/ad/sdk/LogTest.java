/*
 * Tests the log settings screen LogConfigActivity, which reads and writes the "logConfig"
 * SharedPrefs entries. It also checks Logger2's level filtering as seen in Robolectric's captured
 * logcat and the ".csv" log files under LogManager.logDir. Those files can be exported, deleted
 * and uploaded. The upload tests send them to the SdkTestBase server, which stores each upload in
 * its uploads folder.
 */
package com.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;
import android.widget.EditText;
import android.widget.Switch;

import com.ad.sdk.activity.LogConfigActivity;
import com.ad.sdk.background.AdInitializer;
import com.ad.sdk.log.LogConfig;
import com.ad.sdk.log.LogDefaults;
import com.ad.sdk.log.LogManager;
import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest extends SdkTestBase {

    /**
     * Exact match on the message text, so a logged line that merely contains msg does not count.
     */
    private static boolean printed(String msg) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(msg));
    }

    /**
     * listFiles gives null when the folder does not exist yet; an empty array lets callers compare
     * lengths against 0 in that case.
     */
    private static File[] logFiles() {
        File[] files = new File(LogManager.logDir).listFiles((dir, name) -> name.endsWith(".csv"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void commitStoresAndAppliesTheFormValues() {
        Application context = RuntimeEnvironment.getApplication();
        // With nothing stored, the switch must show the default that a fresh LogConfig.Builder
        // gives.
        Switch unstored = Robolectric.buildActivity(LogConfigActivity.class).setup().get().findViewById(R.id.switch_log);
        assertEquals(new LogConfig.Builder().build().isLocalLogEnabled(), unstored.isChecked());
        // Stored before the second screen is built so its setup reads these values into the form:
        // switch off and level "5".
        SharedPrefs.putBoolean(context, "logConfig", "log_local_switch", false);
        SharedPrefs.putInt(context, "logConfig", "log_local_level", 5);
        LogConfigActivity screen = Robolectric.buildActivity(LogConfigActivity.class).setup().get();
        Switch logSwitch = screen.findViewById(R.id.switch_log);
        EditText level = screen.findViewById(R.id.edt_log_level);
        assertFalse(logSwitch.isChecked());
        assertEquals("5", level.getText().toString());

        // The form is changed to switch on and level 9 before commit.
        logSwitch.setChecked(true);
        level.setText("9");
        screen.findViewById(R.id.bt_commit).performClick();
        assertTrue(SharedPrefs.getBoolean(context, "logConfig", "log_local_switch"));
        // After commit the stored level is LogDefaults.defaultLogLevel, not the 9 typed in, while
        // the switch value is stored as entered.
        assertEquals(LogDefaults.defaultLogLevel, SharedPrefs.getInt(context, "logConfig", "log_local_level"));
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());

        // With the committed config applied, log() output is filtered out and debug() output is
        // printed, so the active level sits between the two.
        Logger2.log("T", "below the level");
        Logger2.debug("T", "at the level");
        assertFalse(printed("below the level"));
        assertTrue(printed("at the level"));
    }

    @Test
    public void exportCopiesAndDeleteRemovesTheLogFiles() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        LogManager.getInstance().init(context);
        // An error log with this config is written to exactly one csv file, which the export and
        // delete steps then act on.
        LogManager.getInstance().setConfig(LogManager.getInstance().getConfigBuilder().setUploadEnabled(true).setTriggerType(0).build());
        Logger2.error("T", "kept in a file");
        assertEquals(1, logFiles().length);

        LogConfigActivity screen = Robolectric.buildActivity(LogConfigActivity.class).setup().get();
        screen.findViewById(R.id.bt_export_log).performClick();
        // The export copies into the app's external "sdk_logs" folder under the same file name;
        // the source is still listed afterwards, so the export copies rather than moves.
        File exported = new File(context.getExternalFilesDir("sdk_logs"), logFiles()[0].getName());
        assertTrue(new String(Files.readAllBytes(exported.toPath())).contains("kept in a file"));

        // Delete removes every csv file in the log folder and ends with a "success" toast.
        screen.findViewById(R.id.bt_delete_log).performClick();
        assertEquals(0, logFiles().length);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sizeTriggerUploadsTheLogsAndDeletesThemOnlyOnSuccess() throws Exception {
        // With upload at ERROR level and a file-size interval of 0, each error log written here
        // starts an upload.
        startSdk(new Recorder(), "inter");
        LogManager.getInstance().setConfig(LogManager.getInstance().getConfigBuilder()
                .setUploadEnabled(true).setUploadLogLevel(Log.ERROR).setTriggerType(2).setFileSizeInterval(0).build());
        // Nothing listens on port 1 of the local host, so this upload fails, "log upload failed"
        // is logged, and the file is kept.
        System.setProperty("ad.sdk.server", "http://127.0.0.1:1");
        Logger2.error("T", "upload fails");
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("log upload failed")));
        assertEquals(1, logFiles().length);

        // Restores the test server's address, so the next upload succeeds and the log files are
        // deleted.
        pointAtServer();
        Logger2.error("T", "upload succeeds");
        waitFor(() -> logFiles().length == 0);
        // The stub server writes one file per upload request, so exactly one successful request
        // reached it.
        assertEquals(1, Files.list(uploads).count());
    }

    @Test
    public void aLogThatCannotBePackedEndsItsUploadAndLaterLogsAreStillWritten() {
        LogManager.getInstance().init(RuntimeEnvironment.getApplication());
        LogManager.getInstance().setConfig(LogManager.getInstance().getConfigBuilder().setUploadEnabled(true).setTriggerType(0).build());
        List<Boolean> results = new ArrayList<>();
        // The path names a file that is not there; the callback must get exactly one false.
        AdInitializer.uploadLog(new File(LogManager.logDir, "deleted.csv").getPath(), results::add);
        assertEquals(Collections.singletonList(false), results);
        // A later log still creates one new csv file, so the failed upload left logging working.
        Logger2.error("T", "written after");
        assertEquals(1, logFiles().length);
    }
}
