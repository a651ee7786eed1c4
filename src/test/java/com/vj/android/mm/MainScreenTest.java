/*
 * Checks the main screen after sign-in: the welcome dialog and first-run toast, the broker and
 * farmer lists and the toggle between them, text and voice search, the side letter index and its
 * touch jump, the toast shown when no speech recognizer exists, and the upgrade of an older
 * MM_TABLE to the current columns. Most tests start through signedIn, which resets two static
 * flags of MarketManagerUtils first, because static fields can keep values set by an earlier test.
 */
package com.vj.android.mm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * welcomeMsgShown set to false makes the welcome dialog appear again, and the toggle flag
     * starts on the broker list.
     */
    static MarketManagerActivity signedIn() throws Exception {
        // a new process: nothing shown yet, broker view
        MarketManagerUtils.welcomeMsgShown = false;
        MarketManagerUtils.isBrokerToggleChecked = true;
        return AppDriver.startSignedIn();
    }

    @Test
    public void mainScreenShowsListsSearchesAndWelcomes() throws Exception {
        MarketManagerActivity main = signedIn();
        // The first sign-in on a fresh database creates MM_TABLE and shows this toast.
        assertTrue(ShadowToast.showedToast("Table created successfully "));
        // R:0 because no receipts exist for today yet.
        assertEquals("APMC - Rajkot APMC (R:0)", ((TextView) main.findViewById(R.id.apmcSelect)).getText().toString());
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Current Firm & Goods", shadowOf(welcome).getTitle().toString());
        assertEquals("Firm: Shree Traders\n\nGoods: Cotton - 100 kg/bag", shadowOf(welcome).getMessage().toString().trim());
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView brokers = main.findViewById(R.id.brokerNameListView);
        ListView farmers = main.findViewById(R.id.farmerNameListView);
        // Rows are numbered from 1, followed by a dot and two spaces.
        assertEquals(asList("1.  Ganesh", "2.  Naresh", "3.  Ramesh", "4.  Suresh"), AppDriver.rows(brokers));

        // The toggle switches which list is shown, and the hidden list is GONE, not just
        // invisible.
        main.findViewById(R.id.togglebutton).performClick();
        assertEquals(View.GONE, brokers.getVisibility());
        assertEquals(View.VISIBLE, farmers.getVisibility());
        assertEquals(asList("1.  Dinesh", "2.  Mahesh"), AppDriver.rows(farmers));

        EditText search = main.findViewById(R.id.editSearch);
        // The search filters as the text changes and ignores case, so lower-case "ma" still keeps
        // Mahesh.
        search.setText("ma");
        assertEquals(asList("1.  Mahesh"), AppDriver.rows(farmers));
        // Show all clears the search text, and with it the filter, so both farmers come back.
        main.findViewById(R.id.btnShowAll).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(2, farmers.getAdapter().getCount());

        main.findViewById(R.id.btnVoiceSearch).performClick();
        // Voice search starts the recognizer for a result. The heard phrase is then fed back as
        // the recognizer would send it.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertFalse(asked.intent.hasExtra(RecognizerIntent.EXTRA_LANGUAGE)); // EN: the recognizer's own
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(asList("dinesh")));
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        // The heard text goes into the search box in upper case and filters the list like typed
        // text.
        assertEquals("DINESH", search.getText().toString());
        assertEquals(asList("1.  Dinesh"), AppDriver.rows(farmers));
        main.findViewById(R.id.togglebutton).performClick();
        assertEquals(View.VISIBLE, brokers.getVisibility());
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp") // a screen that shows one or two rows, so a jump shows
    public void sideIndexFollowsTheListAndJumpsToALetter() throws Exception {
        MarketManagerActivity main = signedIn();
        // Delivers window focus by hand before the side index is read.
        main.onWindowFocusChanged(true);
        LinearLayout side = main.findViewById(R.id.sideIndex);
        assertEquals(asList("G", "N", "R", "S"), letters(side));
        long now = SystemClock.uptimeMillis();
        // With four letters, 5/8 of the index height lies in the third quarter, which is the band
        // of R. The broker list is therefore expected to scroll to Ramesh at position 2.
        side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, side.getHeight() * 5 / 8, 0));
        // Lets the posted scroll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(2, ((ListView) main.findViewById(R.id.brokerNameListView)).getFirstVisiblePosition()); // Ramesh

        ((EditText) main.findViewById(R.id.editSearch)).setText("r");
        // Filtering by "r" drops Ganesh, and with it G, because the index follows the filtered
        // rows.
        assertEquals(asList("N", "R", "S"), letters(side));
    }

    @Test
    public void voiceSearchWithoutRecognizerSaysSo() throws Exception {
        MarketManagerActivity main = signedIn();
        // checkActivities(true) makes the package manager find no activity for the speech intent,
        // as on a device without a recognizer.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.btnVoiceSearch).performClick();
        assertEquals("Sorry! Your device doesn't support Speech to Text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tableOfAnOlderVersionGetsTheNewColumns() throws Exception {
        // Starts at the login screen without signing in, so the old-style table exists before the
        // app creates its own.
        Login_Activity login = AppDriver.start();
        SQLiteDatabase db = MarketManagerUtils.getDB(login);
        // Eighteen columns in the older layout; signing in must add the rest.
        db.execSQL("CREATE TABLE MM_TABLE(Firm TEXT,BrokerName TEXT,Date TEXT,BagQuantity DOUBLE,Rate DOUBLE,Weight DOUBLE,"
                + "Total DOUBLE,Grade TEXT,TransactionType TEXT,Receipt TEXT,Goods TEXT,Time TEXT, Farmers TEXT, Guid TEXT,"
                + " DynamicBrokerage TEXT, IsAuctionRecordConverted TEXT, Place TEXT, MobileNo TEXT)");
        db.close();
        AppDriver.signIn(login, AppDriver.OWNER_PHONE, AppDriver.OWNER_PASSWORD);
        db = MarketManagerUtils.getDB(login);
        try (Cursor c = db.rawQuery("SELECT * FROM MM_TABLE", null)) {
            // The upgrade brings the table to 29 columns, with modelMultipleEntriesId last at
            // index 28.
            assertEquals(29, c.getColumnCount());
            assertEquals("modelMultipleEntriesId", c.getColumnName(28));
        }
        db.close();
    }

    /**
     * Returns the text of each side index letter view, in order.
     */
    static java.util.List<String> letters(LinearLayout side) {
        java.util.List<String> letters = new ArrayList<>();
        for (int i = 0; i < side.getChildCount(); i++) {
            letters.add(((TextView) side.getChildAt(i)).getText().toString());
        }
        return letters;
    }
}
