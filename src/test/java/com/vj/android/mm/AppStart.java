/*
 * Runs the app under Robolectric from its launcher through sign-in to the main screen, saving a
 * 480x800 PNG of each screen under target/screens/ and printing every visible non-empty text in
 * it. AppDriver.start follows the splash to the login screen and sets AppDriver.splash, so it must
 * run before the splash is shown; signIn fills the login fields and returns the main screen.
 * Dialogs come from Robolectric's record of the latest one, so only the most recent dialog is
 * printed, and only while it is still showing.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app from its launcher to the main screen under Robolectric, with the
 * backend stand-in, printing what each screen shows and saving a picture of it under
 * target/screens/. Run by name: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void run() throws Exception {
        Login_Activity login = AppDriver.start();
        show(AppDriver.splash, "splash");
        show(login, "login");
        MarketManagerActivity main = AppDriver.signIn(login, AppDriver.OWNER_PHONE, AppDriver.OWNER_PASSWORD);
        show(main, "main");
    }

    /**
     * The header line is printed before the picture is drawn, so a failing draw still names the
     * screen it failed on.
     */
    static void show(Activity activity, String name) throws Exception {
        System.out.println("==== " + activity.getClass().getSimpleName() + " (target/screens/" + name + ".png)");
        AppDriver.picture(activity, name);
        print(activity.getWindow().getDecorView(), "  ");
        // The latest dialog can be one that is already closed; the isShowing check skips it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
                print(((AlertDialog) dialog).getListView(), "    ");
            }
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    /**
     * Depth-first walk: returning on a hidden view also skips its whole subtree, and children keep
     * the parent's indent, so each screen prints as one flat block.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
