/*
 * Keeps the point balance as one int in private SharedPreferences, reached through a single shared
 * instance. One optional listener is told each balance that is committed. Adding and spending are
 * synchronized, so their read-modify-write steps on the balance do not interleave.
 */
package com.dalveno.C9Alarm.bw;

import android.content.Context;
import android.content.SharedPreferences;

final class PointsManager
{
    private static final PointsManager instance = new PointsManager();
    private static final String PREFS_NAME = "offers_points";
    private static final String KEY_POINTS = "points";

    private PointsChangeListener listener;

    static PointsManager getInstance ( )
    {
        return instance;
    }

    String getCurrencyName ( Context context )
    {
        AppConfig.loadConfig(context);
        // Reloads the manifest meta-data on every call, and falls back to a default name when
        // CURRENCY_NAME is absent.
        return AppConfig.currencyName != null ? AppConfig.currencyName : "积分";
    }

    int getPoints ( Context context )
    {
        return getPrefs(context).getInt(KEY_POINTS, 0);
    }

    synchronized boolean addPoints ( Context context, int points )
    {
        return storePoints(context, getPoints(context) + points);
    }

    synchronized boolean subPoints ( Context context, int points )
    {
        int balance = getPoints(context);
        // Spending more than the balance is refused without a write. For example, a balance of 3
        // and a cost of 5 returns false and leaves 3.
        if ( balance < points )
        {
            return false;
        }
        return storePoints(context, balance - points);
    }

    void setPointsChangeListener ( PointsChangeListener listener )
    {
        this.listener = listener;
    }

    private boolean storePoints ( Context context, int balance )
    {
        if ( ! getPrefs(context).edit().putInt(KEY_POINTS, balance).commit() )
        {
            return false;
        }
        if ( listener != null )
        {
            listener.onPointsChanged(balance);
        }
        return true;
    }

    private static SharedPreferences getPrefs ( Context context )
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
