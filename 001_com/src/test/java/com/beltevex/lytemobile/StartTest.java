package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KSplashScreen;

public class StartTest {

    @Test
    public void lyteMobileStartsToItsHomeScreen() throws Exception {
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KSplashScreen.class);
        Object home = MidletDriver.waitFor(KHomeScreen.class);
        pauseAndResume();
        assertSame("a resume keeps the screen", home, MidletDriver.current());
        Vector settings = MidletDriver.settings();
        assertEquals("LMDir:file:///c/lytemobile/", settings.elementAt(0));
        assertEquals("Password:", settings.elementAt(1));
        assertEquals("StartApp:", settings.elementAt(2));
        assertTrue(new File(MidletDriver.root(), "lytemobile/mobileapps").isDirectory());
        assertTrue(new File(MidletDriver.root(), "lytemobile/mobiledata").isDirectory());
    }

    /** The platform pauses the MIDlet (a call comes in, say) and resumes it. */
    static void pauseAndResume() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        MidletDriver.idle();
        MidletDriver.sleep(200);
    }
}
