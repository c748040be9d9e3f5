/*
 * Runs a loopback HTTP server that answers version.txt with a version line and any other path with
 * a zip, and points HttpManager.hotFixVersionUrl at it. The test then opens the main screen and
 * checks whether the app downloads and unpacks the bundle and records it under the "HotFix"
 * preference. serve() has to run before startMainScreen, because the check happens at start;
 * stop() shuts the server down and restores the static URL for the tests that follow.
 */
package com.dorvetec.ohbike;

import static com.dorvetec.ohbike.AppRunner.*;
import static org.junit.Assert.*;

import com.dorvetec.ohbike.httppro.HttpManager;
import com.dorvetec.ohbike.util.*;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.*;

/** The page bundle's hot update, from the app's start to the update server's version.txt and zip. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    private final String defaultUrl = HttpManager.hotFixVersionUrl;
    /**
     * Incremented only after the exchange is closed, so a waiter that sees 1 knows the version
     * reply has already been sent.
     */
    private final AtomicInteger versionsAsked = new AtomicInteger();
    private HttpServer server;

    /** The update server on loopback, the app's update address pointed at it, serving version (version:url) and the zip. */
    private String serve(String version) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The bundle holds a single page, assets/www/index.html, containing "v2".
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("assets/www/index.html"));
            out.write("v2".getBytes());
        }
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            boolean asked = ex.getRequestURI().getPath().equals("/version.txt");
            // "$" becomes the server's base, so "2:$/u.zip" announces version 2 at base/u.zip.
            byte[] body = asked ? (version.replace("$", base) + "\n").getBytes() : zip.toByteArray();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            versionsAsked.addAndGet(asked ? 1 : 0);
        });
        server.start();
        HttpManager.hotFixVersionUrl = base + "/version.txt";
        return base;
    }

    @After
    public void stop() {
        server.stop(0);
        HttpManager.hotFixVersionUrl = defaultUrl;
    }

    static String read(String path) throws Exception {
        return Files.readString(Paths.get(path));
    }

    @Test
    public void newerVersion() throws Exception {
        serve("2:$/u.zip");
        WXEntryActivity a = startMainScreen();
        // The expected record has the form version;old folder A;new folder B;page URL, and the
        // bundle is unpacked into B.
        String b = a.getCacheDir() + "/B/", page = "file://" + b + "assets/www/index.html", record = "2;" + a.getCacheDir() + "/A/;" + b + ";" + page;
        // Waits up to 100 times 100 ms until the record is saved and the downloaded assets.zip has
        // been removed after unpacking.
        for (int i = 0; i < 100 && !(record.equals(SPUtils.get(a, "HotFix", "")) && !new File(b + "assets.zip").exists()); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(record, SPUtils.get(a, "HotFix", ""));
        assertFalse(new File(b + "assets.zip").exists());
        // The unpacked page and the version.txt written beside it show that version 2 is
        // installed.
        assertEquals("v2 2", read(b + "assets/www/index.html") + " " + read(b + "version.txt"));
        // A main screen opened afterwards loads the unpacked page with the language parameter
        // appended.
        assertEquals(page + "?languageName=en", Shadows.shadowOf(webView(startMainScreen())).getLastLoadedUrl());
    }

    @Test
    public void versionNotNewer() throws Exception {
        serve("1:$/u.zip");
        WXEntryActivity a = startMainScreen();
        // Version 1 is not newer, so after the single version request and a further wait, nothing
        // is recorded and no folder B exists.
        waitFor(() -> versionsAsked.get() == 1);
        Thread.sleep(300);
        idle();
        assertEquals("", SPUtils.get(a, "HotFix", ""));
        assertFalse(new File(a.getCacheDir(), "B").exists());
    }
}
