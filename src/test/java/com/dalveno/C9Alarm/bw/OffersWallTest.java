/*
 * Exercises the wall Activity and the embedded view under Robolectric. It covers the Intent extras
 * and the full-screen flag, the page load with its MobadsSdk bridge, the three-way back key, the
 * error page and which links stay in the WebView. Each test sets an app id and secret first and
 * clears them after, since they are static state shared across tests. openWall and page are reused
 * by the download and points tests.
 */
package com.dalveno.C9Alarm.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OffersWallTest
{
    /**
     * This is the page URL the wall is expected to load, and also the base URL for its error page.
     */
    static final String WALL_URL = "https://mobads.baidu.com/wall/wall.htm";

    @Before
    public void configure ( )
    {
        OffersManager.setAppSid("sid");
        OffersManager.setAppSec("sec");
    }

    @After
    public void unconfigure ( )
    {
        OffersManager.setAppSid(null);
        OffersManager.setAppSec(null);
    }

    /** Opens the wall as a host does: showOffers, then the Activity that Android starts from its Intent. */
    static OffersActivity openWall ( boolean fullScreen )
    {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The host window's full-screen flag is what showOffers is expected to pass on as the
        // isFullScreen extra.
        if ( fullScreen )
        {
            host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        OffersManager.showOffers(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(OffersActivity.class, intent).setup().get();
    }

    static ShadowWebView page ( OffersActivity wall )
    {
        return shadowOf(wall.getWebview());
    }

    @Test
    public void showOffersIsRefusedWithoutSidOrSec ( )
    {
        // Only the secret is cleared, so a missing secret alone, with an id set, must block the
        // wall.
        OffersManager.setAppSec(null);
        Activity host = Robolectric.setupActivity(Activity.class);
        OffersManager.showOffers(host);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void showOffersOpensTheWallFollowingTheCallersFullScreenFlag ( )
    {
        for ( boolean fullScreen : new boolean[]{false, true} )
        {
            OffersActivity wall = openWall(fullScreen);
            Intent intent = wall.getIntent();
            assertEquals(WALL_URL, intent.getStringExtra("curl"));
            // The extra is the String true or false, not a boolean.
            assertEquals(String.valueOf(fullScreen), intent.getStringExtra("isFullScreen"));
            int flags = wall.getWindow().getAttributes().flags;
            // The wall Activity is expected to copy the flag onto its own window.
            assertEquals(fullScreen, ( flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0);
        }
    }

    @Test
    public void theWallLoadsItsPageWithTheBridge ( )
    {
        ShadowWebView page = page(openWall(false));
        assertEquals(WALL_URL, page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("MobadsSdk") instanceof JsInterface);
    }

    @Test
    public void theBackKeyGoesToAWatchingPageElseBackInThePageElseCloses ( )
    {
        OffersActivity wall = openWall(false);
        ShadowWebView page = page(wall);
        ( (JsInterface) page.getJavascriptInterface("MobadsSdk") ).watchBack("onBack");
        wall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onBack()", page.getLastLoadedUrl());
        assertFalse(wall.isFinishing());

        wall = openWall(false);
        page = page(wall);
        // With no callback but with page history, back goes back within the page and the wall
        // stays open.
        page.setCanGoBack(true);
        wall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(wall.isFinishing());

        // With neither a callback nor page history, back finishes the wall.
        page.setCanGoBack(false);
        wall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(wall.isFinishing());
    }

    @Test
    public void aFailingWallPageGetsTheErrorPageAndOtherPagesDoNot ( )
    {
        OffersActivity wall = openWall(false);
        ShadowWebView page = page(wall);
        WebView webView = wall.getWebview();
        // An error on a page other than the wall must leave the content alone.
        page.getWebViewClient().onReceivedError(webView, -2, "offline", "http://example.com/offer");
        assertNull(page.getLastLoadDataWithBaseURL());
        page.getWebViewClient().onReceivedError(webView, -2, "offline", WALL_URL);
        // For the wall URL, the error HTML is loaded with that URL as its base.
        assertEquals(ApkInstaller.getErrorPageHtml(), page.getLastLoadDataWithBaseURL().data);
        assertEquals(WALL_URL, page.getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void linksToOtherHostsOpenInTheBrowserAndTheWallsOwnLinksStay ( )
    {
        OffersActivity wall = openWall(false);
        ShadowWebView page = page(wall);
        WebView webView = wall.getWebview();
        // The client claims a link to another host and opens it as a browser Intent, while the
        // WebView keeps the wall page.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/offer"));
        assertEquals(WALL_URL, page.getLastLoadedUrl());
        assertEquals("http://example.com/offer", shadowOf(wall).getNextStartedActivity().getDataString());
        // A wall URL with a query loads in the same WebView.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, WALL_URL + "?tab=2");
        assertEquals(WALL_URL + "?tab=2", page.getLastLoadedUrl());
    }

    @Test
    public void anEmbeddedOffersViewLoadsTheWallWithoutBackButtonAndKeepsOtherHostsOut ( )
    {
        Activity host = Robolectric.setupActivity(Activity.class);
        OffersView view = new OffersView(host, true);
        WebView webView = (WebView) ( (ViewGroup) view.getChildAt(0) ).getChildAt(0);
        // The embedded view asks the page to hide its back button, and the nobar value is expected
        // to be false here.
        String url = WALL_URL + "?noback=true&nobar=false";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("MobadsSdk") instanceof JsInterface);
        // Plain http on the wall's host also goes to the browser, since only https wall URLs stay.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://mobads.baidu.com/x");
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://mobads.baidu.com/x", shadowOf(host).getNextStartedActivity().getDataString());
    }
}
