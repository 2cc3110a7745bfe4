/*
 * Singleton that routes each log call. The current LogConfig, read once per call, decides whether
 * the message is printed to logcat and whether it is appended as a CSV row to a per-day file under
 * logDir. init must run first to create the folder and set logDir; until then rows are dropped.
 * setConfig swaps the config and replaces the upload strategy, stopping the old one before
 * starting the new one. After each successful write the strategy is told which file grew, and the
 * uploading flag pauses writing while a file is being sent.
 */
package com.ad.sdk.log;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ad.sdk.log.upload.LogUploadStrategy;
import com.ad.sdk.util.FileUtil;
import com.ad.sdk.util.SharedPrefs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志管理：本地开关和级别决定打印，上传开关和级别决定写入logDir下的.csv文件，
 * 上传策略由配置决定，每次写入后通知策略
 */
public class LogManager {
    private static final String LOG_FOLDER = "sdk_logs";
    private static final LogManager instance = new LogManager();
    /**
     * 日志文件目录，init之前为null，不写文件
     */
    public static String logDir;

    /**
     * Starts from the builder defaults, with local printing and upload both disabled, so log calls
     * before init or setConfig print and write nothing.
     */
    private volatile LogConfig config = new LogConfig.Builder().build();
    /**
     * Replaced in setConfig and read in write, and both methods are synchronized on this object.
     */
    private LogUploadStrategy uploadStrategy;
    private volatile boolean uploading = false;
    /**
     * Re-entrancy guard: onFileWritten runs while write holds the lock, so a log call made by the
     * strategy on the same thread re-enters write; without the flag it would notify again
     * recursively.
     */
    private boolean notifying = false;

    public static LogManager getInstance() {
        return instance;
    }

    /**
     * 设置日志目录，并应用LogConfigActivity保存的本地开关和级别
     */
    public void init(@NonNull Context context) {
        File dir = getLogFolder(context);
        dir.mkdirs();
        logDir = dir.getAbsolutePath();
        // getInt returns 0 when nothing was saved, so the config is left untouched unless a
        // positive level was stored.
        int level = SharedPrefs.getInt(context, "logConfig", "log_local_level");
        if (level > 0) {
            // Builds from the current config, so only the local switch and level are replaced and
            // the upload settings are kept.
            setConfig(getConfigBuilder()
                    .setLocalLogEnabled(SharedPrefs.getBoolean(context, "logConfig", "log_local_switch"))
                    .setLocalLogLevel(level).build());
        }
    }

    public LogConfig.Builder getConfigBuilder() {
        return new LogConfig.Builder(config);
    }

    /**
     * 应用新配置：停止原上传策略，按配置启动新的
     */
    public synchronized void setConfig(@NonNull LogConfig config) {
        this.config = config;
        if (uploadStrategy != null) {
            uploadStrategy.stop();
        }
        // With upload disabled no strategy exists, so write skips the notification.
        uploadStrategy = config.isUploadEnabled() ? LogUploadStrategy.create(config) : null;
        if (uploadStrategy != null) {
            uploadStrategy.start();
        }
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public void log(int level, String tag, String msg) {
        // Reads the volatile field once, so both checks use the same config even if setConfig runs
        // concurrently.
        LogConfig current = config;
        if (current.isLocalLogEnabled() && level >= current.getLocalLogLevel()) {
            Log.println(level, tag, msg);
        }
        if (current.isUploadEnabled() && level >= current.getUploadLogLevel()) {
            write(level, tag, msg);
        }
    }

    /**
     * 上传中不写文件；写入后通知上传策略（策略自身写的日志不再通知）
     */
    private synchronized void write(int level, String tag, String msg) {
        if (logDir == null || uploading) {
            return;
        }
        Date now = new Date();
        // The file name is the current date in yyyyMMdd form, so rows go to that day's file and a
        // new file starts when the date changes.
        File file = new File(logDir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".csv");
        try (FileWriter writer = new FileWriter(file, true)) {
            // Each row is time,level,tag,message; newlines in the message become spaces and commas
            // become semicolons, so an entry stays on one row.
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + "," + level + ","
                    + tag + "," + msg.replace('\n', ' ').replace(',', ';') + "\n");
        } catch (IOException e) {
            Log.e("LogManager", "write log failed", e);
            // A failed write returns before the strategy is notified.
            return;
        }
        if (uploadStrategy != null && !notifying) {
            notifying = true;
            try {
                uploadStrategy.onFileWritten(file);
            } finally {
                notifying = false;
            }
        }
    }

    /**
     * 把日志文件复制到应用的外部文件目录
     */
    public void exportLogs(@NonNull Context context) {
        File[] files = getLogFolder(context).listFiles();
        File target = context.getExternalFilesDir(LOG_FOLDER);
        if (files == null || target == null) {
            return;
        }
        for (File file : files) {
            FileUtil.copy(file, new File(target, file.getName()));
        }
    }

    public boolean deleteLogs(@NonNull Context context) {
        // Deletes only .csv files; returns false when the folder is missing or any deletion fails.
        return FileUtil.deleteFiles(getLogFolder(context), ".csv");
    }

    private static File getLogFolder(Context context) {
        return new File(context.getFilesDir(), LOG_FOLDER);
    }
}
