package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.netbeans.microedition.lcdui.SplashScreen;

import com.beltevex.lytemobile.kaos.KHelpLauncher;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.widgets.AboutWidget;
import com.beltevex.lytemobile.widgets.ChangePassword;
import com.beltevex.lytemobile.widgets.MessageWidget;

public class ExpenseTrackerStartTest {

    /** Starts the MIDlet and returns the titles of the screens shown until the splash. */
    static Vector startToSplash(String midlet) throws Exception {
        host.GrantFileAccess.grant();
        final String name = midlet;
        new Thread() {
            public void run() {
                MidletDriver.start(name);
            }
        }.start();
        Vector titles = new Vector();
        for (int i = 0; i < 3000; i++) {
            Displayable d = null;
            try {
                d = MidletDriver.current();
            } catch (NullPointerException notYetStarted) {
            }
            if (d != null && !titles.contains(d.getTitle()))
                titles.addElement(d.getTitle());
            if (d instanceof SplashScreen)
                break;
            Thread.sleep(10);
        }
        return titles;
    }

    static String message() throws Exception {
        return ((StringItem) ((MessageWidget) MidletDriver.waitFor(MessageWidget.class)).get(1)).getText();
    }

    @Test
    public void installsOnceThenOpensItsLauncherWithHelp() throws Exception {
        assertTrue(startToSplash("com.beltevex.lytemobile.ExpenseTracker").contains("Install"));
        assertEquals("ExpenseTracker CE 2.6", MidletDriver.current().getTitle());
        KLauncher launcher = (KLauncher) MidletDriver.waitFor(KLauncher.class);
        assertEquals(Arrays.asList("PaymentTypes", "Categories", " ExpenseSheet"), Arrays.asList(ReadyAppsTest.options(launcher)));
        String installed = (String) StartTest.settings().lastElement();
        assertTrue(installed.startsWith("Installation:"));

        MidletDriver.command("Help");
        KHelpLauncher help = (KHelpLauncher) MidletDriver.waitFor(KHelpLauncher.class);
        MidletDriver.command("View");
        assertTrue(message().startsWith("Expense Tracker Usage"));
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KHelpLauncher.class);
        assertEquals(7, ReadyAppsTest.options(help).length);
        ReadyAppsTest.select("Payment Types");
        MidletDriver.key(Canvas.FIRE);
        assertTrue(message().startsWith("Payment Types"));
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KHelpLauncher.class);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("About");
        MidletDriver.waitFor(AboutWidget.class);
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("Password");
        MidletDriver.waitFor(ChangePassword.class);
        MidletDriver.command("Cancel");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("Exit");

        // The second start finds the "Installation:" setting and skips the install.
        assertFalse(startToSplash("com.beltevex.lytemobile.ExpenseTracker").contains("Install"));
        MidletDriver.waitFor(KLauncher.class);
        assertEquals(installed, StartTest.settings().lastElement());
    }
}
