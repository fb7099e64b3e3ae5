package com.beltevex.lytemobile.kaos;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.MidletDriver;

/** With no ad server answering (the proxy port is closed), Exit ends the program at once. */
public class KSplashScreenNoAdsTest {

    @Test
    public void withoutAdsExitEndsAtOnce() throws Exception {
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KHomeScreen.class);
        assertTrue(LMGlobals.notAdModel);
        long t = System.currentTimeMillis();
        MidletDriver.command("Exit");
        MidletDriver.waitFor(List.class); // MicroEmulator's launcher, once the MIDlet has ended
        assertTrue(System.currentTimeMillis() - t < 1000);
    }
}
