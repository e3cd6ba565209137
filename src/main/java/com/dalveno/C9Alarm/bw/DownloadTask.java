/*
 * Streams one URL into a file in an offers folder on external storage, from a worker thread, and
 * posts progress percentages to the main thread. There the bridge forwards each percentage to the
 * page. Intermediate reports carry no file. The final report is 100 with the saved file, or -1
 * with no file when an exception ends the transfer. The bridge counts the task as running from its
 * start until that final report is handled.
 */
package com.dalveno.C9Alarm.bw;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dalveno.C9Alarm.bw.common.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches an offered app into the storage folder off the main thread; reports to the bridge on it. */
final class DownloadTask extends Thread
{
    private static final String logTag = DownloadTask.class.getSimpleName();

    /**
     * Bound to the main Looper, so every report runs on the UI thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final JsInterface jsInterface;
    private final String url;
    private final String callback;

    DownloadTask ( JsInterface jsInterface, String url, String callback )
    {
        this.jsInterface = jsInterface;
        this.url = url;
        this.callback = callback;
    }

    static File getStorageDir ( )
    {
        File dir = new File(Environment.getExternalStorageDirectory(), "offers");
        if ( ! dir.exists() )
        {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public void run ( )
    {
        File file = null;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try
            {
                if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
                {
                    throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
                }
                // This is -1 when the server sends no length, which turns off the intermediate
                // reports below.
                long total = connection.getContentLength();
                // The file name is the URL's last path segment, so a later download with the same
                // name overwrites the earlier file.
                File target = new File(getStorageDir(), Uri.parse(url).getLastPathSegment());
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(target);
                try
                {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    while ( ( read = in.read(buffer) ) != -1 )
                    {
                        out.write(buffer, 0, read);
                        done += read;
                        // The done < total check keeps 100 for the final report only. For example,
                        // 50000 of 100000 bytes reports 50, while the chunk that reaches 100000
                        // reports nothing here.
                        if ( total > 0 && done < total )
                        {
                            report((int) ( done * 100 / total ), null);
                        }
                    }
                }
                finally
                {
                    out.close();
                    in.close();
                }
                // Set only after the copy and both closes finish without throwing. Any exception
                // leaves it null, and the final report is then -1.
                file = target;
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch(Exception e)
        {
            AppLogger.debug(logTag, "download failed", url, e);
        }
        // Runs once whether or not the transfer worked, so the bridge always gets a closing 100 or
        // -1.
        report(file != null ? 100 : -1, file);
    }

    private void report ( final int percent, final File file )
    {
        handler.post(new Runnable()
        {
            @Override
            public void run ( )
            {
                jsInterface.onDownloadProgress(callback, percent, file);
            }
        });
    }
}
