/*
 * Supplies the HTML shown when the wall page fails to load, and hands a downloaded package file to
 * the system installer through a view Intent.
 */
package com.dalveno.C9Alarm.bw;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class ApkInstaller
{
    static String getErrorPageHtml ( )
    {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
                + "<body><p style=\"text-align:center;margin-top:40%\">"
                + "积分墙加载失败，请检查网络后重试</p></body></html>";
    }

    static void install ( Context context, File apk )
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an Activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
