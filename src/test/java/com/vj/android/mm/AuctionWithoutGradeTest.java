/*
 * Checks the "Auction w/o Grade" entry screen opened from broker row 2. Submitting with no farmer
 * and then with a two-digit rate each raises a dialog, and the test reads the dialog's title. A
 * valid rate stores one row and finishes the screen.
 */
package com.vj.android.mm;

import static com.vj.android.mm.EntryScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuctionWithoutGradeTest {
    @Test
    public void secondTapOnBrokerEntersAuctionWithoutGrade() throws Exception {
        MarketManagerActivity main = mainScreen(AUCTION_WO_GRADE);
        AuctionWithoutGrade auction = open(main, R.id.brokerNameListView, 2, AuctionWithoutGrade.class);
        type(auction, "12", "2380");
        auction.findViewById(R.id.submitbtn).performClick();
        assertEquals("Please select farmer", dialogTitle());
        pickFarmer(auction, 3);
        auction.findViewById(R.id.editBagRate).performClick();
        type(auction, "99");
        auction.findViewById(R.id.submitbtn).performClick();
        assertEquals("Rate should be at least 3 digits", dialogTitle());

        type(auction, "2380");
        auction.findViewById(R.id.submitbtn).performClick();
        assertEquals(Arrays.asList("Auction w/o Grade|Shree Traders|Cotton - 100 kg/bag|Ramesh|Vijay-Dhoraji-9825000024"
                + "|12|2380|100|12|null|1"), rows());
        assertTrue(auction.isFinishing());
    }
}
