/*
 * Thin wrappers over android.util.Log. The variadic debug joins its values with spaces under the
 * caller's tag, and expands any Throwable to its stack trace.
 */
package com.dalveno.C9Alarm.bw.common;

import android.util.Log;

public final class AppLogger
{
    private static final String logTag = "OffersSdk";

    public static void debug ( String tag, Object... values )
    {
        StringBuilder text = new StringBuilder();
        for ( Object value : values )
        {
            text.append(' ').append(value instanceof Throwable
                    ? Log.getStackTraceString((Throwable) value) : value);
        }
        Log.d(tag, text.toString().trim());
    }

    public static void debug ( String text )
    {
        Log.d(logTag, text);
    }

    public static void error ( String text )
    {
        Log.e(logTag, text);
    }

    public static void error ( Exception e )
    {
        // String.valueOf gives the text null for an exception without a message.
        Log.e(logTag, String.valueOf(e.getMessage()), e);
    }
}
