/*
 * Covers what resuming the main screen does with the backend. It exports unsynced MM_TABLE rows
 * and marks them synced, sends pending deletions, and splits a multi-weight row into one exported
 * record per weight. It also signs in again and closes the screen when that is refused. A first
 * sign-in on a device imports the user's config and clears the table, and the menu can import it
 * again. record() is shared with ReportsTest to insert rows the way the entry screens do.
 */
package com.vj.android.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Import data, export on resume, session check on resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncOnResumeTest {

    /**
     * Inserts today's unsynced MM_TABLE row for Shree Traders as the entry screens do (a goods not
     * in the settings as a manually entered one); returns its Guid.
     */
    static String record(Activity a, String type, String goods, String broker, int bags, double rate) {
        // Takes the kg-per-bag figure out of the goods name: "Wheat - 50 kg/bag" gives 50.0. A
        // goods without that pattern is returned unchanged and fails parseDouble.
        double kgPerBag = Double.parseDouble(goods.replaceAll(".* - ([0-9.]+) kg/bag", "$1"));
        String guid = MarketManagerUtils.getGUID();
        ContentValues v = new ContentValues();
        v.put("Firm", "Shree Traders");
        // The firm, broker and goods ids are looked up in MarketManagerUtils' maps, which are
        // filled by the signed-in user's config.
        v.put("FirmId", MarketManagerUtils.mFirmNameIdListMap.get("Shree Traders"));
        v.put("BrokerName", broker);
        v.put("BrokerId", MarketManagerUtils.mFirmBrokerNameIdListMap.get("Shree Traders").get(broker));
        v.put("Goods", goods);
        v.put("GoodsId", MarketManagerUtils.mFirmGoodsNameIdListMap.get("Shree Traders").get(goods));
        v.put("Date", MarketManagerUtils.getAPMCCurrentDate());
        v.put("Time", MarketManagerUtils.getCurrentTime());
        v.put("BagQuantity", bags);
        v.put("Rate", rate);
        // Only auction rows carry the per-bag weight; other types store 0.
        v.put("Weight", type.startsWith("Auction") ? kgPerBag : 0);
        // Total is in quintals: 10 bags × 100 kg / 100 = 10.0.
        v.put("Total", bags * kgPerBag / 100);
        v.put("Grade", "1");
        v.put("TransactionType", type);
        v.put("Receipt", "1");
        v.put("Guid", guid);
        MarketManagerUtils.getDB(a).insert("MM_TABLE", null, v);
        return guid;
    }

    private static String synced(Activity a, String guid) {
        try (Cursor c = MarketManagerUtils.getDB(a).rawQuery("select Synced from MM_TABLE where Guid = ?",
                new String[] {guid})) {
            // A missing row gives "no row" rather than null, so callers can tell a deleted row
            // from an unsynced one.
            return c.moveToFirst() ? c.getString(0) : "no row";
        }
    }

    @Test
    public void resumeExportsUnsyncedRowsAndSendsPendingDeletions() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        String kept = record(main, "Auction w Grade", "Cotton - 100 kg/bag", "Ramesh", 10, 2000);
        String gone = record(main, "Purchase w Grade", "Wheat - 50 kg/bag", "Suresh", 4, 2500);

        AppDriver.resume(main);
        // The backend receives the transaction type as a code, in a field spelled
        // "TranscationType".
        assertEquals("AUCTION_WITHGRADE", AppDriver.backend().record(kept).getString("TranscationType"));
        // Amount is quintals times rate: 10 × 2000 = 20000.00.
        assertEquals("20000.00", AppDriver.backend().record(kept).getString("Amount"));
        assertEquals("true", synced(main, kept));
        assertEquals("true", synced(main, gone));

        // a deletion the backend did not take at the time waits in deletedIdsPref
        MarketManagerUtils.saveDeletedRecordIds(main, gone);
        AppDriver.resume(main);
        assertEquals("deleted", AppDriver.backend().record(gone).getString("State"));
        assertEquals("new", AppDriver.backend().record(kept).getString("State"));
        // A deletion the backend accepted is removed from the pending list.
        assertTrue(MarketManagerUtils.getDeletedRecordIds(main).isEmpty());
    }

    @Test
    public void multiWeightRowIsExportedAsOneRecordPerWeight() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        String guid = record(main, "Purchase w Grade", "Wheat - 50 kg/bag", "Suresh", 0, 2000);
        String first = MarketManagerUtils.getGUID();
        String second = MarketManagerUtils.getGUID();
        // The row holds two weights: rates 2000 and 2100, loose weights 250 and 300 kg, and grades
        // 1 and 2. Each weight's export record takes its Guid from modelMultipleEntriesId, in the
        // same order.
        MarketManagerUtils.getDB(main).execSQL("update MM_TABLE set RateList = '2000,2100', LooseWtList = '250,300',"
                + " GradeList = '1,2', modelMultipleEntriesId = ? where Guid = ?", new Object[] {first + "," + second, guid});

        AppDriver.resume(main);
        JSONObject weight = AppDriver.backend().record(second);
        // Each weight's record points back to the stored row's Guid.
        assertEquals(guid, weight.getString("MultiWtEntryRecordId"));
        assertEquals("2100 2 300", weight.getString("Rate") + " " + weight.getString("Grade") + " "
                + weight.getString("LooseWeight"));
        assertEquals(3.0, weight.getDouble("TotalQuintal"), 1e-9);
        // The second weight gives 300 kg = 3.0 quintals, and 3.0 × 2100 = 6300.
        assertEquals(6300.0, weight.getDouble("Amount"), 1e-9);
        assertEquals("2000", AppDriver.backend().record(first).getString("Rate"));
        assertEquals("true", synced(main, guid));
    }

    @Test
    public void resumeSignsInAgainAndClosesWhenRefused() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        AppDriver.resume(main);
        assertFalse(main.isFinishing());

        AppDriver.backend().setPassword(AppDriver.OWNER_PHONE, "changed");
        try {
            // The backend password is changed for the second resume only and restored in finally,
            // so later tests still sign in with it.
            AppDriver.resume(main);
        } finally {
            AppDriver.backend().setPassword(AppDriver.OWNER_PHONE, AppDriver.OWNER_PASSWORD);
        }
        assertEquals("Invalid mobile number or password.", ShadowToast.getTextOfLatestToast());
        // A refused re-sign-in shows the login error and closes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstSignInAndMenuImportTheUsersConfig() throws Exception {
        // a device the backend has not seen, so each user's sign-in there is a first one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        // The owner's row exists before the second user signs in, so the empty table below shows
        // the clearing.
        MarketManagerActivity owner = AppDriver.startSignedIn();
        record(owner, "Auction w Grade", "Cotton - 100 kg/bag", "Ramesh", 10, 2000);

        // the next user signs in on the same device: the table is cleared and config-2 imported
        MarketManagerActivity main = AppDriver.signIn(AppDriver.start(), "9000000002", "pass2");
        TextView title = main.findViewById(R.id.apmcSelect);
        // The title now names the second user's APMC with R:0.
        assertEquals("APMC - Gondal APMC (R:0)", title.getText().toString());
        SQLiteDatabase db = MarketManagerUtils.getDB(main);
        try (Cursor c = db.rawQuery("select count(*) from MM_TABLE", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // This user's menu hides History.
        assertFalse(menu.findItem(R.id.HistoryRecords).isVisible());

        // Import data from the menu downloads the file again over a spoiled copy
        File config = new File(Environment.getExternalStorageDirectory(), "MM/config.xml");
        // The config file is overwritten with an empty config before the import.
        Files.write(config.toPath(), "<config/>".getBytes(StandardCharsets.UTF_8));
        String kept = record(main, "Auction w Grade", "Cotton - 100 kg/bag", "Mukesh", 5, 1900);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.importdata));
        AppDriver.drain();
        assertEquals("Imported successfully.", ShadowToast.getTextOfLatestToast());
        // Import writes the downloaded config back to MM/config.xml, and the APMC title is
        // unchanged.
        assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("Gondal APMC"));
        assertEquals("APMC - Gondal APMC (R:0)", title.getText().toString());
        // A row recorded before the menu import is still in the table afterwards.
        assertFalse("no row".equals(synced(main, kept)));
    }
}
