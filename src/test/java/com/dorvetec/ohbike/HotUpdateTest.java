package com.dorvetec.ohbike;

import static com.dorvetec.ohbike.AppRunner.*;
import static org.junit.Assert.*;

import com.dorvetec.ohbike.util.*;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.zip.*;

/** J23: the page bundle's hot update, from the arrival of the update server's version.txt. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {

    static void versionArrives(WXEntryActivity a, String text) throws Exception {
        new HotFixUtil(a).fileCallback(15, Files.write(new File(a.getFilesDir(), "v.txt").toPath(), text.getBytes()).toFile());
    }

    static String read(String path) throws Exception {
        return Files.readString(Paths.get(path));
    }

    @Test
    public void newerVersion() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("assets/www/index.html"));
            out.write("v2".getBytes());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, zip.size());
            ex.getResponseBody().write(zip.toByteArray());
            ex.close();
        });
        server.start();
        var a = startMainScreen();
        String b = a.getCacheDir() + "/B/", page = "file://" + b + "assets/www/index.html", record = "2;" + a.getCacheDir() + "/A/;" + b + ";" + page;
        versionArrives(a, "2:http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/u.zip\n");
        for (int i = 0; i < 100 && !(record.equals(SPUtils.get(a, "HotFix", "")) && !new File(b + "assets.zip").exists()); i++) {
            Thread.sleep(100);
            idle();
        }
        server.stop(0);
        assertEquals(record, SPUtils.get(a, "HotFix", ""));
        assertFalse(new File(b + "assets.zip").exists());
        assertEquals("v2 2", read(b + "assets/www/index.html") + " " + read(b + "version.txt"));
        assertEquals(page + "?languageName=en", Shadows.shadowOf(webView(startMainScreen())).getLastLoadedUrl());
    }

    @Test
    public void versionNotNewer() throws Exception {
        var a = startMainScreen();
        versionArrives(a, "1:http://localhost/u.zip");
        assertEquals("", SPUtils.get(a, "HotFix", ""));
        assertFalse(new File(a.getCacheDir(), "B").exists());
    }
}
