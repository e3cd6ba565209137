/*
 * Walks through a host's full use of the wall in one Robolectric test, printing each result. The
 * host sets the id, the secret and a listener, then opens the wall Activity from the Intent that
 * showOffers starts. It routes the back key to the page, credits one offer twice and downloads
 * from a local server. Finally it embeds the wall in a view and reads the balance.
 */
package com.dalveno.C9Alarm.bw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: a host app's part, run by `mvn test -Dtest=HostExample` under Robolectric.
 * The wall page belongs to the ad service and is not rebuilt: Robolectric's WebView loads nothing,
 * so this example plays the page's calls on the MobadsSdk bridge (watchBack, addPoints, download),
 * and serves the offered app from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
    @Test
    public void run ( ) throws Exception
    {
        Activity host = Robolectric.setupActivity(Activity.class);
        OffersManager.setAppSid("demo-sid");
        OffersManager.setAppSec("demo-sec");
        // The listener prints each committed balance, so the crediting below shows up here too.
        OffersManager.setPointsChangeListener(points -> System.out.println("points changed: " + points));

        OffersManager.showOffers(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // showOffers only starts an Intent, and Robolectric builds the wall Activity from it as
        // Android would.
        OffersActivity wall = Robolectric.buildActivity(OffersActivity.class, intent).setup().get();
        ShadowWebView page = shadowOf(wall.getWebview());
        System.out.println("wall loaded: " + page.getLastLoadedUrl());

        JsInterface bridge = (JsInterface) page.getJavascriptInterface("MobadsSdk");
        bridge.watchBack("pageBack");
        wall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The page call is posted to the main Looper, so the Looper must be drained before the
        // last loaded URL shows it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("back key went to the page: " + page.getLastLoadedUrl());

        System.out.println("offer credited: " + bridge.addPoints("offer-42", 50));
        // The second credit for the same offer id is expected to print false and leave the balance
        // at 50.
        System.out.println("same offer again credited: " + bridge.addPoints("offer-42", 50));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/offer.apk", exchange -> {
            byte[] apk = new byte[64 * 1024];
            exchange.sendResponseHeaders(200, apk.length);
            try ( OutputStream out = exchange.getResponseBody() )
            {
                out.write(apk);
            }
        });
        server.start();
        bridge.download("http://127.0.0.1:" + server.getAddress().getPort() + "/offer.apk", "pageProgress");
        // Waits for up to about 10 seconds for the download count to reach zero, draining posted
        // reports each round.
        for ( int i = 0; i < 1000 && bridge.hasProgress(); i++ )
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);
        System.out.println("download told the page: " + page.getLastLoadedUrl());
        System.out.println("installer started: " + shadowOf(wall).getNextStartedActivity());

        OffersView view = new OffersView(host, true);
        // The view wraps its WebView in a child container, so the WebView is the first child of
        // the first child.
        WebView embedded = (WebView) ( (ViewGroup) view.getChildAt(0) ).getChildAt(0);
        System.out.println("embedded wall loaded: " + shadowOf(embedded).getLastLoadedUrl());

        System.out.println("balance: " + OffersManager.getPoints(host) + " "
                + OffersManager.getCurrencyName(host));
    }
}
