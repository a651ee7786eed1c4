/*
 * Checks both auction-without-broker modes from start to finish. Each test opens the mode's screen
 * from the main screen, saves one entry of 10 bags at 2450, and checks the stored row, the printed
 * receipt and that the screen closes. It then resumes the main screen, which opens that mode's
 * screen again, and checks the day's average-rate header there.
 */
package com.vj.android.mm;

import static com.vj.android.mm.EntryScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The two "Auction w/o Broker" modes: their own screens, menu and buttons, receipt and avg-rate header. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WithoutBrokerTest {
    /**
     * The stored row text both modes share. With grade the row ends in "1|1" after it, and without
     * grade it ends in "null|1".
     */
    private static final String COTTON = "|Shree Traders|Cotton - 100 kg/bag|null|Dinesh-Jetpur-9825000022|10|2450|100|10|";

    @Test
    public void withGradeEntryPrintsAndTheReopenedScreenShowsTheDaysAverage() throws Exception {
        MarketManagerActivity main = mainScreen(WO_BROKER_W_GRADE);
        WithoutBrokerWithGrade screen = AppDriver.follow(main, WithoutBrokerWithGrade.class);
        pickFarmer(screen, 0);
        type(screen, "0", "2450");
        screen.findViewById(R.id.submitbtn).performClick();
        assertEquals("Please enter valid no of bag", dialogTitle());
        screen.findViewById(R.id.bag_qty).performClick();
        type(screen, "10");
        screen.findViewById(R.id.submitbtn).performClick();
        // Lets queued work run before the rows and receipt are read.
        AppDriver.settle(300);
        assertEquals(Arrays.asList("Auction w/o Broker w Grade" + COTTON + "1|1"), rows());
        assertTrue(receipt(), receipt().contains("RCPT NO.: 1 ("));
        assertFalse(receipt(), receipt().contains("SELLER"));
        assertTrue(receipt(), receipt().contains("|10   |\u224810.0|\u20B92,450 |1    |"));
        assertTrue(screen.isFinishing());

        // 10 bags of the 100 kg/bag goods make 10.0 quintal, and with one entry the average is
        // just its rate, 2450.00.
        assertEquals("Avg Rate: 2450.00 Q: 10.0", header(reopened(main, WithoutBrokerWithGrade.class)));
    }

    @Test
    public void withoutGradeReachedFromTheScreensOwnMenu() throws Exception {
        MarketManagerActivity main = mainScreen(WO_BROKER_W_GRADE);
        WithoutBrokerWithGrade withGrade = AppDriver.follow(main, WithoutBrokerWithGrade.class);
        shadowOf(withGrade).clickMenuItem(R.id.purchasesetting);
        choose(WO_BROKER_WO_GRADE);
        // Picking the other mode in the menu closes the current screen, and the new one is started
        // from it.
        assertTrue(withGrade.isFinishing());
        WithoutBrokerWithoutGrade screen = AppDriver.follow(withGrade, WithoutBrokerWithoutGrade.class);
        pickFarmer(screen, 0);
        type(screen, "10", "2450");
        screen.findViewById(R.id.submitbtn).performClick();
        AppDriver.settle(300);
        assertEquals(Arrays.asList("Auction w/o Broker w/o Grade" + COTTON + "null|1"), rows());
        assertTrue(receipt(), receipt().contains("|10   |\u224810.0  |\u20B92,450 |"));
        assertTrue(screen.isFinishing());

        assertEquals("Avg Rate: 2450.00 Q: 10.0", header(reopened(main, WithoutBrokerWithoutGrade.class)));
    }

    /** Back on the main screen, Android resumes it, and in these modes it opens the mode's screen again. */
    private static <T extends Activity> T reopened(MarketManagerActivity main, Class<T> type) throws Exception {
        // Resuming by hand stands in for returning to the main screen. Draining runs the start it
        // posts so that follow can find the new screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppDriver.drain();
        return AppDriver.follow(main, type);
    }

    private static String header(Activity screen) {
        return ((TextView) screen.findViewById(R.id.headerText)).getText().toString();
    }
}
