package com.vj.android.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11-14: the day's transactions under Display data (list, edit, delete, convert). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayDataTest {
    private MarketManagerActivity main;

    /** Signs in, picks "Auction w Grade" and enters the given bags/rate pairs for Ramesh. */
    private void auctions(String... bagsRate) throws Exception {
        main = AppDriver.startSignedIn();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.purchasesetting));
        pick(1);
        for (int i = 0; i < bagsRate.length; i += 2) {
            AppDriver.enterAuction(main, 2, bagsRate[i], bagsRate[i + 1], 1);
        }
    }

    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static Cursor rows(String where) {
        Cursor c = MarketManagerUtils.getDB(RuntimeEnvironment.getApplication()).rawQuery(
                "SELECT * FROM MM_TABLE WHERE " + where, null);
        c.moveToFirst();
        return c;
    }

    private DisplayDataCheckOption checkToday() throws Exception {
        main.findViewById(R.id.btnCheck).performClick();
        return AppDriver.followDrawn(main, DisplayDataCheckOption.class);
    }

    private static String text(ListView list, int row) {
        return String.valueOf(list.getAdapter().getItem(row));
    }

    @Test
    public void listsTodaysFirmTransactionsMarkingConvertedOnes() throws Exception {
        auctions("10", "2450", "5", "2300");
        Cursor first = rows("Receipt = '1'");
        AppDriver.backend().markConverted(first.getString(13));
        DisplayDataCheckOption display = checkToday();
        ListView list = display.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(text(list, 1).contains("Bags : 5(Q : 5)") && text(list, 1).contains("Rate : 2300"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(ShadowToast.showedToast("Cannot perform any actions on converted record."));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Select your option", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}

