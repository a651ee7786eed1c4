/*
 * Checks the purchase screen without grade as it is opened from the broker list. A rate alone is
 * refused with a validation dialog. Once bags and a loose weight are typed, Submit stores one row
 * with a null grade and finishes the screen without a confirm dialog.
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
public class PurchaseWithoutGradeTest {
    @Test
    public void secondTapOnBrokerEntersPurchaseWithoutGrade() throws Exception {
        MarketManagerActivity main = mainScreen(PURCHASE_WO_GRADE);
        PurchaseWithoutGrade purchase = open(main, R.id.brokerNameListView, 3, PurchaseWithoutGrade.class);
        pickFarmer(purchase, 0);
        type(purchase, "2450");
        purchase.findViewById(R.id.submitbtn).performClick();
        // The dialog title names only bags and loose weight, with no "or Q" as on the grade-wise
        // screen.
        assertEquals("Please enter valid no of bags or lose weight", dialogTitle());

        type(purchase, "10", "25");
        purchase.findViewById(R.id.submitbtn).performClick();
        // The stored row differs from the grade-wise one: the grade column is "null" and no
        // confirmation is pressed. 10 bags plus 25 kg still gives 10.25 quintals.
        assertEquals(Arrays.asList("Purchase w/o Grade|Shree Traders|Cotton - 100 kg/bag|Suresh|Dinesh-Jetpur-9825000022"
                + "|10|2450|25|10.25|null|1"), rows());
        assertTrue(purchase.isFinishing());
    }
}
