/*
 * Lets a user view and change the local log settings and act on stored log files. onCreate reads
 * the saved switch and level from the "logConfig" prefs and shows them in the widgets. It then
 * wires three buttons: commit validates and saves both values and pushes a rebuilt LogConfig into
 * LogManager, export asks LogManager to export the logs, and delete reports whether LogManager
 * removed them. The switch listener only updates a field, so a toggle has no effect until commit.
 */
package com.ad.sdk.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ad.sdk.R;
import com.ad.sdk.log.LogConfig;
import com.ad.sdk.log.LogManager;
import com.ad.sdk.log.LogDefaults;
import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.util.SharedPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

public class LogConfigActivity extends AppCompatActivity {

    private final String tag = this.getClass().getSimpleName();
    private Switch logSwitch;
    private EditText levelInput;
    private Button commitButton;
    private Button exportButton;
    private Button deleteButton;
    /**
     * Working copy of the switch state; the listener changes it and it is written to prefs only on
     * commit.
     */
    private boolean logEnabled;
    /**
     * Working copy of the level, loaded from prefs and replaced by the parsed input on commit.
     */
    private int logLevel;
    /**
     * Guards commit so that a click arriving while a save is running is ignored; it is set back to
     * false only after the new config has been applied.
     */
    private AtomicBoolean saving = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_log_config);
        logSwitch = findViewById(R.id.switch_log);
        levelInput = findViewById(R.id.edt_log_level);
        commitButton = findViewById(R.id.bt_commit);
        exportButton = findViewById(R.id.bt_export_log);
        deleteButton = findViewById(R.id.bt_delete_log);

        logEnabled = SharedPrefs.getBoolean(getBaseContext(), "logConfig", "log_local_switch");
        logLevel = SharedPrefs.getInt(getBaseContext(), "logConfig", "log_local_level");

        // log switch
        if (logSwitch != null) {
            logSwitch.setChecked(logEnabled);
            logSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    logEnabled = isChecked;
                }
            });
        }

        // log level
        if (logLevel > 0 && levelInput != null) {
            levelInput.setText(String.valueOf(logLevel));
        }

        if (commitButton != null) {
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (saving.compareAndSet(false, true)) {
                        Logger2.debug("SDK", "onClick saveing log config");
                        if (levelInput != null) {
                            String levelStr = levelInput.getText().toString().trim();
                            try {
                                // For example, the input "abc" throws, the exception is printed,
                                // and logLevel keeps its previous value, which is then
                                // range-checked below.
                                logLevel = Integer.parseInt(levelStr);
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                        SharedPrefs.putBoolean(getBaseContext(), "logConfig", "log_local_switch", logEnabled);
                        // Levels outside 2..7 fall back to LogDefaults.defaultLogLevel before
                        // being stored, so 0 or 9 are saved as the default.
                        if (logLevel < Log.VERBOSE || logLevel > Log.ASSERT) {
                            logLevel = LogDefaults.defaultLogLevel;
                        }
                        SharedPrefs.putInt(getBaseContext(), "logConfig", "log_local_level", logLevel);
                        // The live config is rebuilt from LogManager's builder with the same two
                        // values just saved, so prefs and the running logger agree.
                        LogConfig config = LogManager.getInstance().getConfigBuilder()
                                .setLocalLogEnabled(logEnabled).setLocalLogLevel(logLevel).build();
                        LogManager.getInstance().setConfig(config);
                        // restore state
                        saving.set(false);
                        Toast.makeText(LogConfigActivity.this, "配置成功",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        if (exportButton != null) {
            exportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogManager.getInstance().exportLogs(getBaseContext());
                    Toast.makeText(LogConfigActivity.this, "导出日志文件",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toast shows "success" only when deleteLogs returns true; every false
                    // result gets one shared message.
                    boolean deleted = LogManager.getInstance().deleteLogs(getBaseContext());
                    String msg = deleted ? "success" : "not support or error";
                    Toast.makeText(LogConfigActivity.this, msg,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
