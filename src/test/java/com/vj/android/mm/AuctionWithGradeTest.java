/*
 * Drives the "Auction w Grade" entry screen end to end. The main screen is set to that mode, a
 * broker row opens the entry, and a farmer, bags and rate are entered before Submit & Close or
 * Submit is pressed. The tests check the rate dialog, the stored row as rows() reads it back,
 * whether the screen finishes and with what result, the printed receipt text, and the average on
 * the main header after returning.
 */
package com.vj.android.mm;

import static com.vj.android.mm.EntryScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Printer;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuctionWithGradeTest {
    @Test
    public void secondTapOnBrokerEntersAuctionPrintsItAndUpdatesTheAverage() throws Exception {
        MarketManagerActivity main = mainScreen(AUCTION_W_GRADE);
        AuctionWithGrade auction = open(main, R.id.brokerNameListView, 1, AuctionWithGrade.class);
        pickFarmer(auction, 1);
        type(auction, "10", "24");
        auction.findViewById(R.id.submitAndClose).performClick();
        // A two-digit rate is refused with a dialog and nothing is stored, so rows() stays empty.
        assertEquals("Rate should be at least 3 digits", dialogTitle());
        assertEquals(0, rows().size());

        // Only the rate is typed again; the stored row below still shows 10 bags, so the earlier
        // bags entry is kept.
        type(auction, "2450");
        auction.findViewById(R.id.submitAndClose).performClick();
        // The receipt is produced on a thread the screen starts, so the test waits 300 ms and then
        // runs the main looper before reading it.
        AppDriver.settle(300);
        assertEquals(Arrays.asList("Auction w Grade|Shree Traders|Cotton - 100 kg/bag|Naresh|Kishor-Morbi-9825000023"
                + "|10|2450|100|10|1|1"), rows());
        assertTrue(auction.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auction).getResultCode());
        assertTrue(receipt(), receipt().contains("RCPT NO.: 1 ("));
        assertTrue(receipt(), receipt().contains("SELLER: Naresh\nGOODS: Cotton - 100 kg/bag"));
        assertTrue(receipt(), receipt().contains("|10   |\u224810.0  |\u20B92,450 |1    |"));
        // The total is 10 bags at 2450, which gives 24,500.
        assertTrue(receipt(), receipt().contains("TOTAL AMOUNT: \u2248\u20B924,500/-"));

        returnTo(main, auction);
        shadowOf(main).clickMenuItem(R.id.purchasesetting);
        choose(AUCTION_W_GRADE);
        // Choosing the mode again refreshes the header from the stored entry: one record of 10
        // bags at 2450 gives an average of 2450.00 over a quantity of 10.0.
        assertEquals("Avg Rate: 2450.00 Q: 10.0", ((TextView) main.findViewById(R.id.headerText)).getText().toString());
    }

    /** config.xml's directfarmers_setting off shows Submit, which stores the entry and keeps the screen. */
    @Test
    public void submitKeepsTheScreenAndPrintsTheStoredEntry() throws Exception {
        // The setting is changed before mainScreen builds the screens, because this test expects
        // the Submit button it controls.
        config("<directfarmers_setting>true", "<directfarmers_setting>false");
        MarketManagerActivity main = mainScreen(AUCTION_W_GRADE);
        AuctionWithGrade auction = open(main, R.id.brokerNameListView, 1, AuctionWithGrade.class);
        pickFarmer(auction, 1);
        type(auction, "10", "2450");
        Printer printer = DriverManager.getInstance().getPrinter();
        synchronized (printer) { // the terminal's printer answers after the screen has gone on
            auction.findViewById(R.id.submitbtn).performClick();
        }
        AppDriver.settle(300);
        assertEquals(Arrays.asList("Auction w Grade|Shree Traders|Cotton - 100 kg/bag|Naresh|Kishor-Morbi-9825000023"
                + "|10|2450|100|10|1|1"), rows());
        assertFalse(auction.isFinishing());
        // After Submit the screen stays open and the rate field is reset to "0" for the next
        // entry.
        assertEquals("0", ((TextView) auction.findViewById(R.id.editBagRate)).getText().toString());
        assertTrue(receipt(), receipt().contains("|10   |\u224810.0  |\u20B92,450 |1    |"));
        assertTrue(receipt(), receipt().contains("TOTAL AMOUNT: \u2248\u20B924,500/-"));
    }
}
