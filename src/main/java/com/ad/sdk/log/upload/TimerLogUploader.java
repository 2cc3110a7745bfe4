/*
 * Uploads log files on a fixed schedule. start hands one TimerTask to a java.util.Timer, which
 * sends every .csv file in LogManager.logDir through AdInitializer.uploadLog each period. stop
 * cancels the timer. Written files trigger nothing here.
 */
package com.ad.sdk.log.upload;

import com.ad.sdk.background.AdInitializer;
import com.ad.sdk.log.LogManager;
import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.util.FileUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class TimerLogUploader extends LogUploadStrategy {

    private Timer timer;
    private long interval;
    /**
     * Runs on the Timer's own background thread, not the UI thread; file sizes are read only for
     * the log line.
     */
    private TimerTask uploadTask = new TimerTask() {
        @Override
        public void run() {

            File dir = new File(LogManager.logDir);

            Logger2.debug("SDK", "upload log file ");

            File[] logFiles = dir.listFiles();
            if (logFiles != null) {
                for (int i = 0; i < logFiles.length; i++) {
                    File logFile = logFiles[i];
                    if (logFile != null) {
                        String filePath = logFile.getAbsolutePath();
                        if (!filePath.isEmpty() && filePath.endsWith(".csv")) {
                            long fileSize = FileUtil.getSizeKb(logFile);
                            Logger2.debug("SDK", "upload file " + fileSize + " k, " + filePath);
                            AdInitializer.uploadLog(filePath, new AdInitializer.LogUploadCallback() {
                                @Override
                                public void onLogUploaded(boolean completed) {
                                    Logger2.debug("SDK", "upload file onUploadComplete " + completed);
                                }
                            });
                        }
                    } else {
                        Logger2.error("SDK", "log file null");
                    }
                }
            }
        }
    };

    /**
     * interval is in milliseconds, since it is passed straight to scheduleAtFixedRate.
     */
    public TimerLogUploader(long interval) {
        this.interval = interval;
        this.timer = new Timer();
    }

    @Override
    public void onFileWritten(File file) {

    }

    @Override
    public void start() {
        Logger2.debug("SDK", "run " + this.interval);
        if (timer != null && uploadTask != null) {
            // interval serves as both the first delay and the period, so 60000 uploads first after
            // one minute and then every minute. start may run only once per instance, because
            // Timer throws IllegalStateException if the task is scheduled again or the timer was
            // cancelled by stop.
            timer.scheduleAtFixedRate(uploadTask, this.interval, this.interval);
        }
    }

    @Override
    public void stop() {
        Logger2.debug("SDK", "stop");
        if (timer != null) {
            // Cancelling the timer stops future runs; a run already in progress finishes.
            timer.cancel();
        }
    }
}
