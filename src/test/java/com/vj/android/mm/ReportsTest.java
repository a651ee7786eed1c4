/*
 * Exercises the report screens on rows inserted straight into MM_TABLE with
 * SyncOnResumeTest.record. They are the average-rate report and its grade-wise drill-down, the
 * records list with search, pull to refresh and convert to purchase, the history of changed and
 * deleted rows, and the web portal's automatic sign-in. Most assertions read a table back through
 * rows(), count() and cell(). Each record uses a goods that no other test uses, so that substring
 * checks match only that test's rows. Every test calls AppDriver.resume after recording and drains
 * before reading a table.
 */
package com.vj.android.mm;

import static com.vj.android.mm.SyncOnResumeTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Average-rate and grade-wise reports, records, history, web portal. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {

    /**
     * The table's rows, one line each, visible cells after the "#" column joined by "|". The
     * stand-in serves every test of the run, so each test gives its records a goods of its own.
     */
    private static String rows(Activity a, int tableId) {
        // Column 0 is the "#" column and is skipped, so each line starts at column 1. Hidden cells
        // are left out, which keeps the column sets of different screens comparable. Every row,
        // header included, ends with a newline.
        StringBuilder sb = new StringBuilder();
        ViewGroup table = a.findViewById(tableId);
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 1; j < row.getChildCount(); j++) {
                if (row.getChildAt(j).getVisibility() == View.VISIBLE) {
                    sb.append(j == 1 ? "" : "|").append(((TextView) row.getChildAt(j)).getText());
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private static int count(Activity a, int tableId) {
        // Subtracts the header row, so an empty report counts 0.
        return ((ViewGroup) a.findViewById(tableId)).getChildCount() - 1;
    }

    private static View cell(Activity a, int tableId, int row, int column) {
        // Rows and columns are the table's raw child indexes: row 0 is the header and column 0 is
        // the "#" cell.
        return ((TableRow) ((ViewGroup) a.findViewById(tableId)).getChildAt(row)).getChildAt(column);
    }

    /** Opens the date picker of the button, picks the day daysBack before today, presses OK. */
    private static void pick(Activity a, int buttonId, int daysBack) {
        a.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A daysBack of 0 picks today and 2 picks the day before yesterday; the calendar handles
        // month and year rollover.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysBack);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date listener update the button before the caller reads
        // or submits it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(Activity a, int fieldId, String text, int buttonId) {
        ((EditText) a.findViewById(fieldId)).setText(text);
        a.findViewById(buttonId).performClick();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // setSelection only posts the selection listener, so the looper is idled to run the
        // filter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void avgRateReportOpensGradewiseReport() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        // Sesame at 60 kg/bag: 10 bags is 6.0 quintals at 2000 and 30 bags is 18.0 quintals at
        // 2400.
        record(main, "Auction w Grade", "Sesame - 60 kg/bag", "Ramesh", 10, 2000);
        record(main, "Auction w Grade", "Sesame - 60 kg/bag", "Suresh", 30, 2400);
        record(main, "Purchase w Grade", "Jowar - 50 kg/bag", "Suresh", 4, 2500);
        AppDriver.resume(main);

        main.findViewById(R.id.btnAvgRate).performClick();
        AvgRateActivity avg = AppDriver.follow(main, AvgRateActivity.class);
        AppDriver.drain();
        String auction = rows(avg, R.id.tableAvgRate);
        // The average is weighted by quintals: (6 × 2000 + 18 × 2400) / 24 = 2300, over 24.0
        // quintals and 40 bags.
        assertTrue(auction, auction.contains("\nSesame|2300.00|24.0|40\n"));
        // Purchase rows are reported in their own table: 4 bags × 50 kg is 2.0 quintals.
        assertTrue(rows(avg, R.id.tablePurchaseAvgRate).contains("\nJowar|2500.00|2.0|4\n"));

        // The split index equals the table row index, because rows() emits one line per child row,
        // header included.
        int row = Arrays.asList(auction.split("\n")).indexOf("Sesame|2300.00|24.0|40");
        cell(avg, R.id.tableAvgRate, row, 1).performClick();
        GoodsGradewiseActivity grades = AppDriver.follow(avg, GoodsGradewiseActivity.class);
        AppDriver.drain();
        assertEquals("Auction Average Rate Gradewise Report for",
                ((TextView) grades.findViewById(R.id.lblHeading)).getText().toString());
        assertEquals("Grade|Avg.Rate|Quintal|Bags|User\n1|2300.00|24.0|40|Ramesh Patil\n",
                rows(grades, R.id.tableAvgRate));
        // The drill-down lists each broker's quintals and rate behind the grade's weighted
        // average.
        assertEquals("Broker|Quintal|Rate|Grade|User\nRamesh|6.0|2000|1|Ramesh Patil\n"
                + "Suresh|18.0|2400|1|Ramesh Patil\n", rows(grades, R.id.tablePurchaseAvgRate));

        search(grades, R.id.editSearch, "suresh", R.id.btnShow);
        assertEquals(1, count(grades, R.id.tablePurchaseAvgRate));
        grades.findViewById(R.id.btnShowAll).performClick();
        // Show All undoes the broker search and brings back both rows.
        assertEquals(2, count(grades, R.id.tablePurchaseAvgRate));

        select(grades.findViewById(R.id.spinnerFirms), MarketManagerUtils.Firms.indexOf("Patel Agro"));
        AppDriver.drain();
        // Selecting a firm other than the recording one empties the grade table, so the report
        // follows the firm spinner.
        assertEquals(0, count(grades, R.id.tableAvgRate));
    }

    @Test
    public void avgRateReportTakesThePickedRangeAndRefusesAReversedOne() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        record(main, "Auction w Grade", "Bajra - 50 kg/bag", "Ramesh", 10, 2000);
        AppDriver.resume(main);
        main.findViewById(R.id.btnAvgRate).performClick();
        AvgRateActivity avg = AppDriver.follow(main, AvgRateActivity.class);
        AppDriver.drain();

        // A range from two days back to yesterday leaves out today's row.
        pick(avg, R.id.btnFromDate, 2);
        pick(avg, R.id.btnToDate, 1);
        avg.findViewById(R.id.button1).performClick();
        AppDriver.drain();
        assertFalse(rows(avg, R.id.tableAvgRate).contains("\nBajra|"));
        pick(avg, R.id.btnToDate, 0);
        avg.findViewById(R.id.button1).performClick();
        AppDriver.drain();
        assertTrue(rows(avg, R.id.tableAvgRate).contains("\nBajra|"));

        pick(avg, R.id.btnToDate, 3);
        avg.findViewById(R.id.button1).performClick();
        AppDriver.drain();
        // A To date earlier than the From date is refused with this toast.
        assertEquals("To date must be greater than from date.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsSearchRefreshAndConvert() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        String ramesh = record(main, "Auction w Grade", "Maize - 50 kg/bag", "Ramesh", 10, 2000);
        record(main, "Auction w Grade", "Maize - 50 kg/bag", "Suresh", 6, 2200);
        record(main, "Purchase w Grade", "Maize - 50 kg/bag", "Suresh", 4, 2500);
        AppDriver.resume(main);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.MMRecords));
        MMRecordsActivity records = AppDriver.follow(main, MMRecordsActivity.class);
        AppDriver.drain();
        // The total is taken before searching so that Show All and refresh can be checked against
        // it.
        int all = count(records, R.id.tableAvgRate);
        search(records, R.id.editSearch, "maize", R.id.btnShow);
        // The maize search lists the two auction rows but not the purchase row recorded with them.
        assertEquals("Firm|Broker|Goods|Bags|Rate|Grade\n"
                + "Shree Traders|Ramesh|Maize - 50 kg/bag|10|2000|1\n"
                + "Shree Traders|Suresh|Maize - 50 kg/bag|6|2200|1\n", rows(records, R.id.tableAvgRate));
        records.findViewById(R.id.btnShowAll).performClick();
        assertEquals(all, count(records, R.id.tableAvgRate));

        // pull to refresh clears the search and brings in a record made meanwhile
        record(main, "Auction w Grade", "Maize - 50 kg/bag", "Ganesh", 2, 2100);
        AppDriver.resume(main);
        search(records, R.id.editSearch, "maize", R.id.btnShow);
        pullDown(records.findViewById(R.id.swipeRefresh));
        AppDriver.drain();
        assertEquals("", ((EditText) records.findViewById(R.id.editSearch)).getText().toString());
        // Refresh both clears the search box and adds the row recorded after the screen opened, so
        // the count rises by one.
        assertEquals(all + 1, count(records, R.id.tableAvgRate));

        search(records, R.id.editSearch, "maize", R.id.btnShow);
        // Row 1 is the first match, the earlier of the two auction rows, and column 3 is its goods
        // cell.
        cell(records, R.id.tableAvgRate, 1, 3).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Broker: Ramesh"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PurchaseWithGrade convert = AppDriver.follow(records, PurchaseWithGrade.class);
        assertTrue(convert.getIntent().getBooleanExtra("converToPurchase", false));
        // Accepting the dialog opens the grade-wise purchase screen in convert mode, carrying the
        // Guid of the row to convert.
        assertEquals(ramesh, convert.getIntent().getStringExtra("fromMMGuid"));
    }

    /**
     * Pull to refresh. Robolectric runs the spinner's settle animation without the view callback
     * at whose end SwipeRefreshLayout calls its listener, so the listener is called as it would.
     */
    private static void pullDown(SwipeRefreshLayout view) throws Exception {
        // The listener is read by reflection because the class keeps it private; setRefreshing
        // comes first so the listener sees the spinner on, as after a real pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        view.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    @Test
    public void historyMarksChangedAndDeletedRecords() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        String changed = record(main, "Auction w Grade", "Barley - 50 kg/bag", "Ramesh", 10, 2000);
        String deleted = record(main, "Auction w Grade", "Barley - 50 kg/bag", "Suresh", 6, 2200);
        record(main, "Auction w Grade", "Barley - 50 kg/bag", "Ganesh", 3, 2300);
        AppDriver.resume(main);
        // Clearing Synced marks the row as changed since its export, and the new rate 2100 is what
        // history shows for it.
        MarketManagerUtils.getDB(main).execSQL("update MM_TABLE set Rate = 2100, Synced = NULL where Guid = ?",
                new Object[] {changed});
        MarketManagerUtils.saveDeletedRecordIds(main, deleted);
        AppDriver.resume(main);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.HistoryRecords));
        HistoryRecordsActivity history = AppDriver.follow(main, HistoryRecordsActivity.class);
        AppDriver.drain();
        // Barley at 50 kg/bag: 10 bags is 5.0 quintals and 6 bags is 3.0. The unchanged third row
        // is not expected in history.
        String ramesh = "Ramesh|Barley - 50 kg/bag|5.0|10|2100|1\n";
        String suresh = "Suresh|Barley - 50 kg/bag|3.0|6|2200|1\n";
        search(history, R.id.editSearch, "barley", R.id.btnShow);
        assertEquals("Firm|Broker|Goods|Q|Bags|Rate|G\nShree Traders|" + ramesh + "Shree Traders|" + suresh,
                rows(history, R.id.tableAvgRate));
        // Column 6 is the rate cell; the changed row is marked red and the deleted row cyan.
        assertEquals(Color.RED, color(cell(history, R.id.tableAvgRate, 1, 6)));
        assertEquals(Color.CYAN, color(cell(history, R.id.tableAvgRate, 2, 6)));

        Spinner filter = history.findViewById(R.id.spinnerAuction);
        // Filter position 1 keeps only changed rows, and position 2 below keeps only deleted ones.
        select(filter, 1);
        assertTrue(rows(history, R.id.tableAvgRate).contains(ramesh));
        assertFalse(rows(history, R.id.tableAvgRate).contains(suresh));
        select(filter, 2);
        assertTrue(rows(history, R.id.tableAvgRate).contains(suresh));
        assertFalse(rows(history, R.id.tableAvgRate).contains(ramesh));
    }

    private static int color(View cell) {
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    @Test
    public void webPortalSignsInOnItsFirstPage() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.webView));
        AvgRate portal = AppDriver.follow(main, AvgRate.class);
        WebView web = portal.findViewById(R.id.webView);
        // The portal screen loads the portal address in its WebView.
        assertEquals("https://portal.example", shadowOf(web).getLastLoadedUrl());

        // the WebView reports the portal's first page as loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.example/");
        // Finishing the first page makes the screen load a javascript: URL as the WebView's latest
        // load.
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:"));
        // The script fills the first two inputs with the signed-in user's mobile and password,
        // then clicks the login button.
        assertTrue(script, script.contains("ins[0].value=\"9000000001\";ins[1].value=\"pass1\";"));
        assertTrue(script, script.contains("getElementById('btnLogin').click()"));
    }
}
