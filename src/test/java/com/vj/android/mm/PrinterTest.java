/*
 * Checks that the main screen starts the printer SDK, and that with no paper an auction entry is
 * still saved but not printed, with the out-of-paper toast shown. Paper-out is set on the printer
 * from DriverManager and reset in finally, so later tests get a working printer.
 */
package com.vj.android.mm;

import static com.vj.android.mm.EntryScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zcs.sdk.DriverManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterTest {
    @Test
    public void printerStartsWithTheMainScreenAndPaperOutIsToldNotPrinted() throws Exception {
        // Cleared first so the assert shows that the main screen set it.
        MarketManagerUtils.PrinterAvailable = false;
        MarketManagerActivity main = mainScreen(AUCTION_W_GRADE);
        assertTrue("initSdk found the printer ready", MarketManagerUtils.PrinterAvailable);

        AuctionWithGrade auction = open(main, R.id.brokerNameListView, 0, AuctionWithGrade.class);
        pickFarmer(auction, 0);
        type(auction, "5", "2100");
        String before = receipt();
        DriverManager.getInstance().getPrinter().setPaperOut(true);
        try {
            auction.findViewById(R.id.submitAndClose).performClick();
            AppDriver.settle(300);
        } finally {
            DriverManager.getInstance().getPrinter().setPaperOut(false);
        }
        // The entry is saved even though printing failed.
        assertEquals(1, rows().size());
        // The last receipt is unchanged, so nothing was printed.
        assertEquals(before, receipt());
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.printer_out_of_paper)));
    }
}
