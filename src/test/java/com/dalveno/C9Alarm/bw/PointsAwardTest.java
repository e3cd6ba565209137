/*
 * Checks that an offer id is credited only once. It also checks that the ledger kept in external
 * storage blocks a repeat after the internal ledger file is deleted. Finally, rows older than
 * ninety days must be dropped when a ledger opens. The two ledger helpers are static fields, so
 * every test starts and ends by closing and clearing them.
 */
package com.dalveno.C9Alarm.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointsAwardTest
{
    /**
     * This is the name of the internal ledger file in the app's files directory, as deleted below.
     */
    private static final String LEDGER_FILE = "DF323B150B65FC85264CECF4D28DE44";
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void configure ( )
    {
        OffersManager.setAppSid("sid");
        OffersManager.setAppSec("sec");
        closeLedgers();
    }

    @After
    public void unconfigure ( )
    {
        OffersManager.setAppSid(null);
        OffersManager.setAppSec(null);
        closeLedgers();
    }

    /** Robolectric keeps static fields from test to test: each test opens the ledgers anew. */
    private static void closeLedgers ( )
    {
        // Closing the handle before dropping the reference lets the next getDatabase reopen the
        // file and run its open-time cleanup.
        if ( PointsDbHelper.internalInstance != null )
        {
            PointsDbHelper.internalInstance.getDatabase().close();
            PointsDbHelper.internalInstance = null;
        }
        if ( PointsDbHelper.sdInstance != null )
        {
            PointsDbHelper.sdInstance.getDatabase().close();
            PointsDbHelper.sdInstance = null;
        }
    }

    private static JsInterface bridge ( )
    {
        return (JsInterface) OffersWallTest.page(OffersWallTest.openWall(false))
                .getJavascriptInterface("MobadsSdk");
    }

    @Test
    public void anOfferIsCreditedOnce ( )
    {
        JsInterface bridge = bridge();
        assertTrue(bridge.addPoints("offer-1", 30));
        assertFalse(bridge.addPoints("offer-1", 30));
        assertEquals(30, OffersManager.getPoints(context));
    }

    @Test
    public void theExternalCopyAloneBlocksARepeat ( )
    {
        JsInterface bridge = bridge();
        assertTrue(bridge.addPoints("offer-2", 20));
        closeLedgers();
        // With the internal copy gone, only the external copy still records offer-2.
        assertTrue(context.getFileStreamPath(LEDGER_FILE).delete());
        assertFalse(bridge.addPoints("offer-2", 20));
        assertEquals(20, OffersManager.getPoints(context));
    }

    @Test
    public void rowsOlderThanNinetyDaysAreDroppedWhenTheLedgerOpens ( )
    {
        long now = System.currentTimeMillis();
        // 91 and 89 days fall on either side of the ninety-day cutoff. closeLedgers forces a
        // reopen, where the cutoff is applied.
        assertTrue(PointsDbHelper.savePoint(context, "old-offer", now - 91 * DAY, 5));
        assertTrue(PointsDbHelper.savePoint(context, "recent-offer", now - 89 * DAY, 5));
        closeLedgers();
        assertFalse(PointsDbHelper.hasPoint(context, "old-offer"));
        assertTrue(PointsDbHelper.hasPoint(context, "recent-offer"));
    }
}
