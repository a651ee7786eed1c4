/*
 * Exercises the Display data screen over records entered through the app's own screens or inserted
 * straight into MM_TABLE: listing by day, broker and mode, editing, deleting, and converting
 * records into purchases. Helpers enter auctions, open the display with its onCreate background
 * work held until the first frame is laid out, tap list rows, and press buttons of the latest
 * alert dialog, draining background tasks after each press. Assertions read MM_TABLE columns by
 * index, the backend's per-record state, the exported XML file and the printed receipt.
 */
package com.vj.android.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The day's transactions under Display data (list, edit, delete, convert). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayDataTest {
    /**
     * The current main screen. It is reassigned whenever a back press starts a fresh one, and
     * check taps broker rows on it, so it must be the one now shown.
     */
    private MarketManagerActivity main;

    /** Signs in, picks Shree Traders, Cotton, "Auction w Grade" and enters the given bags/rate pairs for Ramesh. */
    private void auctions(String... bagsRate) throws Exception {
        // Each call signs in from the start. Values are read in pairs, so an odd count reads past
        // the end of the array.
        main = EntryScreens.mainScreen(EntryScreens.AUCTION_W_GRADE);
        for (int i = 0; i < bagsRate.length; i += 2) {
            AppDriver.enterAuction(main, 2, bagsRate[i], bagsRate[i + 1], 1);
        }
    }

    /**
     * The condition is pasted into the SQL as given. The cursor is moved to its first row so
     * callers can read columns at once; on an empty result only getCount is meaningful.
     */
    private static Cursor rows(String where) {
        Cursor c = MarketManagerUtils.getDB(RuntimeEnvironment.getApplication()).rawQuery(
                "SELECT * FROM MM_TABLE WHERE " + where, null);
        c.moveToFirst();
        return c;
    }

    /**
     * btnCheck lists today's firm transactions; followDrawn keeps the display's first load from
     * running before it is drawn.
     */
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
        // Column 13 holds the record's guid, the value the delete test matches against Guid.
        // Marking it converted on the backend makes the display flag row 0.
        AppDriver.backend().markConverted(first.getString(13));
        DisplayDataCheckOption display = checkToday();
        ListView list = display.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(text(list, 1).contains("Bags : 5(Q : 5)") && text(list, 1).contains("Rate : 2300"));
        // The converted row only shows a toast, while the unconverted row opens the options
        // dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(ShadowToast.showedToast("Cannot perform any actions on converted record."));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Select your option", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Presses a button of the dialog on top; the dialog handles the press on the main thread. */
    private static void press(int button) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The button's handler may queue background tasks; drain waits for them and runs what they
        // post.
        AppDriver.drain();
    }

    /**
     * Taps a row, then presses a button of the options dialog the tap opens. In these tests
     * positive edits, negative deletes behind a second confirm, and neutral converts.
     */
    private static DisplayDataCheckOption choose(DisplayDataCheckOption display, int row, int button)
            throws InterruptedException {
        ListView list = display.findViewById(R.id.listView1);
        list.performItemClick(list.getChildAt(row), row, row);
        press(button);
        return display;
    }

    @Test
    public void editOpensEntryScreenAndUpdatesRow() throws Exception {
        auctions("10", "2450");
        // Column 23 reads "true" right after entry; saving the edit must clear it to null.
        assertEquals("true", rows("Receipt = '1'").getString(23));
        DisplayDataCheckOption display = choose(checkToday(), 0, AlertDialog.BUTTON_POSITIVE);
        AuctionWithGrade edit = AppDriver.follow(display, AuctionWithGrade.class);
        edit.findViewById(R.id.farmerbtn).performClick(); // the record's farmer stays chosen; a search leaves it out
        FarmersListActivity farmers = AppDriver.follow(edit, FarmersListActivity.class);
        ((EditText) farmers.findViewById(R.id.editSearch)).setText("Ramesh");
        assertEquals(0, ((ListView) farmers.findViewById(R.id.FarmerNameListView)).getCount());
        farmers.onBackPressed();
        // Leaving the farmer list without a choice keeps the record's own farmer on the edit
        // screen.
        EntryScreens.returnTo(edit, farmers);
        edit.findViewById(R.id.editBagRate).performClick();
        // Keys 2, 5, 0, 0 then enter set the rate to 2500.
        for (int key : new int[] {R.id.btnNum2Id, R.id.btnNum5Id, R.id.btnNum0Id, R.id.btnNum0Id, R.id.btnenterId}) {
            edit.findViewById(key).performClick();
        }
        edit.findViewById(R.id.submitAndClose).performClick();
        // Submit & Close on an edit starts a fresh display rather than resuming the old one.
        ListView list = AppDriver.followDrawn(edit, DisplayDataCheckOption.class).findViewById(R.id.listView1);
        assertTrue(text(list, 0).contains("Rate : 2500"));
        AppDriver.settle(300);
        assertTrue(EntryScreens.receipt(), EntryScreens.receipt().contains("RCPT NO.: 1 (")); // the edited record's, not the next number
        Cursor row = rows("Receipt = '1'");
        // The edit updates in place: still one row with receipt 1, and column 4 now holds 2500.
        assertEquals(1, row.getCount());
        assertEquals("2500", row.getString(4));
        assertNull(row.getString(23));
    }

    @Test
    public void deleteTellsBackendAndRemovesRowAndXmlEntry() throws Exception {
        auctions("10", "2450", "5", "2300");
        Cursor first = rows("Receipt = '1'");
        String guid = first.getString(13);
        // The export file is on external storage, which AppDriver.start marks as mounted.
        File xml = new File(Environment.getExternalStorageDirectory(), "MM/marketmanager.xml");
        assertTrue(read(xml).contains("<rate>2450</rate>"));
        DisplayDataCheckOption display = choose(checkToday(), 0, AlertDialog.BUTTON_NEGATIVE);
        // This second press confirms the deletion.
        press(AlertDialog.BUTTON_POSITIVE);
        AppDriver.drain();
        assertEquals("deleted", AppDriver.backend().record(guid).getString("State"));
        assertEquals(0, rows("Guid = '" + guid + "'").getCount());
        // The backend marks the guid deleted, and both the local row and its XML entry are gone,
        // leaving only the 2300 row in the list.
        assertTrue(!read(xml).contains("<rate>2450</rate>"));
        ListView list = display.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(text(list, 0).contains("Rate : 2300"));
    }

    private static String read(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** Saves PurchaseWithGrade in convert mode (Submit & Close, confirm) and returns to {@code from}. */
    private static void convert(android.app.Activity from) throws Exception {
        // The purchase screen is opened from the display or the records screen. The positive press
        // confirms the save, and finishInto hands the result back to the screen that opened it.
        PurchaseWithGrade purchase = AppDriver.follow(from, PurchaseWithGrade.class);
        purchase.findViewById(R.id.submitAndClose).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        AppDriver.finishInto(purchase, from);
    }

    @Test
    public void convertFromDisplayDataInsertsPurchaseAndTellsBackend() throws Exception {
        auctions("10", "2450");
        String guid = rows("Receipt = '1'").getString(13);
        convert(choose(checkToday(), 0, AlertDialog.BUTTON_NEUTRAL));
        assertEquals("true", AppDriver.backend().record(guid).getString("IsConverted"));
        // Column 15 of the auction row reads "yes" once it has been converted.
        assertEquals("yes", rows("Guid = '" + guid + "'").getString(15));
        Cursor purchase = rows("TransactionType = 'Purchase w Grade'");
        assertEquals(1, purchase.getCount());
        assertEquals("10|2450|0|10", purchase.getString(3) + "|" + purchase.getString(4) + "|" + purchase.getString(5)
                + "|" + purchase.getString(6));
        // The purchase receipt carries the auction's 10 bags at 2450, so its total is 24,500,
        // printed without the approximate sign the auction receipt uses.
        assertTrue(EntryScreens.receipt(), EntryScreens.receipt().contains("TOTAL AMOUNT: \u20B924,500/-"));
    }

    @Test
    public void convertFromRecordsScreenTellsBackend() throws Exception {
        auctions("10", "2450");
        String guid = rows("Receipt = '1'").getString(13);
        main.findViewById(R.id.btnAuctionRecord).performClick();
        MMRecordsActivity records = AppDriver.followDrawn(main, MMRecordsActivity.class);
        android.widget.TableLayout table = records.findViewById(R.id.tableAvgRate);
        // Rows are scanned from index 1 and every cell whose tag is an Integer replaces the last,
        // so the last tagged cell in table order wins. With none, link stays null and the click
        // throws.
        View link = null; // the goods link of the newest record (the stand-in keeps earlier runs' records)
        for (int r = 1; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                link = row.getChildAt(i).getTag() instanceof Integer ? row.getChildAt(i) : link;
            }
        }
        link.performClick();
        // This press confirms the prompt the link opens before the purchase screen starts.
        press(AlertDialog.BUTTON_POSITIVE);
        convert(records);
        assertEquals("true", AppDriver.backend().record(guid).getString("IsConverted"));
        Cursor purchase = rows("TransactionType = 'Purchase w Grade'");
        assertEquals(1, purchase.getCount());
        assertEquals("10|0|10", purchase.getString(3) + "|" + purchase.getString(5) + "|" + purchase.getString(6));
        assertTrue(EntryScreens.receipt(), EntryScreens.receipt().contains("TOTAL AMOUNT: \u20B924,500/-"));
    }

    @Test
    public void deleteWhileBackendUnreachableKeepsIdForLater() throws Exception {
        auctions("10", "2450");
        String guid = rows("Receipt = '1'").getString(13);
        DisplayDataCheckOption display = choose(checkToday(), 0, AlertDialog.BUTTON_NEGATIVE);
        // The backend is stopped before the confirming press. The restart sits in finally so later
        // tests find it running, with an empty store, even if the press throws.
        AppDriver.backend().stop();
        try {
            press(AlertDialog.BUTTON_POSITIVE);
        } finally {
            AppDriver.restartBackend();
        }
        assertEquals(0, rows("Guid = '" + guid + "'").getCount());
        // The local row is still removed, and the guid is kept in the list of deleted ids for a
        // later send.
        assertEquals(java.util.Collections.singletonList(guid), MarketManagerUtils.getDeletedRecordIds(display));
        assertTrue(ShadowToast.showedToast("Record deleted"));
    }

    /** Rows dated yesterday, inserted as the entry screens write them (the day has passed since). */
    private static void yesterday(String type, String... brokerBags) {
        // Values come in broker/bags pairs; receipts are numbered by pair index (i/2+1), so i=2
        // gives receipt 2. Each row gets the previous date and a fresh guid. A null broker is
        // stored as a null column.
        for (int i = 0; i < brokerBags.length; i += 2) {
            android.content.ContentValues row = new android.content.ContentValues();
            for (String[] kv : new String[][] {{"Firm", "Shree Traders"}, {"Goods", "Cotton - 100 kg/bag"},
                {"TransactionType", type}, {"BrokerName", brokerBags[i]}, {"BagQuantity", brokerBags[i + 1]},
                {"Receipt", "" + (i / 2 + 1)}, {"Date", MarketManagerUtils.getPreviousDate()},
                {"Guid", MarketManagerUtils.getGUID()}}) {
                row.put(kv[0], kv[1]);
            }
            MarketManagerUtils.getDB(RuntimeEnvironment.getApplication()).insert("MM_TABLE", null, row);
        }
    }

    /** The bags of each row the display lists, in order. */
    private static String bags(DisplayDataCheckOption display) {
        // With (?s) the dot spans line breaks, and the greedy lead means the last "Bags : n" in a
        // row wins; for example "Bags : 5(Q : 5)" gives 5. A row without that text is kept whole.
        return AppDriver.rows((ListView) display.findViewById(R.id.listView1)).stream()
                .map(r -> r.replaceAll("(?s).*Bags : (\\d+).*", "$1")).collect(java.util.stream.Collectors.joining(","));
    }

    /** A screen's check menu: a choice, a broker row for "Broker Transaction", then the day. */
    private DisplayDataCheckOption check(android.app.Activity from, int choice, int brokerRow, int day)
            throws Exception {
        shadowOf(from).clickMenuItem(R.id.check);
        EntryScreens.choose(choice);
        // A negative broker row or day skips that step. The broker row is tapped on main's list
        // even when from is another screen.
        if (brokerRow >= 0) {
            AppDriver.tapRow(main.findViewById(R.id.brokerNameListView), brokerRow);
        }
        if (day >= 0) {
            EntryScreens.choose(day);
        }
        return AppDriver.followDrawn(from, DisplayDataCheckOption.class);
    }

    @Test
    public void listsBrokerLastAllAndYesterdaysTransactions() throws Exception {
        auctions("10", "2450", "5", "2300");
        AppDriver.enterAuction(main, 0, "3", "2600", 1); // Ganesh
        yesterday("Auction w Grade", "Ramesh", "7", "Ganesh", "9");
        // By the expected bags, choice 0 then day 1 gives yesterday's two rows, choice 2 only the
        // last entry of 3 bags, and choice 3 every row of both days in order.
        assertEquals("7,9", bags(check(main, 0, -1, 1)));
        assertEquals("3", bags(check(main, 2, -1, -1)));
        assertEquals("10,5,3,7,9", bags(check(main, 3, -1, -1)));
        DisplayDataCheckOption display = check(main, 1, 2, 1); // Ramesh, yesterday's
        assertEquals("7", bags(display));
        // Picking a broker transaction finishes the main screen, so a back press starts a new one
        // and main is reassigned.
        assertTrue(main.isFinishing());
        display.onBackPressed();
        main = AppDriver.follow(display, MarketManagerActivity.class);
        display = check(main, 1, 0, 0); // Ganesh, today's
        assertEquals("3", bags(display));
        display.onBackPressed();
        main = AppDriver.follow(display, MarketManagerActivity.class);
        String[] modes = main.getResources().getStringArray(R.array.purchaseSettingStringArray);
        for (int mode : new int[] {EntryScreens.PURCHASE_W_GRADE, EntryScreens.PURCHASE_WO_GRADE, EntryScreens.AUCTION_WO_GRADE}) {
            // Prefixing the mode index with "2" gives each mode a bag count of its own, so a row
            // listed under the wrong mode would show.
            yesterday(modes[mode], "Suresh", "2" + mode);
            shadowOf(main).clickMenuItem(R.id.purchasesetting);
            EntryScreens.choose(mode);
            assertEquals("2" + mode, bags(check(main, 0, -1, 1))); // each mode lists its own rows
        }
    }

    /** Back from the display, the main screen opens the without-broker screen of the mode again. */
    private static WithoutBrokerWithGrade back(DisplayDataCheckOption display) {
        // The back press starts the main screen, and that screen at once starts the mode's
        // without-broker screen; both are followed.
        display.onBackPressed();
        return AppDriver.follow(AppDriver.follow(display, MarketManagerActivity.class), WithoutBrokerWithGrade.class);
    }

    @Test
    public void withoutBrokerScreenListsFirmLastAndAllTransactions() throws Exception {
        main = EntryScreens.mainScreen(EntryScreens.WO_BROKER_W_GRADE);
        for (String bags : new String[] {"10", "12"}) {
            WithoutBrokerWithGrade entry = AppDriver.follow(main, WithoutBrokerWithGrade.class);
            EntryScreens.pickFarmer(entry, 0);
            EntryScreens.type(entry, bags, "2450");
            entry.findViewById(R.id.submitbtn).performClick();
            AppDriver.settle(300);
            // Resuming main makes it open the entry screen again, ready for the next round.
            AppDriver.resume(main); // the main screen opens the mode's screen again
        }
        WithoutBrokerWithGrade screen = AppDriver.follow(main, WithoutBrokerWithGrade.class);
        // A null broker, as the without-broker screen stores it.
        yesterday("Auction w/o Broker w Grade", null, "7");
        screen.findViewById(R.id.btnCheck).performClick(); // today's firm transactions
        assertEquals("10,12", bags(AppDriver.followDrawn(screen, DisplayDataCheckOption.class)));
        // Opening the display finishes the without-broker screen, so back() builds fresh screens
        // each time.
        assertTrue(screen.isFinishing());
        DisplayDataCheckOption display = check(screen, 0, -1, 1);
        assertEquals("7", bags(display));
        // Choice 1 lists only the last entry (12 bags), and choice 2 lists both days (10, 12, 7).
        display = check(back(display), 1, -1, -1);
        assertEquals("12", bags(display));
        assertEquals("10,12,7", bags(check(back(display), 2, -1, -1)));
    }

    @Test
    public void deleteMultiWeightRowMarksEveryWeightDeleted() throws Exception {
        main = EntryScreens.mainScreen(EntryScreens.PURCHASE_W_GRADE);
        // The toggle switches the main list to farmers, which the purchase screen is opened from.
        main.findViewById(R.id.togglebutton).performClick();
        PurchaseWithGrade purchase = EntryScreens.open(main, R.id.farmerNameListView, 1, PurchaseWithGrade.class);
        EntryScreens.pickFarmer(purchase, 2);
        EntryScreens.type(purchase, "2450", "45");
        purchase.findViewById(R.id.addRecord).performClick();
        EntryScreens.type(purchase, "30");
        // Two addRecord presses put two weights under receipt 1.
        purchase.findViewById(R.id.addRecord).performClick();
        purchase.findViewById(R.id.submitbtn).performClick();
        AppDriver.settle(300);
        AppDriver.finishInto(purchase, main); // the main screen resumes and exports one record per weight
        main.findViewById(R.id.togglebutton).performClick(); // the broker list again, for later runs
        // Column 28 holds comma-separated ids, one per weight, and the backend tracks each id
        // separately.
        String[] weights = rows("Receipt = '1'").getString(28).split(",");
        assertEquals(2, weights.length);
        choose(checkToday(), 0, AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        for (String id : weights) {
            assertEquals("deleted", AppDriver.backend().record(id).getString("State"));
        }
        // The condition 1 = 1 counts every row: deleting the multi-weight receipt leaves the table
        // empty.
        assertEquals(0, rows("1 = 1").getCount());
    }
}
