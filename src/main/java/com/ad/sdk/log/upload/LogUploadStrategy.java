/*
 * Base for log upload triggers. create maps the config's trigger type to a concrete strategy, and
 * callers then use start, stop and onFileWritten without knowing which one they have.
 */
package com.ad.sdk.log.upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.log.LogConfig;

import java.io.File;

public abstract class LogUploadStrategy {

    public final String tag;

    public LogUploadStrategy() {
        tag = this.getClass().getSimpleName();
    }

    @Nullable
    public static LogUploadStrategy create(@NonNull LogConfig config) {
        LogUploadStrategy strategy = null;
        // Type 1 gives a timer uploader and type 2 a size uploader; any other value returns null,
        // which callers must check.
        switch (config.getTriggerType()) {
            case 1:
                strategy = new TimerLogUploader(config.getMinuteInterval());
                break;
            case 2:
                strategy = new SizeLogUploader(config.getFileSizeInterval());
                break;
        }
        return strategy;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void onFileWritten(File logFile);

}
