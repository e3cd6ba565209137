package com.dalveno.C9Alarm.bw.common;

import android.webkit.WebViewClient;

public class OffersWebViewClient extends WebViewClient
{
}
