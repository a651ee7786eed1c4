/*
 * Drives the grade-wise purchase screen end to end with Robolectric and checks what it stores and
 * prints. Each test opens the screen from the main screen, in the broker or the farmer view, picks
 * a farmer and types values through the EntryScreens helpers. It then asserts on the dialog
 * titles, the stored MM_TABLE rows as rows() joins them, the receipt text and whether the activity
 * finishes. Two tests first rewrite a config.xml flag, which changes whether weights are entered
 * one by one and whether the new-broker button appears.
 */
package com.vj.android.mm;

import static com.vj.android.mm.EntryScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseWithGradeTest {
    /**
     * The leading columns of every broker-view row: transaction type, firm, goods, the broker
     * picked at list position 1, and the picked farmer's joined name-place-mobile value. The test
     * appends the per-entry columns to it, joined by "|".
     */
    private static final String ROW = "Purchase w Grade|Shree Traders|Cotton - 100 kg/bag|Naresh|Dinesh-Jetpur-9825000022";

    /** Broker view: Submit keeps the screen, a repeated entry is caught, Submit & Close returns. */
    @Test
    public void brokerPurchaseSubmitDuplicateCheckAndSubmitAndClose() throws Exception {
        MarketManagerActivity main = mainScreen(PURCHASE_W_GRADE);
        // Position 1 of the broker list opens the grade-wise purchase screen for that broker.
        PurchaseWithGrade purchase = open(main, R.id.brokerNameListView, 1, PurchaseWithGrade.class);
        pickFarmer(purchase, 0);
        type(purchase, "24");
        purchase.findViewById(R.id.submitbtn).performClick();
        // With only the rate typed, Submit stops at this validation dialog and stores nothing.
        assertEquals("Please enter valid no of bags or lose weight or Q", dialogTitle());

        purchase.findViewById(R.id.editBagRate).performClick();
        type(purchase, "2450", "10", "25");
        // The quintal total is shown before submitting: 10 bags of a 100 kg/bag goods plus 25 kg
        // loose is 10 × 100 + 25 = 1025 kg, which is 10.25 quintals.
        assertEquals("10.25", ((TextView) purchase.findViewById(R.id.qTotal)).getText().toString());
        purchase.findViewById(R.id.submitbtn).performClick();
        assertEquals("Confirm Submit?", dialogTitle());
        // The row and the receipt are read only after confirming and settling, so the assertions
        // below depend on this order.
        press(AlertDialog.BUTTON_POSITIVE);
        AppDriver.settle(300);
        // The appended columns are bags, rate, loose kg and quintals, then two more columns; the
        // last one follows the receipt number, which is 1 here and 2 for the next saved entry.
        assertEquals(ROW + "|10|2450|25|10.25|1|1", rows().get(0));
        assertTrue(receipt(), receipt().contains("RCPT NO.: 1 ("));
        assertTrue(receipt(), receipt().contains("|10   |25.00Kg|10.25  |\u20B92,450 |1    |"));
        // Plain Submit keeps the screen open for the next entry, unlike Submit & Close below.
        assertFalse(purchase.isFinishing());

        // The same bags, rate and loose weight as the saved entry raise the duplicate check only
        // after the confirm dialog is accepted.
        type(purchase, "2450", "10", "25");
        purchase.findViewById(R.id.submitbtn).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Duplicate Check", dialogTitle());
        // Declining the duplicate leaves the table at one row.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, rows().size());

        type(purchase, "2450", "10", "30");
        purchase.findViewById(R.id.submitAndClose).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        AppDriver.settle(300);
        // 10 bags plus 30 kg gives 10.30 quintals, stored without the trailing zero as "10.3"; the
        // receipt number has moved on to 2.
        assertEquals(ROW + "|10|2450|30|10.3|1|2", rows().get(1));
        assertTrue("the receipt carries the stored number", receipt().contains("RCPT NO.: 2 ("));
        assertTrue(purchase.isFinishing());
        // Submit & Close finishes the screen and hands the broker name back as the result intent's
        // data.
        assertEquals("Naresh", shadowOf(purchase).getResultIntent().getData().toString());
    }

    /** Farmer view with multi-weight entry (config.xml farmermultiplewtentries): rows added, one record. */
    @Test
    public void farmerMultiWeightEntryStoresOneRecordAndPrintsEveryRow() throws Exception {
        MarketManagerActivity main = mainScreen(PURCHASE_W_GRADE);
        // The toggle switches the main screen to its farmer list before the entry screen is
        // opened.
        main.findViewById(R.id.togglebutton).performClick();
        PurchaseWithGrade purchase = open(main, R.id.farmerNameListView, 1, PurchaseWithGrade.class);
        pickFarmer(purchase, 2);
        type(purchase, "2450");
        purchase.findViewById(R.id.addRecord).performClick();
        // In multi-weight mode Add checks the loose weight, so a rate alone is refused.
        assertEquals("Please enter valid loose weight", dialogTitle());
        type(purchase, "45");
        purchase.findViewById(R.id.addRecord).performClick();
        type(purchase, "30");
        // Two weights are added, 45 kg first and then 30 kg; Submit below is not followed by a
        // confirm press.
        purchase.findViewById(R.id.addRecord).performClick();
        purchase.findViewById(R.id.submitbtn).performClick();
        AppDriver.settle(300);

        // The added weights make one record with 0 bags and 45 + 30 = 75 kg loose, which is 0.75
        // quintal.
        assertEquals("Purchase w Grade|Shree Traders|Cotton - 100 kg/bag|Mahesh|Mahesh-Gondal-9825000021|0|2450|75|0.75|1|1",
                rows().get(0));
        // The per-weight lists are stored comma-joined, with the 30 kg entry first although it was
        // added second.
        assertEquals("2450,2450|30.0,45.0|1,1|1", rows("RateList, LooseWtList, GradeList, IsFarmerRecord").get(0));
        assertTrue(receipt(), receipt().contains("RCPT NO.: 1 ("));
        // Each weight is priced by kilogram: 30 × 2450 / 100 = 735.
        assertTrue(receipt(), receipt().contains("|1  |30.00Kg|\u20B92,450 |1    |\u20B9735      |"));
        // 45 × 2450 / 100 = 1102.5, printed as 1,102.
        assertTrue(receipt(), receipt().contains("|2  |45.00Kg|\u20B92,450 |1    |\u20B91,102    |"));
        assertTrue(receipt(), receipt().contains("TOTAL WEIGHT: 75.0Kg"));
        // 735 + 1102.5 = 1837.5, printed as 1,838.
        assertTrue(receipt(), receipt().contains("TOTAL AMOUNT: \u20B91,838/-"));
    }

    /** Farmer view with farmermultiplewtentries off: one bags/weight entry stored as a farmer record. */
    @Test
    public void farmerSingleEntryStoresAFarmerRecord() throws Exception {
        // The config text is rewritten so that the farmer view takes one bags-and-weight entry
        // instead of a list of weights.
        config("<farmermultiplewtentries>true", "<farmermultiplewtentries>false");
        MarketManagerActivity main = mainScreen(PURCHASE_W_GRADE);
        main.findViewById(R.id.togglebutton).performClick();
        PurchaseWithGrade purchase = open(main, R.id.farmerNameListView, 1, PurchaseWithGrade.class);
        pickFarmer(purchase, 2);
        ((EditText) purchase.findViewById(R.id.place)).setText("Gondal");
        ((EditText) purchase.findViewById(R.id.mobileNo)).setText("9825000021");
        // The typed place comes back upper-cased in the Place column.
        type(purchase, "2450", "10", "25");
        purchase.findViewById(R.id.submitAndClose).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        AppDriver.settle(300);

        assertEquals("Purchase w Grade|Shree Traders|Cotton - 100 kg/bag|Mahesh|Mahesh-Gondal-9825000021|10|2450|25|10.25|1|1",
                rows().get(0));
        // A single entry leaves RateList null, which separates it from the multi-weight record
        // above.
        assertEquals("GONDAL|9825000021|1|null", rows("Place, MobileNo, IsFarmerRecord, RateList").get(0));
        assertTrue(receipt(), receipt().contains("RCPT NO.: 1 ("));
        assertTrue(receipt(), receipt().contains("SELLER: Mahesh\n"));
        assertTrue(receipt(), receipt().contains("|10   |25.00Kg|10.25  |\u20B92,450 |1    |"));
        assertTrue(purchase.isFinishing());
        AppDriver.finishInto(purchase, main);
        // After the screen finishes back into the main screen, the main title reads "(R:1)".
        assertEquals("APMC - Rajkot APMC (R:1)", ((TextView) main.findViewById(R.id.apmcSelect)).getText().toString());
    }

    /** config.xml turns manual broker entry on: the new-entry button opens the screen for a typed broker. */
    @Test
    public void newEntryButtonStoresTheBrokerNameTypedOnTheEntryScreen() throws Exception {
        // With manual broker entry on in config.xml, the main screen shows the new-entry button.
        config("<manualbrokerentrysettings>false", "<manualbrokerentrysettings>true");
        MarketManagerActivity main = mainScreen(PURCHASE_W_GRADE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnNewBrokerEntry).getVisibility());
        main.findViewById(R.id.btnNewBrokerEntry).performClick();
        PurchaseWithGrade purchase = AppDriver.follow(main, PurchaseWithGrade.class);
        ((EditText) purchase.findViewById(R.id.editSearch)).setText("Jayesh");
        pickFarmer(purchase, 0);
        // A loose weight of 0 gives exactly 10 quintals, stored as "10" with no decimals.
        type(purchase, "2450", "10", "0");
        purchase.findViewById(R.id.submitAndClose).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        AppDriver.settle(300);

        // The broker name typed on the entry screen is stored upper-cased in place of a picked
        // broker.
        assertEquals("Purchase w Grade|Shree Traders|Cotton - 100 kg/bag|JAYESH|Dinesh-Jetpur-9825000022|10|2450|0|10|1|1",
                rows().get(0));
        assertTrue(receipt(), receipt().contains("SELLER: JAYESH\n"));
        AppDriver.finishInto(purchase, main);
        // Back on the main screen, the typed broker appears as the second line of the broker list.
        assertEquals("2.  JAYESH", AppDriver.rows(main.findViewById(R.id.brokerNameListView)).get(1));
    }
}
