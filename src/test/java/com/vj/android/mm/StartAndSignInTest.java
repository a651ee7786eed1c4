package com.vj.android.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndSignInTest {
    @Test
    public void startCopiesConfigAndOpensLogin() throws Exception {
        Login_Activity login = AppDriver.start();
        File config = new File(Environment.getExternalStorageDirectory(), "MM/config.xml");
        assertTrue(config.exists());
    }

    @Test
    public void signInOpensMainScreen() throws Exception {
        MarketManagerActivity main = AppDriver.startSignedIn();
        AppDriver.picture(main, "main");
        assertTrue(ShadowToast.showedToast("Login successful!"));
    }
}
