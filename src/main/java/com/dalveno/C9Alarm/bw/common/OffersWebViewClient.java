package com.dalveno.C9Alarm.bw.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OffersWebViewClient extends WebViewClient
{
    /** Only the wall's own pages, over https, load beside the MobadsSdk bridge. */
    protected static boolean isWallUrl ( String url )
    {
        return url.startsWith("https://mobads.baidu.com/");
    }

    /** Any other page opens in the browser, away from the bridge. */
    protected static void openInBrowser ( WebView view, String url )
    {
        view.getContext().startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
