/*
 * Uploads log files once a written log file reaches a size limit measured in kilobytes.
 * onFileWritten measures the file it is given and, at or over the limit, sends every .csv file in
 * LogManager.logDir through AdInitializer.uploadLog. start and stop only log.
 */
package com.ad.sdk.log.upload;

import com.ad.sdk.background.AdInitializer;
import com.ad.sdk.log.LogManager;
import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.util.FileUtil;

import java.io.File;

public class SizeLogUploader extends LogUploadStrategy {

    private long sizeLimit;

    public SizeLogUploader(long sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    @Override
    public void onFileWritten(File file) {
        long kb = FileUtil.getSizeKb(file);
        // For example, a limit of 512 triggers an upload when the file measures 512 KB but not at
        // 511. The whole directory is sent, not only the file that crossed the limit.
        if (kb >= sizeLimit) {
            uploadLogFiles();
        }
    }

    public void uploadLogFiles() {
        Logger2.debug("SDK", "upload log file");
        File dir = new File(LogManager.logDir);

        File[] logFiles = dir.listFiles();
        if (logFiles != null) {
            for (int i = 0; i < logFiles.length; i++) {
                File file = logFiles[i];
                if (file != null) {
                    String filePath = file.getAbsolutePath();
                    if (!filePath.isEmpty() && filePath.endsWith(".csv")) {
                        Logger2.debug("SDK", "upload file " + filePath);
                        AdInitializer.uploadLog(filePath, new AdInitializer.LogUploadCallback() {
                            @Override
                            public void onLogUploaded(boolean completed) {
                                // The callback only logs the outcome; files are neither deleted
                                // nor marked after an upload here.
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

    @Override
    public void start() {
        Logger2.debug("SDK", "run " + this.sizeLimit);
    }

    @Override
    public void stop() {
        Logger2.debug("SDK", "stop");
    }
}
