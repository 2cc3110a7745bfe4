/*
 * Builds a single-entry zip archive. zip checks that the source is a regular file, creates the
 * target's parent folders if needed, then streams the source into one entry named after it. Any
 * failure is thrown as an IOException.
 */
package com.ad.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip helper.
 */
public final class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Writes a zip archive at {@code zipPath} holding the single file {@code srcPath}, stored under
     * its own file name.
     */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        if (!src.isFile()) {
            throw new IOException("Not a file: " + srcPath);
        }
        File zipFile = new File(zipPath);
        File parent = zipFile.getAbsoluteFile().getParentFile();
        // mkdirs can return false when the folder appeared in the meantime, so isDirectory is
        // checked before failing.
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Cannot create directory: " + parent);
        }
        try (InputStream in = new FileInputStream(src);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            ZipEntry entry = new ZipEntry(src.getName());
            // The entry keeps the source file's modification time.
            entry.setTime(src.lastModified());
            out.putNextEntry(entry);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
        }
    }
}
