package com.dalveno.C9Alarm.bw.common;

import android.content.Context;
import android.webkit.WebView;

public class OffersWebView extends WebView
{
    public OffersWebView ( Context context )
    {
        super(context);
        // the wall page calls the MobadsSdk bridge from JavaScript
        getSettings().setJavaScriptEnabled(true);
    }
}
