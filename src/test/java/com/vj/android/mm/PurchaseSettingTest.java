/*
 * Checks the trade mode dialog: its six modes, the saved choice and its marker on the main screen,
 * and the double tap on the title that reopens the dialog with the current mode checked. It also
 * checks that the two without-broker modes open their own screens, and open them again on resume.
 * A second test turns off the automatic flag in config.xml and expects Auction w/o Broker w Grade
 * to drop out of the list.
 */
package com.vj.android.mm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Purchase setting, the trade mode dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseSettingTest {
    @Test
    public void modeDialogListsTheModesAndWithoutBrokerModesOpenTheirScreens() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.purchasesetting));
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(asList("Purchase w Grade", "Auction w Grade", "Purchase w/o Grade", "Auction w/o Grade",
                "Auction w/o Broker w Grade", "Auction w/o Broker w/o Grade"), AppDriver.rows(modes.getListView()));
        // Auction w Grade shows A on the main screen and is saved by its label under
        // mPSSelectedItem.
        shadowOf(modes).clickOnItem(1);
        assertEquals("A", ((TextView) main.findViewById(R.id.tvPruchaseOrAuction)).getText().toString());
        assertEquals("Auction w Grade", main.getSharedPreferences("MarketManagerPrefsFile", 0).getString("mPSSelectedItem", null));

        TextView title = main.findViewById(R.id.apmcSelect);
        // Two taps on the title reopen the mode dialog with the saved mode checked.
        title.performClick();
        title.performClick();
        modes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, modes.getListView().getCheckedItemPosition());
        shadowOf(modes).clickOnItem(4);
        // The screen gets the firm and the goods name without the kg-per-bag part.
        WithoutBrokerWithGrade withGrade = AppDriver.follow(main, WithoutBrokerWithGrade.class);
        assertEquals("Shree Traders", withGrade.getIntent().getStringExtra("fromMMFirmName"));
        assertEquals("Cotton", withGrade.getIntent().getStringExtra("fromMMGoodsNameValue"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.purchasesetting));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        AppDriver.follow(main, WithoutBrokerWithoutGrade.class);
        AppDriver.drain();
        // the saved without-broker mode opens its screen again when the main screen comes back
        AppDriver.resume(main);
        AppDriver.follow(main, WithoutBrokerWithoutGrade.class);
    }

    @Test
    public void onlyTheWithoutBrokerModesThatConfigTurnsOnAreListed() throws Exception {
        AppDriver.startSignedIn();
        File config = new File(Environment.getExternalStorageDirectory(), "MM/config.xml");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // The imported config has automatic on, and turning it off should hide one mode.
        assertTrue(text.contains("<automatic>true</automatic>"));
        Files.write(config.toPath(), text.replace("<automatic>true</automatic>", "<automatic>false</automatic>").getBytes(StandardCharsets.UTF_8));

        // A fresh start reads the edited config again.
        MarketManagerActivity main = AppDriver.startSignedIn();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.purchasesetting));
        assertEquals(asList("Purchase w Grade", "Auction w Grade", "Purchase w/o Grade", "Auction w/o Grade",
                "Auction w/o Broker w/o Grade"), AppDriver.rows(ShadowAlertDialog.getLatestAlertDialog().getListView()));
    }
}
