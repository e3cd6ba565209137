/*
 * Exposes callbacks to the wall page's JavaScript and calls the page back by loading javascript:
 * URLs on the main thread. The page registers function names for back and resume events, and
 * credits offers first in the points ledger and then in the balance. It also starts downloads, and
 * their running count decides when a wall that is not in a view may be torn down.
 */
package com.dalveno.C9Alarm.bw;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.dalveno.C9Alarm.bw.common.AppLogger;
import com.dalveno.C9Alarm.bw.common.OffersWebView;

import java.io.File;

/** The MobadsSdk bridge: the wall page calls its @JavascriptInterface methods, off the main thread. */
public class JsInterface
{
    private static final String logTag = JsInterface.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final OffersWebView webView;
    private final boolean inView;
    /**
     * Volatile because the page writes these on a bridge thread while the Activity reads them on
     * the main thread.
     */
    private volatile String backCallback;
    private volatile String resumeCallback;
    /**
     * Counts running downloads. It is guarded by this object's lock, since download increments it
     * on a bridge thread and onDownloadProgress decrements it on the main thread.
     */
    private int downloads = 0;

    public JsInterface ( Context context, OffersWebView webView, boolean inView )
    {
        this.context = context;
        this.webView = webView;
        this.inView = inView;
    }

    @JavascriptInterface
    public void watchBack ( String callback )
    {
        backCallback = callback;
    }

    @JavascriptInterface
    public void watchResume ( String callback )
    {
        resumeCallback = callback;
    }

    /** Credits the points of an offer once, however often the page reports it. */
    @JavascriptInterface
    public boolean addPoints ( String id, int score )
    {
        AppLogger.debug(logTag, "addPoints", id, score);
        // A false from savePoint, as for an id already saved, stops the credit before the balance
        // changes.
        if ( ! PointsDbHelper.savePoint(context, id, System.currentTimeMillis(), score) )
        {
            return false;
        }
        return PointsManager.getInstance().addPoints(context, score);
    }

    @JavascriptInterface
    public void download ( String url, String callback )
    {
        AppLogger.debug(logTag, "download", url);
        synchronized ( this )
        {
            downloads++;
        }
        new DownloadTask(this, url, callback).start();
    }

    synchronized boolean hasProgress ( )
    {
        return downloads > 0;
    }

    boolean hasWatchBack ( )
    {
        return backCallback != null;
    }

    void fireBackKey ( )
    {
        callPage(backCallback + "()");
    }

    void cleanWatchBack ( )
    {
        backCallback = null;
    }

    void fireResumeKey ( )
    {
        if ( resumeCallback != null )
        {
            callPage(resumeCallback + "()");
        }
    }

    /** Runs on the main thread; a file with 100 ends the download, -1 tells of its failure. */
    void onDownloadProgress ( String callback, int percent, File file )
    {
        callPage(callback + "(" + percent + ")");
        // Intermediate percentages only update the page, so the counter changes once per download.
        if ( percent != 100 && percent != -1 )
        {
            return;
        }
        if ( file != null )
        {
            ApkInstaller.install(context, file);
        }
        synchronized ( this )
        {
            downloads--;
        }
        // When the last download ends and the wall is an Activity rather than an embedded view,
        // the Activity's WebView is destroyed.
        if ( ! hasProgress() && ! inView )
        {
            ( (OffersActivity) context ).destroyWebView();
        }
    }

    private void callPage ( final String script )
    {
        handler.post(new Runnable()
        {
            @Override
            public void run ( )
            {
                webView.loadUrl("javascript:" + script);
            }
        });
    }
}
