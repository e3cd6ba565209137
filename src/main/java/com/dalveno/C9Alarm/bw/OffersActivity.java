/*
 * Activity that shows the wall page in one web view, loaded from the "curl" intent extra, and
 * keeps a progress dialog in step with page loads. Page script reaches native code through a
 * JsInterface registered as "MobadsSdk". The back key goes first to that interface if it is
 * watching back, then to the web history, and finally closes the activity. Dialog changes are
 * posted to the handler so they run on the UI thread, and the isFinished flag blocks them once the
 * dialog has been dismissed for good. On destroy, the web view is destroyed only when
 * jsInterface.hasProgress() is false.
 */
package com.dalveno.C9Alarm.bw;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dalveno.C9Alarm.bw.common.AppLogger;
import com.dalveno.C9Alarm.bw.common.OffersWebView;
import com.dalveno.C9Alarm.bw.common.OffersWebViewClient;

public class OffersActivity extends Activity
{

    private static final String logTag = OffersActivity.class.getSimpleName();

    private OffersWebView webView;
    private ProgressDialog progressDialog;
    private Handler handler = new Handler();
    /**
     * Set only by dismissDialog. Once it is true, every later loading() call is a no-op.
     */
    private boolean isFinished=false;

    private JsInterface jsInterface;

    protected Handler getHandler ( )
    {
        return handler;
    }

    /**
     * True from onDestroy until the next onResume; destroyWebView acts only while it is set.
     */
    private boolean isDestroyed = false;

