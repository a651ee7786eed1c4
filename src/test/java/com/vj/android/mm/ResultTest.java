/*
 * Checks the day's result screen, which totals quintals and bags per grade and overall, and its
 * Send SMS button. One test enters auctions through the main screen and asks for today's result.
 * The other inserts yesterday's rows for the auction-without-broker screen directly and asks for
 * yesterday's result from that screen.
 */
package com.vj.android.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The day's result per grade, and Send SMS. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultTest {
    private static void pick(int item) {
        // Clicks an item of the list dialog that the last menu action opened, such as the
        // entry-type or the day choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysResultTotalsPerGradeAndSendsSms() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.purchasesetting));
        pick(1); // Auction w Grade
        // Two grade-1 entries of 10 and 5 bags and one grade-2 entry of 3 bags, where the test's
        // quintal totals equal the bag counts.
        AppDriver.enterAuction(main, 2, "10", "2450", 1);
        AppDriver.enterAuction(main, 0, "5", "2300", 1);
        AppDriver.enterAuction(main, 2, "3", "2600", 2);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.result));
        pick(0); // Today's
        ResultDisplay result = AppDriver.follow(main, ResultDisplay.class);
        // Grade 1 has 15 quintals from 2 rows, with an average weighted by quintals: (10 × 2450 +
        // 5 × 2300) / 15 = 2400.
        assertEquals("\t1 - Q : 15.0  (R : 2)   Avg Rate: 2400.0\n \t\t Bags : 15 (0.0 kg)", text(result, R.id.grade1Item));
        assertTrue(text(result, R.id.grade2Item).startsWith("\t2 - Q : 3.0  (R : 1)   Avg Rate: 2600.0"));
        // The overall figures add both grades: 15 + 3 = 18 quintals and 18 bags.
        assertEquals("Q : 18.0", text(result, R.id.totalQuintal));
        assertEquals("\tBags : 18 (0.0 kg)", text(result, R.id.totalBags));
        View scroll = ((ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup column = (ViewGroup) ((ViewGroup) scroll).getChildAt(0);
        // Send SMS is found as the last child of the scroll view's column, since the shown code
        // gives it no id here.
        column.getChildAt(column.getChildCount() - 1).performClick(); // Send SMS
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertEquals("9876543211", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The SMS body carries the same quintal and bag totals that the screen shows.
        assertTrue(sms.getLastSentTextMessageParams().getText().contains("Q : 18.0\nBags : 18 (0.0 kg)"));
        AppDriver.follow(result, MarketManagerActivity.class);
    }

    @Test
    public void yesterdaysResultFromWithoutBrokerScreenCountsBags() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        // Yesterday's rows as WithoutBrokerWithGrade inserts them (the day has passed since).
        for (String bags : new String[] {"12", "8"}) {
            ContentValues row = new ContentValues();
            row.put("Firm", "Shree Traders");
            // The Date column is set to the previous date, so only the Yesterday's choice picks
            // these rows up.
            row.put("Date", MarketManagerUtils.getPreviousDate());
            row.put("BagQuantity", bags);
            row.put("Rate", 2000);
            row.put("Weight", 100);
            // Total holds the bag count as its quintal value, so 12 + 8 gives the 20.0 quintals
            // asserted below.
            row.put("Total", bags);
            row.put("Grade", "1");
            row.put("TransactionType", "Auction w/o Broker w Grade");
            row.put("Goods", "Cotton - 100 kg/bag");
            row.put("Guid", MarketManagerUtils.getGUID());
            MarketManagerUtils.getDB(RuntimeEnvironment.getApplication()).insert("MM_TABLE", null, row);
        }
        main.onOptionsItemSelected(new RoboMenuItem(R.id.purchasesetting));
        pick(4); // Auction w/o Broker w Grade
        WithoutBrokerWithGrade screen = AppDriver.follow(main, WithoutBrokerWithGrade.class);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.result));
        pick(1); // Yesterday's
        ResultDisplay result = AppDriver.follow(screen, ResultDisplay.class);
        assertEquals("Q : 20.0", text(result, R.id.totalQuintal));
        // The bag total also adds both rows: 12 + 8 = 20.
        assertEquals("\tBags : 20 (0.0 kg)", text(result, R.id.totalBags));
    }
}
