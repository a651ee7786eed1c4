/*
 * Checks the market setting, a firm dialog followed by a goods dialog: what the main screen shows
 * and stores after a choice, and that the choice survives a restart. It also checks that a firm
 * without its own farmer block lists no farmers, and the other two ways to reach the firm dialog.
 * Firm and goods are read back from the header text and from the MarketManagerPrefsFile
 * preferences.
 */
package com.vj.android.mm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Market setting, firm then goods. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketSettingTest {
    @Test
    public void firmAndGoodsChosenFromTheMenuAreSavedAndShownAfterRestart() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        // Calls the menu handler directly with a fake item instead of opening the options menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.marketsetting));
        AlertDialog firms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(asList("Shree Traders", "Patel Agro"), AppDriver.rows(firms.getListView()));
        // Choosing a firm opens that firm's goods list next. Firm index 1 is Patel Agro, and goods
        // index 2 is Wheat.
        shadowOf(firms).clickOnItem(1);
        AlertDialog goods = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(asList("Cotton - 100 kg/bag", "Groundnut - 40 kg/bag", "Wheat - 50 kg/bag"), AppDriver.rows(goods.getListView()));
        shadowOf(goods).clickOnItem(2);

        // The header joins firm and goods with an arrow, and the broker and farmer lists reload
        // for the new firm.
        assertEquals("Patel Agro -> Wheat - 50 kg/bag", header(main));
        assertEquals(asList("1.  Dilip", "2.  Prakash", "3.  Rajesh"), AppDriver.rows(main.findViewById(R.id.brokerNameListView)));
        assertEquals(asList("1.  Kishor", "2.  Vijay"), AppDriver.rows(main.findViewById(R.id.farmerNameListView)));
        // Mode 0 is MODE_PRIVATE. The choice is saved under firmsname and goodsName.
        SharedPreferences prefs = main.getSharedPreferences("MarketManagerPrefsFile", 0);
        assertEquals("Patel Agro", prefs.getString("firmsname", null));
        assertEquals("Wheat - 50 kg/bag", prefs.getString("goodsName", null));

        // A second start shows the saved firm and goods instead of the first firm.
        MarketManagerActivity again = AppDriver.startSignedIn();
        assertEquals("Patel Agro -> Wheat - 50 kg/bag", header(again));
        assertEquals(asList("1.  Dilip", "2.  Prakash", "3.  Rajesh"), AppDriver.rows(again.findViewById(R.id.brokerNameListView)));
        assertEquals(asList("1.  Kishor", "2.  Vijay"), AppDriver.rows(again.findViewById(R.id.farmerNameListView)));
    }

    /** A firm without a directfarmers block after one with it lists no farmers of its own. */
    @Test
    public void aFirmWithoutDirectFarmersDoesNotTakeThoseOfTheFirmBefore() throws Exception {
        // Cuts the Kishor and Vijay block out of MM/config.xml, which the next sign-in reads
        // again.
        EntryScreens.config("<directfarmers>\n                <farmer><name>Kishor</name><directfarmerId>23</directfarmerId></farmer>\n"
                + "                <farmer><name>Vijay</name><directfarmerId>24</directfarmerId></farmer>\n"
                + "            </directfarmers>", "");
        MarketManagerActivity main = AppDriver.startSignedIn();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.marketsetting));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Patel Agro -> Wheat - 50 kg/bag", header(main));
        // An empty list, not the farmers of the firm before it.
        assertEquals(asList(), AppDriver.rows(main.findViewById(R.id.farmerNameListView)));
    }

    @Test
    public void doubleTapOnTheHeaderOrChangeInTheWelcomeOpensTheFirms() throws Exception {
        // Clearing the flag makes the welcome dialog show on this start.
        MarketManagerUtils.welcomeMsgShown = false; // a new process
        MarketManagerActivity main = AppDriver.startSignedIn();
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        // The welcome's negative button, the change option, leads to the firm dialog.
        welcome.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.settle(0);
        AlertDialog firms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Firms", shadowOf(firms).getTitle().toString());
        firms.dismiss();

        TextView header = main.findViewById(R.id.marketTredingDetail);
        // A single tap opens nothing new, so the latest dialog is still the dismissed firm dialog.
        // A second tap counts as a double tap and opens a fresh firm list.
        header.performClick();
        assertSame(firms, ShadowAlertDialog.getLatestAlertDialog());
        header.performClick();
        assertEquals(asList("Shree Traders", "Patel Agro"), AppDriver.rows(ShadowAlertDialog.getLatestAlertDialog().getListView()));
    }

    /**
     * Reads the header text, firm then goods.
     */
    static String header(MarketManagerActivity main) {
        return ((TextView) main.findViewById(R.id.marketTredingDetail)).getText().toString();
    }
}
