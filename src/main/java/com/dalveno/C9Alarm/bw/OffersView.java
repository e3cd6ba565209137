/*
 * Embeddable layout that shows the wall page in a web view, with a centred, semi-transparent
 * spinner overlay on top. The URL asks the page to hide its back control, and to hide its bar
 * unless showBar is true. A chrome client stores load progress in the progress field and hides the
 * overlay above 50; a tap hides it once progress reaches 30. Navigation and error handling match
 * OffersActivity but without a dialog. The page is told through JsInterface when the window
 * becomes visible, and the web view is torn down on detach.
 */
package com.dalveno.C9Alarm.bw;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalveno.C9Alarm.bw.common.AppLogger;
import com.dalveno.C9Alarm.bw.common.OffersWebView;
import com.dalveno.C9Alarm.bw.common.OffersWebViewClient;

public class OffersView extends RelativeLayout
{
    private static final String logTag = OffersView.class.getSimpleName();
    private OffersWebView webView;
    private Handler handler = new Handler();
    private JsInterface jsInterface;
    protected Handler getMyHandler ( )
    {
        return handler;
    }
    
	/**
	 * Screen density, used to turn the dp sizes below into pixels.
	 */
	float density;

    public OffersView(Context context, final boolean showBar)
    {
        super(context);
        this.density = getResources().getDisplayMetrics().density;
        // Example: showBar true gives "nobar=false", and showBar false gives "nobar=true".
        final String url =
                "https://mobads.baidu.com/wall/wall.htm"
                		+"?noback=true"
                        +"&nobar="+String.valueOf(!showBar);
        
        webView = new OffersWebView(context);
        final RelativeLayout customLayout = new RelativeLayout(context);
        customLayout.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) );
        final RelativeLayout overlay = new RelativeLayout(context);
        // The 0xaf alpha byte makes the grey background partly see-through.
        overlay.setBackgroundColor(0xaf777676);
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hides the overlay early only after 30% progress.
                if(progress>=30) {
                    overlay.setVisibility(INVISIBLE);
                }
            }

        });

        ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        // The spinner is 80 dp inside a 100 dp overlay; at density 2.0 these are 160 and 200
        // pixels.
        LayoutParams spinnerLp = new LayoutParams((int) (80* density), (int) (80* density) );
        spinnerLp.addRule(CENTER_IN_PARENT);
        overlay.addView(spinner, spinnerLp);
        LayoutParams overlayLp = new LayoutParams((int) (100* density), (int) (100* density) );
        overlayLp.addRule(CENTER_IN_PARENT);
        customLayout.addView(overlay, overlayLp);
        addView(customLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebChromeClient(new WebChromeClient(){


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Written here and read by the overlay's click listener.
                progress = newProgress;
                if(newProgress>50 && overlay.getVisibility() == View.VISIBLE){
                    overlay.setVisibility(INVISIBLE);
                }
            }
        });


        // Passes true where OffersActivity passes false, under the same "MobadsSdk" name.
        jsInterface = new JsInterface(context, webView, true);
        webView.addJavascriptInterface(jsInterface, "MobadsSdk");
        webView.setWebViewClient(new OffersWebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading (
                    WebView view, final String targetUrl )
            {

                try
                {
                    AppLogger.debug(logTag, "shouldOverrideUrlLoading "+targetUrl);
                    if(!targetUrl.contains("http"))
                    {
                    	AppLogger.debug(logTag, "shouldOverrideUrlLoading,return false");
                    	return false;
                    }
                    if(!isWallUrl(targetUrl))
                    {
                        openInBrowser(view, targetUrl);
                        return true;
                    }
                    // Wall links load in place, and the overlay is not shown again for later
                    // pages.
                    view.loadUrl(targetUrl);
                }
                catch(Exception e)
                {
                    AppLogger.debug(logTag, e);
                }
                return true;
            }

            @Override
            public void onPageStarted (
                    WebView view, String targetUrl, Bitmap favicon )
            {
                AppLogger.debug(logTag, "onPageStarted,url=", targetUrl);
                if(!targetUrl.contains("http"))
                {
                	
                	view.stopLoading();
                	
                	return;
                }
                super.onPageStarted(view, targetUrl, favicon);
            }

            @Override
            public void onPageFinished ( WebView view, String url )
            {
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource ( WebView view, String url )
            {
            }

            @Override
            public void onReceivedError (
                    WebView view, int errorCode, String description,
                    String failingUrl )
            {
                AppLogger.debug(logTag, "onReceivedError", errorCode, description,
                        failingUrl);
                try
                {
                    // As in OffersActivity, only failures of the wall page get the error page,
                    // based on the initial URL with its query.
                    if ( failingUrl.startsWith("https://mobads.baidu.com/wall/wall.htm")) {
                        view.loadDataWithBaseURL
                                (
                                        url, ApkInstaller.getErrorPageHtml(),
                                        "text/html", "UTF-8", null
                                );
                    }
                }
                catch(Exception e)
                {
                    AppLogger.debug(logTag, e);
                }
            }
        });
        webView.loadUrl(url);
    }



    /**
     * Stays 0 until the first progress callback, so taps cannot hide the overlay before then.
     */
    int progress=0;
    @Override
    protected void onLayout ( boolean changed, int l, int t, int r, int b )
    {
        super.onLayout(changed, l, t, r, b);

    }

    @Override
    protected void onWindowVisibilityChanged ( int visibility )
    {
        super.onWindowVisibilityChanged(visibility);
        AppLogger.debug(logTag, "onWindowVisibilityChanged", visibility);
        // Fires on every change to visible, including the first attach.
        if ( visibility == View.VISIBLE && jsInterface != null )
        {
            jsInterface.fireResumeKey();
        }
    }

    protected void loadUrl ( String url )
    {
        webView.loadUrl(url);
    }

    @Override
    protected void onDetachedFromWindow ( )
    {
        try
        {
            AppLogger.debug(logTag, "onDetachedFromWindow");
            webView.stopLoading();
            // Like OffersActivity.onDestroy, the web view is kept while jsInterface.hasProgress()
            // is true.
            if ( ! jsInterface.hasProgress() )
            {
                webView.destroy();
            }
            jsInterface.cleanWatchBack();
        }
        catch(Exception e)
        {
            AppLogger.debug(logTag, e);
        }
        super.onDetachedFromWindow();
    }

}
