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
import android.widget.ListView;
import java.io.File;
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

    /** Presses a button of the dialog on top; the dialog handles the press on the main thread. */
    private static void press(int button) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppDriver.drain();
    }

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
        assertEquals("true", rows("Receipt = '1'").getString(23));
        DisplayDataCheckOption display = choose(checkToday(), 0, AlertDialog.BUTTON_POSITIVE);
        AuctionWithGrade edit = AppDriver.follow(display, AuctionWithGrade.class);
        edit.findViewById(R.id.editBagRate).performClick();
        for (int key : new int[] {R.id.btnNum2Id, R.id.btnNum5Id, R.id.btnNum0Id, R.id.btnNum0Id, R.id.btnenterId}) {
            edit.findViewById(key).performClick();
        }
        edit.findViewById(R.id.submitAndClose).performClick();
        ListView list = AppDriver.followDrawn(edit, DisplayDataCheckOption.class).findViewById(R.id.listView1);
        assertTrue(text(list, 0).contains("Rate : 2500"));
        Cursor row = rows("Receipt = '1'");
        assertEquals(1, row.getCount());
        assertEquals("2500", row.getString(4));
        assertNull(row.getString(23));
    }

    @Test
    public void deleteTellsBackendAndRemovesRowAndXmlEntry() throws Exception {
        auctions("10", "2450", "5", "2300");
        Cursor first = rows("Receipt = '1'");
        String guid = first.getString(13);
        File xml = new File(Environment.getExternalStorageDirectory(), "MM/marketmanager.xml");
        assertTrue(read(xml).contains("<rate>2450</rate>"));
        DisplayDataCheckOption display = choose(checkToday(), 0, AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        AppDriver.drain();
        assertEquals("deleted", AppDriver.backend().record(guid).getString("State"));
        assertEquals(0, rows("Guid = '" + guid + "'").getCount());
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
        assertEquals("yes", rows("Guid = '" + guid + "'").getString(15));
        Cursor purchase = rows("TransactionType = 'Purchase w Grade'");
        assertEquals(1, purchase.getCount());
        assertEquals("2450", purchase.getString(4));
    }

    @Test
    public void convertFromRecordsScreenTellsBackend() throws Exception {
        auctions("10", "2450");
        String guid = rows("Receipt = '1'").getString(13);
        main.findViewById(R.id.btnAuctionRecord).performClick();
        MMRecordsActivity records = AppDriver.followDrawn(main, MMRecordsActivity.class);
        android.widget.TableLayout table = records.findViewById(R.id.tableAvgRate);
        View link = null; // the goods link of the newest record (the stand-in keeps earlier runs' records)
        for (int r = 1; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                link = row.getChildAt(i).getTag() instanceof Integer ? row.getChildAt(i) : link;
            }
        }
        link.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        convert(records);
        assertEquals("true", AppDriver.backend().record(guid).getString("IsConverted"));
        assertEquals(1, rows("TransactionType = 'Purchase w Grade'").getCount());
    }

    @Test
    public void deleteWhileBackendUnreachableKeepsIdForLater() throws Exception {
        auctions("10", "2450");
        String guid = rows("Receipt = '1'").getString(13);
        DisplayDataCheckOption display = choose(checkToday(), 0, AlertDialog.BUTTON_NEGATIVE);
        AppDriver.backend().stop();
        try {
            press(AlertDialog.BUTTON_POSITIVE);
        } finally {
            AppDriver.restartBackend();
        }
        assertEquals(0, rows("Guid = '" + guid + "'").getCount());
        assertEquals(java.util.Collections.singletonList(guid), MarketManagerUtils.getDeletedRecordIds(display));
        assertTrue(ShadowToast.showedToast("Record deleted"));
    }
}

