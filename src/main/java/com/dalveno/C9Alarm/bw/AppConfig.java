/*
 * Holds the app id, the secret and the currency name as static state shared by every caller. A
 * value set in code wins over the one read from the host manifest's meta-data. The meta-data
 * fallbacks and currencyName stay null until loadConfig has run, and also stay null when the
 * manifest lacks the key.
 */
package com.dalveno.C9Alarm.bw;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalveno.C9Alarm.bw.common.AppLogger;

final class AppConfig
{
    private static String appSid;
    private static String appSec;
    private static String metaSid;
    private static String metaSec;
    static String currencyName;

    static void setAppSid ( String sid )
    {
        appSid = sid;
    }

    static void setAppSec ( String sec )
    {
        appSec = sec;
    }

    /** Reads APP_SID, APP_SEC and CURRENCY_NAME from the host app's manifest meta-data. */
    static void loadConfig ( Context context )
    {
        // Stays null if the lookup throws or the app has no meta-data, so every meta value then
        // reads as null instead of failing.
        Bundle meta = null;
        try
        {
            meta = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        }
        catch(Exception e)
        {
            AppLogger.error(e);
        }
        metaSid = getMetaString(meta, "APP_SID");
        metaSec = getMetaString(meta, "APP_SEC");
        currencyName = getMetaString(meta, "CURRENCY_NAME");
    }

    // a numeric android:value arrives as a number, not a String
    private static String getMetaString ( Bundle meta, String key )
    {
        Object value = meta == null ? null : meta.get(key);
        return value == null ? null : value.toString();
    }

    static String getAppSid ( Context context )
    {
        // The context argument is not read. A null code value falls back to the manifest value,
        // which is itself null until loadConfig has run.
        return appSid != null ? appSid : metaSid;
    }

    static String getAppSec ( Context context )
    {
        return appSec != null ? appSec : metaSec;
    }
}
