/*
 * Checks the menu items handled by the main screen. A language choice sets the voice search
 * language, and the APMC time item shows today's date with fixed hours. Back moves the task to the
 * background without finishing the screen. Logout finishes it and makes a later start of the main
 * screen finish and go to the splash screen.
 */
package com.vj.android.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.speech.RecognizerIntent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Language, APMC time, logout, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    @Test
    public void languageTimeBackAndLogout() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.language));
        AlertDialog language = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) ((LinearLayout) shadowOf(language).getView()).getChildAt(0)).setSelection(2); // HI
        // Confirming the dialog applies the language, and the voice intent then asks for Hindi.
        language.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(0);
        main.findViewById(R.id.btnVoiceSearch).performClick();
        assertEquals("hi-IN", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.apmctime));
        // The message is the APMC current date, a space, two line breaks and the fixed hours.
        assertEquals(MarketManagerUtils.getAPMCCurrentDate() + " \n\n11:00 AM - 06:00 PM",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Back sends the task to the background and leaves the screen running.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterLogoutTheMainScreenSendsBackToTheStart() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        // A fresh main screen after logout finishes at once and starts the splash screen.
        MarketManagerActivity reopened = Robolectric.buildActivity(MarketManagerActivity.class).setup().get();
        assertTrue(reopened.isFinishing());
        AppDriver.follow(reopened, SplashScreen.class);
    }
}
