/*
 * Covers app start and sign-in. Start copies the bundled config.xml to MM/config.xml on external
 * storage only when no copy exists. A good sign-in fills the user fields held in
 * MarketManagerUtils. Empty or wrong credentials raise a toast and keep the login screen. Remember
 * login refills the form on the next start.
 */
package com.vj.android.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start and sign in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {
    /**
     * The same external-storage path that start fills from the asset; the tests write and read it
     * directly.
     */
    private static final File CONFIG = new File(Environment.getExternalStorageDirectory(), "MM/config.xml");

    @Test
    public void startCopiesTheAssetConfigAndOpensLogin() throws Exception {
        AppDriver.start();
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("config.xml")) {
            // The copy must match the asset byte for byte, compared as UTF-8 text.
            assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8),
                    new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void startKeepsAnExistingConfig() throws Exception {
        CONFIG.getParentFile().mkdirs();
        // A copy written before start must survive start unchanged, so the asset does not
        // overwrite it.
        Files.write(CONFIG.toPath(), "<config>mine</config>".getBytes(StandardCharsets.UTF_8));
        AppDriver.start();
        assertEquals("<config>mine</config>", new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void signInFillsTheUserAndOpensTheMainScreen() throws Exception {
        AppDriver.startSignedIn();
        assertTrue(ShadowToast.showedToast("Login successful!"));
        // A good sign-in leaves the user's ids, owner flag and display name in MarketManagerUtils'
        // static fields.
        assertEquals("1", MarketManagerUtils.UserId);
        assertEquals("101", MarketManagerUtils.MobileUserId);
        assertEquals("true", MarketManagerUtils.IsOwner);
        assertEquals("Ramesh Patil", MarketManagerUtils.MobileUserName);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordStayOnLogin() throws Exception {
        Login_Activity login = AppDriver.start();
        // Each case gives username, password and the toast expected for them: both empty, username
        // empty, password empty, and a wrong password.
        String[][] tries = {{"", "", "Login credentials missing."}, {"", "x", "Username/mobile missing."},
                {AppDriver.OWNER_PHONE, "", "Password missing."},
                {AppDriver.OWNER_PHONE, "wrong", "Invalid mobile number or password."}};
        for (String[] t : tries) {
            ((EditText) login.findViewById(R.id.editUserName)).setText(t[0]);
            ((EditText) login.findViewById(R.id.editPassword)).setText(t[1]);
            login.findViewById(R.id.btnSignIn).performClick();
            AppDriver.drain();
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the failed attempts opens another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberKeepsTheUserForTheNextStart() throws Exception {
        Login_Activity login = AppDriver.start();
        ((CheckBox) login.findViewById(R.id.chkRememberLogin)).setChecked(true);
        AppDriver.signIn(login, AppDriver.OWNER_PHONE, AppDriver.OWNER_PASSWORD);
        // A fresh start after a remembered sign-in refills both fields and keeps the box ticked.
        Login_Activity next = AppDriver.start();
        assertEquals(AppDriver.OWNER_PHONE, ((EditText) next.findViewById(R.id.editUserName)).getText().toString());
        assertEquals(AppDriver.OWNER_PASSWORD, ((EditText) next.findViewById(R.id.editPassword)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.chkRememberLogin)).isChecked());
    }
}
