/*
 * Unpacks a zip archive entry by entry into a folder, and deletes the downloaded assets.zip from a
 * folder.
 */
package com.dorvetec.ohbike.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the page bundle's zip.
 */
public class GzipFileUtils {

    /** Unpacks the zip into folder; IOException when it is no zip. */
    public static void unZipFile(String zipPath, String folder) throws IOException {
        File root = new File(folder);
        boolean any = false;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            // getNextEntry positions the stream at that entry's data, so pipe copies just this
            // entry.
            while ((entry = zip.getNextEntry()) != null) {
                any = true;
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are made because an entry's file may come before any entry
                    // for its folder.
                    out.getParentFile().mkdirs();
                    try (OutputStream stream = new FileOutputStream(out)) {
                        FileUtil.pipe(zip, stream);
                    }
                }
            }
        }
        // A file that is no zip yields no entries rather than an error, so getting no entries
        // counts as failure, and an empty zip fails too.
        if (!any) {
            throw new IOException("not a zip: " + zipPath);
        }
    }

    public static void delZipFile(String folder) {
        // The result of delete is ignored, so a missing file is not an error.
        new File(folder, "assets.zip").delete();
    }
}
