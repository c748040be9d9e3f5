/*
 * Copies assets and folders onto the phone's storage, reads a small text file and writes one, all
 * moving bytes through the shared pipe loop. copyAssetsDir2Phone and copy wrap recursive walkers
 * that throw IOException, and turn a failure into false or -1 after printing the trace. getVersion
 * and writeTxtToFile swallow errors, and getVersion then returns an empty string. pipe is
 * package-visible and is also used by the zip unpacker.
 */
package com.dorvetec.ohbike.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the page bundle's hot update.
 */
public class FileUtil {

    /** Copies the asset folder assetDir whole into toDir, so that it stands at toDir/assetDir; false if it failed. */
    public static boolean copyAssetsDir2Phone(Context context, String assetDir, String toDir) {
        try {
            copyAsset(context.getAssets(), assetDir, new File(toDir, assetDir));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copyAsset(AssetManager assets, String path, File to) throws IOException {
        String[] children = assets.list(path);
        // An asset path with no children is treated as a file and opened.
        if (children == null || children.length == 0) {
            // Parent folders are made first so FileOutputStream can create the file.
            to.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(to)) {
                pipe(in, out);
            }
            return;
        }
        to.mkdirs();
        for (String child : children) {
            // Asset paths join with '/', e.g. web plus js gives web/js.
            copyAsset(assets, path + "/" + child, new File(to, child));
        }
    }

    /** Copies the tree of folder from into folder to; 0 on success, -1 on failure. */
    public static int copy(String from, String to) {
        try {
            copyTree(new File(from), new File(to));
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] children = from.list();
            // list returns null on an I/O error, so it is turned into an exception and copy
            // reports -1.
            if (children == null) {
                throw new IOException("can't list " + from);
            }
            for (String child : children) {
                copyTree(new File(from, child), new File(to, child));
            }
        } else if (from.isFile()) {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                pipe(in, out);
            }
        } else {
            // A missing source, at the top or inside the walk, aborts the copy, and files already
            // written stay.
            throw new IOException("no such folder " + from);
        }
    }

    /** The file's text, trimmed (the update server's "version:url"). */
    public static String getVersion(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // Loops because read may fill fewer bytes than asked, and stops early if the file ends
            // sooner.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded, then trimmed of surrounding whitespace and
            // newlines.
            return new String(bytes, 0, read, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeTxtToFile(String text, String folder, String fileName) {
        // Creates the folder first; an existing file of that name is overwritten.
        new File(folder).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Stops at the end of the stream and writes only the n bytes each read filled.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
