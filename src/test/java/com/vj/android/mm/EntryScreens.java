package com.vj.android.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import com.zcs.sdk.DriverManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps a clerk takes on the main screen and the entry screens, through their own views. */
final class EntryScreens {
    static final int PURCHASE_W_GRADE = 0, AUCTION_W_GRADE = 1, PURCHASE_WO_GRADE = 2, AUCTION_WO_GRADE = 3,
            WO_BROKER_W_GRADE = 4, WO_BROKER_WO_GRADE = 5;
    private static final int[] DIGITS = {R.id.btnNum0Id, R.id.btnNum1Id, R.id.btnNum2Id, R.id.btnNum3Id,
        R.id.btnNum4Id, R.id.btnNum5Id, R.id.btnNum6Id, R.id.btnNum7Id, R.id.btnNum8Id, R.id.btnNum9Id};

    private EntryScreens() {
    }

    /** Signs in, lets the printer start, picks Shree Traders → Cotton and the given trade mode. */
    static MarketManagerActivity mainScreen(int mode) throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        AppDriver.settle(300);
        android.widget.ToggleButton brokersOrFarmers = main.findViewById(R.id.togglebutton);
        if (!brokersOrFarmers.isChecked()) {
            brokersOrFarmers.performClick(); // the broker list, whatever an earlier run left
        }
        shadowOf(main).clickMenuItem(R.id.marketsetting);
        choose(0);
        choose(0);
        shadowOf(main).clickMenuItem(R.id.purchasesetting);
        choose(mode);
        return main;
    }

    /** After a first sign-in (which imports the user's config.xml), changes one setting of MM/config.xml. */
    static void config(String from, String to) throws Exception {
        AppDriver.startSignedIn();
        File file = new File(Environment.getExternalStorageDirectory(), "MM/config.xml");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        org.junit.Assert.assertTrue(text.contains(from));
        Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String dialogTitle() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    /** Chooses an item of the latest list dialog. */
    static void choose(int item) {
        shadowOf(dialog().getListView()).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second tap on a row of the main screen's list opens the entry screen of the mode. */
    static <T extends Activity> T open(MarketManagerActivity main, int listId, int row, Class<T> type) {
        ListView list = main.findViewById(listId);
        AppDriver.tapRow(list, row);
        AppDriver.tapRow(list, row);
        return AppDriver.follow(main, type);
    }

    /** Types each value on the keypad and presses Enter after it. */
    static void type(Activity screen, String... values) {
        for (String value : values) {
            for (char c : value.toCharArray()) {
                screen.findViewById(DIGITS[c - '0']).performClick();
            }
            screen.findViewById(R.id.btnenterId).performClick();
        }
    }

    /** Picks a farmer in FarmersListActivity and hands the choice back as Android does. */
    static void pickFarmer(Activity screen, int row) {
        screen.findViewById(R.id.farmerbtn).performClick();
        FarmersListActivity farmers = AppDriver.follow(screen, FarmersListActivity.class);
        AppDriver.tapRow(farmers.findViewById(R.id.FarmerNameListView), row);
        returnTo(screen, farmers);
    }

    /** Delivers the result of a finished activity to the one that started it. */
    static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    static String receipt() {
        return DriverManager.getInstance().getPrinter().getLastReceipt();
    }

    /** MM_TABLE rows as "type|firm|goods|broker|farmer|bags|rate|weight|total|grade|receipt". */
    static List<String> rows() {
        return rows("TransactionType,Firm,Goods,BrokerName,Farmers,BagQuantity,Rate,Weight,Total,Grade,Receipt");
    }

    /** The given MM_TABLE columns of each row, joined by "|" (NULL reads "null"). */
    static List<String> rows(String columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = MarketManagerUtils.getDB(RuntimeEnvironment.getApplication()).rawQuery(
                "SELECT " + columns + " FROM MM_TABLE", null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(String.valueOf(c.getString(0)));
                for (int i = 1; i < c.getColumnCount(); i++) {
                    row.append('|').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
