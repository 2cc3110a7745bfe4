package com.ad.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Returns the file size in whole kilobytes, or 0 when the file is null or missing. */
    public static long getSizeKb(File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        return file.length() / 1024;
    }

    /** Deletes the file at {@code path}; returns true when it was deleted. */
    public static boolean delete(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return new File(path).delete();
    }

    /**
     * Copies {@code from} to {@code to}, creating the parent directories of {@code to}.
     * Returns true on success.
     */
    public static boolean copy(File from, File to) {
        if (from == null || to == null || !from.isFile()) {
            return false;
        }
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory()) {
            return false;
        }
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes every file in {@code dir} whose name ends with {@code suffix}. Returns true when the
     * directory exists and all matching deletions succeeded.
     */
    public static boolean deleteFiles(File dir, String suffix) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        boolean allDeleted = true;
        for (File file : files) {
            if (file.isFile() && (suffix == null || file.getName().endsWith(suffix))) {
                if (!file.delete()) {
                    allDeleted = false;
                }
            }
        }
        return allDeleted;
    }
}
