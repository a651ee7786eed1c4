/*
 * Checks the farmer picker reached from an auction-without-grade entry screen: typed filtering,
 * the show-all reset, voice search fed a made-up recognizer result, and the side index of first
 * letters. It then checks that the tapped farmer reaches the entry screen's farmer field. The
 * picker is reached by tapping the first broker twice and pressing the farmer button, and its
 * result is handed back with returnTo.
 */
package com.vj.android.mm;

import static com.vj.android.mm.EntryScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FarmersListTest {
    @Test
    public void filterVoiceSearchAndSideIndexThenTheChoiceGoesBackToTheEntryScreen() throws Exception {
        MarketManagerActivity main = mainScreen(AUCTION_WO_GRADE);
        AuctionWithoutGrade entry = open(main, R.id.brokerNameListView, 0, AuctionWithoutGrade.class);
        entry.findViewById(R.id.farmerbtn).performClick();
        FarmersListActivity farmers = AppDriver.follow(entry, FarmersListActivity.class);
        ListView list = farmers.findViewById(R.id.FarmerNameListView);
        LinearLayout sideIndex = farmers.findViewById(R.id.sideIndex);
        // Here four farmers give four index letters, D, K, M and V.
        assertEquals(4, list.getCount());
        assertEquals("D K M V", letters(sideIndex));

        ((EditText) farmers.findViewById(R.id.editSearch)).setText("ji");
        assertEquals(1, list.getCount());
        assertEquals("V", letters(sideIndex));
        farmers.findViewById(R.id.btnShowAll).performClick();
        assertEquals(4, list.getCount());

        farmers.findViewById(R.id.btnVoiceSearch).performClick();
        // The voice button starts the speech recognizer for a result. The test plays the
        // recognizer's part and returns "mahesh" as the only phrase heard.
        Intent speech = shadowOf(farmers).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(farmers).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("mahesh"))));
        assertEquals(1, list.getCount());
        AppDriver.tapRow(list, 0);
        returnTo(entry, farmers);
        // The farmer field shows name, place and mobile number joined by hyphens.
        assertEquals("Mahesh-Gondal-9825000021", ((TextView) entry.findViewById(R.id.farmer)).getText().toString());
    }

    /**
     * Joins the text of the side index's letter views with single spaces, so children D, K, M and
     * V give "D K M V".
     */
    private static String letters(LinearLayout sideIndex) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < sideIndex.getChildCount(); i++) {
            letters.append(i > 0 ? " " : "").append(((TextView) sideIndex.getChildAt(i)).getText());
        }
        return letters.toString();
    }
}
