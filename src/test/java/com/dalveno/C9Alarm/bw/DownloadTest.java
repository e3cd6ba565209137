/*
 * Runs the download path end to end under Robolectric against a local HTTP server. The bridge
 * starts a download and the test waits for the running count to drop. It then checks what the page
 * was last told, the saved bytes and the installer Intent. A missing path must end in -1 with no
 * installer started.
 */
package com.dalveno.C9Alarm.bw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
    /**
     * Holds 100000 zero bytes, well above the 8192-byte buffer, so the copy loop runs many times.
     * One test sets the last byte, so a truncated file would not match.
     */
    private static final byte[] APK = new byte[100000];

    private HttpServer server;
    private OffersActivity wall;
    private ShadowWebView page;
    private JsInterface bridge;

    @Before
    public void start ( ) throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served. Any other path gets the server's 404, which the task turns
        // into a -1 report.
        server.createContext("/offer.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            try ( OutputStream out = exchange.getResponseBody() )
            {
                out.write(APK);
            }
        });
        server.start();
        OffersManager.setAppSid("sid");
        OffersManager.setAppSec("sec");
        wall = OffersWallTest.openWall(false);
        page = OffersWallTest.page(wall);
        bridge = (JsInterface) page.getJavascriptInterface("MobadsSdk");
    }

    @After
    public void stop ( )
    {
        server.stop(0);
        OffersManager.setAppSid(null);
        OffersManager.setAppSec(null);
    }

    private void download ( String file ) throws InterruptedException
    {
        bridge.download("http://127.0.0.1:" + server.getAddress().getPort() + "/" + file, "onProgress");
        assertTrue(bridge.hasProgress());
        // Polls for up to about 10 seconds. Each round drains the main Looper, so posted reports
        // reach the bridge and its counter can fall.
        for ( int i = 0; i < 1000 && bridge.hasProgress(); i++ )
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more drain delivers the page call that the final report posted from the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bridge.hasProgress());
    }

    @Test
    public void aDownloadIsSavedReportedAndInstalled ( ) throws Exception
    {
        APK[APK.length - 1] = 7;
        download("offer.apk");
        assertEquals("javascript:onProgress(100)", page.getLastLoadedUrl());
        File saved = new File(DownloadTask.getStorageDir(), "offer.apk");
        assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(( install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK ) != 0);
    }

    @Test
    public void aMissingFileReportsFailureAndInstallsNothing ( ) throws Exception
    {
        download("missing.apk");
        assertEquals("javascript:onProgress(-1)", page.getLastLoadedUrl());
        assertNull(shadowOf(wall).getNextStartedActivity());
    }
}
