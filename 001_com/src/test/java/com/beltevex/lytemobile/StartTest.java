package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KSplashScreen;

public class StartTest {

    @Test
    public void lyteMobileStartsToItsHomeScreen() throws Exception {
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KSplashScreen.class);
        MidletDriver.waitFor(KHomeScreen.class);
        Vector settings = MidletDriver.settings();
        assertEquals("LMDir:file:///c/lytemobile/", settings.elementAt(0));
        assertEquals("Password:", settings.elementAt(1));
        assertEquals("StartApp:", settings.elementAt(2));
        assertTrue(new File(MidletDriver.root(), "lytemobile/mobileapps").isDirectory());
        assertTrue(new File(MidletDriver.root(), "lytemobile/mobiledata").isDirectory());
    }
}