    /**
     * Posting lets the web client callbacks request a show or hide from any thread. Failures
     * inside the runnable are only logged.
     */
    protected void loading ( final boolean show )
    {
        handler.post(new Runnable()
        {
            @Override
            public void run ( )
            {//Dialog instance can only be called in UI thread
                try
                {
                    if(isFinished)
                    {
                        AppLogger.debug(logTag, "finished, not to show dialog");
                        return;
                    }
                    if(show)
                    {
                        progressDialog.show();
                    }
                    else
                    {
                        progressDialog.hide();
                    }
                }
                catch(Exception e)
                {
                    AppLogger.debug(logTag, e);
                }
            }
        });
    }

    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        AppLogger.debug(logTag, "onCreate");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中");
        // While the dialog is showing it receives the back key instead of the activity, so this
        // listener dismisses it and finishes. Other keys return false and are left to the dialog.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey (
                    DialogInterface dialog, int keyCode, KeyEvent event )
            {
                try
                {
                    AppLogger.debug(
                            logTag,
                            "ProcessDialog", progressDialog.isShowing(),
                            event.getAction(), webView.canGoBack(),
                            keyCode, "/", KeyEvent.KEYCODE_BACK
                    );
                    if ( ( KeyEvent.KEYCODE_BACK == keyCode )
                            && progressDialog.isShowing()
                            && KeyEvent.ACTION_DOWN == event.getAction() )
                    {
                        AppLogger.debug(logTag, "ProcessDialog BACK");
                        dismissDialog();
                        finish();
                        return true;
                    }
                }
                catch(Exception e)
                {
                    AppLogger.debug(logTag, e);
                }
                return false;
            }
        });

        // OffersManager.showOffers supplies this extra along with "isFullScreen".
        final String url =
                getIntent()
                        .getStringExtra("curl");

        webView = new OffersWebView(this);
        // requestFeature() must be called before adding content
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(webView);
        String isFullScreen =
                getIntent()
                        .getStringExtra("isFullScreen");
        // equalsIgnoreCase is called directly on the extra, so every caller must put "true" or
        // "false".
        if (isFullScreen.equalsIgnoreCase("true"))
        {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // OffersView registers the same interface name, so the page script sees one API in either
        // host.
        jsInterface = new JsInterface(this, webView, false);
        webView.addJavascriptInterface(jsInterface, "MobadsSdk");

        webView.setWebViewClient(new OffersWebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading (
                    WebView view, final String targetUrl )
            {
                try
                {
                    AppLogger.debug(logTag, "shouldOverrideUrlLoading " + targetUrl);
                    // Returning false for URLs without "http" leaves them to the web view itself.
                    if(!targetUrl.contains("http"))
                    {
                        AppLogger.debug(logTag, "shouldOverrideUrlLoading,return false");
                        return false;
                    }
                    // Links that isWallUrl rejects are handed to openInBrowser and not loaded
                    // here. Wall links are loaded in place with the dialog shown.
                    if(!isWallUrl(targetUrl))
                    {
                        openInBrowser(view, targetUrl);
                        return true;
                    }
                    loading(true);
                    view.loadUrl(targetUrl);
                }
                catch(Exception e)
                {
                    AppLogger.debug(logTag, e);
                }
                // This also returns true after a caught exception, so the web view does not load
                // the URL itself.
                return true;
            }

            @Override
            public void onPageStarted (
                    WebView view, String targetUrl, Bitmap favicon )
            {
                AppLogger.debug(logTag, "onPageStarted,url=", targetUrl);
                // A page whose URL has no "http" is stopped before the dialog is shown.
                if(!targetUrl.contains("http"))
                {

                    view.stopLoading();

                    return;
                }
                super.onPageStarted(view, targetUrl, favicon);
                try
                {
                    loading(true);
                }
                catch(Exception e)
                {
                    AppLogger.debug(logTag, e);
                }
            }

            @Override
            public void onPageFinished ( WebView view, String url )
            {
                try
                {
                    AppLogger.debug(logTag, "onPageFinished");
                    loading(false);
                }
                catch(Exception e)
                {
                    AppLogger.debug(logTag, e);
                }
                super.onPageFinished(view, url);
            }

            // Left empty so that nothing runs for each loaded resource.
            @Override
            public void onLoadResource ( WebView view, String url )
            {
            }

            @Override
            public void onReceivedError (
                    WebView view, int errorCode, String description,
                    String failingUrl )
            {
                AppLogger.debug(
                        logTag, "onReceivedError", errorCode, description,
                        failingUrl
                );

                try
                {
                    // Only failures of the wall page itself are replaced by the error page. It
                    // uses the intent URL as its base, so relative links resolve against that URL.
                    if ( failingUrl.startsWith("https://mobads.baidu.com/wall/wall.htm") )
                    {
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

        // The dialog is shown before the first load rather than waiting for onPageStarted.
        loading(true);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event )
    {
        try
        {
            AppLogger.debug(logTag, keyCode + "|" + event, webView.canGoBack());
            // Back is consumed here: it steps back through web history or finishes the activity.
            // KEYCODE_R reloads, and every other key goes to super. dispatchKeyEvent runs first,
            // so a back press claimed by jsInterface never reaches this method.
            if ( keyCode == KeyEvent.KEYCODE_BACK )
            {
                if(webView.canGoBack())
                {
                    webView.goBack();
                }
                else
                {
                    finish();
                }
                return true;
            }
            else if ( keyCode == KeyEvent.KEYCODE_R )
            {
                webView.reload();
                return true;
            }
        }
        catch(Exception e)
        {
            AppLogger.debug(logTag, e);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume ( )
    {
        super.onResume();
        // Clears the flag so that destroyWebView does nothing once the activity is shown again.
        isDestroyed = false;
        AppLogger.debug(logTag, "onResume");
    }

    @Override
    protected void onPause ( )
    {
        try
        {
            AppLogger.debug(logTag, "onPause");
            // The dialog is dismissed on every pause. Because isFinished stays false, a later
            // loading(true) can show it again.
            progressDialog.dismiss();

        }
        catch(Exception e)
        {
            AppLogger.debug(logTag, e);
        }
        super.onPause();
    }

    @Override
    public void onDestroy ( )
    {
        try
        {
            AppLogger.debug(logTag, "onDestroy");
            isDestroyed = true;
            webView.stopLoading();
            // While hasProgress() is true the web view is kept, and destroyWebView can destroy it
            // later.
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
        super.onDestroy();
    }

    private void dismissDialog ( )
    {
        handler.post(new Runnable()
        {
            @Override
            public void run ( )
            {
                try
                {
                    isFinished=true;
                    progressDialog.dismiss();
                }
                catch(Exception e)
                {
                    AppLogger.debug(logTag, e);
                }
            }
        });
    }

    protected void loadUrl ( String url )
    {
        webView.loadUrl(url);
    }

    protected void destroyWebView ( )
    {
        if ( webView != null )
        {
            // The web view is destroyed only when it is not visible and the activity has passed
            // onDestroy without resuming.
            if ( webView.getVisibility() != View.VISIBLE && isDestroyed )
            {
                AppLogger.debug(logTag, "webview destroy");
                webView.destroy();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent ( KeyEvent event )
    {
        AppLogger.debug("OffersActivity.dispatchKeyEvent");
        // Only ACTION_DOWN is intercepted, so the matching up event still goes through super.
        if ( event.getAction() == KeyEvent.ACTION_DOWN &&
                KeyEvent.KEYCODE_BACK == event.getKeyCode() )
        {
            if ( jsInterface != null && jsInterface.hasWatchBack() )
            {
                jsInterface.fireBackKey();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onRestart ( )
    {
        if ( jsInterface != null )
        {
            // Notifies the page script through fireResumeKey each time the activity restarts after
            // being stopped.
            jsInterface.fireResumeKey();
        }
        super.onRestart();
    }

    public OffersWebView getWebview() {
        return webView;
    }
}
