/*
 * Checks the file exchange in the MM folder of external storage. On resume the main screen writes
 * today's entries to marketmanager.xml. A success.txt moved in removes that file along with
 * itself, and a config file moved in asks to log out and replaces config.xml on the next start.
 * File events are delivered by calling the activity's private FileObserver on a separate thread
 * and then draining, so work posted back to the main thread runs before the asserts. Entries go
 * straight into MM_TABLE through entry, not through the entry screens.
 */
package com.vj.android.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.FileObserver;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** marketmanager.xml for the PC side and the MM/ file observer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcFilesTest {
    /**
     * The MM folder that the app reads and writes.
     */
    private final File mm = new File(Environment.getExternalStorageDirectory(), "MM");

    @Test
    public void resumeWritesTodaysEntriesAndAMovedInSuccessRemovesThem() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        SQLiteDatabase db = MarketManagerUtils.getDB(main);
        // Two entries for today and one for the previous APMC date, which must be left out of the
        // file.
        entry(db, "Ramesh", "1", MarketManagerUtils.getAPMCCurrentDate());
        entry(db, "Suresh", "2", MarketManagerUtils.getAPMCCurrentDate());
        entry(db, "Ganesh", "3", MarketManagerUtils.getPreviousDate());
        db.close();
        AppDriver.resume(main);
        // the title counts today's receipts of the selected mode, firm and goods
        assertEquals("APMC - Rajkot APMC (R:2)", ((TextView) main.findViewById(R.id.apmcSelect)).getText().toString());
        File xml = new File(mm, "marketmanager.xml");
        // Whitespace is stripped so the checks do not depend on how the XML is indented.
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).replaceAll("\\s", "");
        // The stored doubles 10.0 and 1200.0 are written without decimals.
        assertTrue(text, text.contains("<broker>Ramesh</broker><bags>10</bags><rate>1200</rate>"));
        assertTrue(text, text.contains("<type>PurchasewGrade</type><grade>1</grade>"));
        assertTrue(text, text.contains("<broker>Suresh</broker>") && text.contains("<grade>2</grade>"));
        // The previous day's entry for Ganesh is not in the file.
        assertFalse(text, text.contains("Ganesh"));

        // An empty success.txt, once moved in, deletes both itself and marketmanager.xml.
        Files.write(new File(mm, "success.txt").toPath(), new byte[0]);
        moved(main, "success.txt");
        assertFalse(xml.exists());
        assertFalse(new File(mm, "success.txt").exists());
    }

    @Test
    public void aFirstEntryWithoutBrokerKeepsTheFileWhole() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        SQLiteDatabase db = MarketManagerUtils.getDB(main);
        // A null broker in the first row must not stop the later broker row from being written.
        entry(db, null, "1", MarketManagerUtils.getAPMCCurrentDate()); // as the without-broker screens store it
        entry(db, "Ramesh", "1", MarketManagerUtils.getAPMCCurrentDate());
        db.close();
        AppDriver.resume(main);
        String text = new String(Files.readAllBytes(new File(mm, "marketmanager.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<broker>Ramesh</broker>"));
    }

    @Test
    public void aMovedInConfigAsksToLogOutAndIsReadOnTheNextStart() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        String config = new String(Files.readAllBytes(new File(mm, "config.xml").toPath()), StandardCharsets.UTF_8);
        // A copy of config.xml with another APMC name serves as the new configuration moved into
        // the folder.
        Files.write(new File(mm, "myConfig.xml").toPath(), config.replace("Rajkot APMC", "Gondal APMC").getBytes(StandardCharsets.UTF_8));
        moved(main, "myConfig.xml");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(org.robolectric.Shadows.shadowOf(alert).getMessage().toString().startsWith("Your device is updated with new configuration"));
        // Accepting the alert logs out, so the screen finishes and the login preference is
        // cleared.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(0);
        assertTrue(main.isFinishing());
        assertFalse(MarketManagerUtils.getLoginPreference(main));

        // The next sign-in imports myConfig.xml into config.xml and deletes it, so the title shows
        // Gondal.
        MarketManagerActivity again = AppDriver.startSignedIn();
        assertEquals("APMC - Gondal APMC (R:0)", ((TextView) again.findViewById(R.id.apmcSelect)).getText().toString());
        assertFalse(new File(mm, "myConfig.xml").exists());
        assertTrue(new String(Files.readAllBytes(new File(mm, "config.xml").toPath()), StandardCharsets.UTF_8).contains("Gondal APMC"));
    }

    @Test
    public void otherEventsAndASuccessWithoutXmlChangeNothing() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        // Both files exist, but CREATE is not an event the observer acts on, so no new dialog
        // appears.
        Files.write(new File(mm, "myConfig.xml").toPath(), new byte[0]);
        Files.write(new File(mm, "success.txt").toPath(), new byte[0]);
        Object before = ShadowDialog.getLatestDialog();
        deliver(main, FileObserver.CREATE, "myConfig.xml");
        assertSame(before, ShadowDialog.getLatestDialog());
        moved(main, "success.txt"); // no marketmanager.xml: nothing to remove
        // success.txt stays in place when there is no marketmanager.xml.
        assertTrue(new File(mm, "success.txt").exists());
    }

    /** The host's part: the MM/ observer learns of a file moved in, on the observer's own thread. */
    static void moved(MarketManagerActivity main, String name) throws Exception {
        deliver(main, FileObserver.MOVED_TO, name);
    }

    /**
     * Runs onEvent on its own thread, the way a FileObserver does, and waits for that thread. It
     * then drains so that any work posted to the main thread has run.
     */
    static void deliver(MarketManagerActivity main, int event, String name) throws Exception {
        // Reads the private mFileObserver field by reflection.
        FileObserver observer = ReflectionHelpers.getField(main, "mFileObserver");
        Thread thread = new Thread(() -> observer.onEvent(event, name));
        thread.start();
        thread.join();
        AppDriver.drain();
    }

    /**
     * Inserts one Shree Traders, Cotton, Purchase w Grade row of 10 bags at 1200, with receipt 1.
     * Guid joins broker and date, so a null broker gives "null" followed by the date.
     */
    static void entry(SQLiteDatabase db, String broker, String grade, String date) {
        ContentValues v = new ContentValues();
        v.put("Firm", "Shree Traders");
        v.put("BrokerName", broker);
        v.put("Date", date);
        v.put("BagQuantity", 10.0);
        v.put("Rate", 1200.0);
        v.put("Weight", 1000.0);
        v.put("Total", 10.0);
        v.put("Grade", grade);
        v.put("TransactionType", "Purchase w Grade");
        v.put("Receipt", "1");
        v.put("Goods", "Cotton - 100 kg/bag");
        v.put("Time", "10:00:00 am");
        v.put("Guid", broker + date);
        db.insert("MM_TABLE", null, v);
    }
}
