/*
 * Checks the public points and configuration entry points. Earning and spending must report each
 * balance to the listener, and overspending must be refused. The id, secret and currency name must
 * fall back to manifest meta-data, and a null context must yield neutral results.
 */
package com.dalveno.C9Alarm.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OffersManagerTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void earningAndSpendingTellTheListenerEachBalance ( )
    {
        final List<Integer> heard = new ArrayList<>();
        OffersManager.setPointsChangeListener(heard::add);
        assertTrue(OffersManager.addPoints(context, 10));
        assertTrue(OffersManager.subPoints(context, 4));
        assertEquals(6, OffersManager.getPoints(context));
        // The listener hears 10 after adding 10, then 6 after spending 4, one notification per
        // committed change.
        assertEquals(Arrays.asList(10, 6), heard);
    }

    @Test
    public void spendingMoreThanTheBalanceIsRefused ( )
    {
        OffersManager.addPoints(context, 3);
        assertFalse(OffersManager.subPoints(context, 5));
        assertEquals(3, OffersManager.getPoints(context));
    }

    @Test
    public void sidSecAndCurrencyNameComeFromMetaDataWhenCodeSetsNone ( ) throws Exception
    {
        // With neither code nor meta-data supplying an id and secret, showOffers must start
        // nothing.
        OffersManager.setAppSid(null);
        OffersManager.setAppSec(null);
        Activity host = Robolectric.setupActivity(Activity.class);
        assertEquals("积分", OffersManager.getCurrencyName(host));
        OffersManager.showOffers(host);
        assertNull(shadowOf(host).getNextStartedActivity());

        Bundle meta = new Bundle();
        meta.putString("APP_SID", "sid-from-manifest");
        // An int value checks that AppConfig reads it back as the text 12345.
        meta.putInt("APP_SEC", 12345);
        meta.putString("CURRENCY_NAME", "金币");
        // Robolectric's package info is edited in place, and the next getCurrencyName reloads it,
        // so no restart is needed.
        shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("金币", OffersManager.getCurrencyName(host));
        OffersManager.showOffers(host);
        assertNotNull(shadowOf(host).getNextStartedActivity());
        assertEquals("12345", AppConfig.getAppSec(host));
    }

    @Test
    public void aNullContextIsRefused ( )
    {
        assertFalse(OffersManager.addPoints(null, 5));
        assertEquals(0, OffersManager.getPoints(null));
        // A null context gives an empty currency name, unlike the default name returned when
        // meta-data lacks one.
        assertEquals("", OffersManager.getCurrencyName(null));
    }
}
