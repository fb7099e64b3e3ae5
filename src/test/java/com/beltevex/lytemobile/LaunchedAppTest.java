package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.widgets.AboutWidget;
import com.beltevex.lytemobile.widgets.ChangePassword;

/**
 * lyteMobile built to run one app (launchApp, as a single-app build sets it): the app's launcher
 * carries the commands lyteMobile adds to it. The app is named as its radlet file is written
 * (lower-cased), which the launch opens by the name as given.
 */
public class LaunchedAppTest {

    @Test
    public void launcherOffersPasswordAboutAndExit() throws Exception {
        LMGlobals.launchApp = true;
        LMGlobals.appToLaunch = "expensetracker";
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("Password");
        MidletDriver.waitFor(ChangePassword.class);
        MidletDriver.command("Cancel");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("About");
        Form about = (Form) MidletDriver.waitFor(AboutWidget.class);
        assertEquals("expensetracker 2.6 CE", about.get(1).getLabel());
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("Exit");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof lyteMobile);
    }

    /** An app file written outside launch mode (its tag without a version) is refused in launch mode. */
    @Test
    public void plainTagRefused() throws Exception {
        LMGlobals.launchApp = false;
        MidletDriver.shopApp();
        LMGlobals.launchApp = true;
        try {
            new RadletUtils().launch_application("shop", null, null);
            fail();
        } catch (MobileException e) {
            assertEquals("This Radlet has to widgets.", e.getMessage());
        }
    }
}
