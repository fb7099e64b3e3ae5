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
import com.beltevex.lytemobile.kaos.KTable;
import com.beltevex.lytemobile.widgets.AddWidget;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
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

    static void addExpense(String no, String amount, String notes) throws Exception {
        MidletDriver.waitFor(KLauncher.class);
        RecordJobsTest.pick("Add ExpenseSheet_GoaTrip");
        assertEquals(4, MidletDriver.commands(MidletDriver.waitFor(AddWidget.class)).size());
        RecordJobsTest.type(1, no);
        RecordJobsTest.type(4, amount);
        RecordJobsTest.type(7, notes);
        RecordJobsTest.cmd("Ok");
    }

    /** The rows a table view lists, each as its columns' values joined by ':'. */
    static String shown(KTable grid, String... columns) throws Exception {
        RecordJobsTest.sleep(300);
        RecordsIterator it = (RecordsIterator) RecordJobsTest.field(grid, KTable.class, "filteredRecordsIterator");
        it.reset();
        StringBuffer s = new StringBuffer();
        while (it.hasNext()) {
            Record r = it.getNext();
            for (int i = 0; i < columns.length; i++)
                s.append(r.getAsString(columns[i]).trim() + (i + 1 < columns.length ? ":" : " "));
        }
        return s.toString().trim();
    }

    @Test
    public void installsOnceThenOpensItsLauncherWithHelp() throws Exception {
        assertTrue(startToSplash("com.beltevex.lytemobile.ExpenseTracker").contains("Install"));
        assertEquals("ExpenseTracker CE 2.6", MidletDriver.current().getTitle());
        KLauncher launcher = (KLauncher) MidletDriver.waitFor(KLauncher.class);
        assertEquals(Arrays.asList("PaymentTypes", "Categories", " ExpenseSheet"), Arrays.asList(ReadyAppsTest.options(launcher)));
        String installed = (String) StartTest.settings().lastElement();
        assertTrue(installed.startsWith("Installation:"));

        // The start renders the Add form afresh each time it shows it.
        RecordJobsTest.pick("ExpenseSheet");
        RecordJobsTest.cmd("Add New");
        RecordJobsTest.type(1, "GoaTrip");
        RecordJobsTest.cmd("Ok");
        RecordJobsTest.cmd("Ok");
        addExpense("1", "2500", "Flight");
        addExpense("2", "640.50", "Beach shack");
        addExpense("", "1", "Taxi");
        assertEquals("Add Record Failed. Key column Cannot be blank.", message());
        RecordJobsTest.cmd("Ok");
        RecordJobsTest.pick("ExpenseSheet_GoaTrip");
        assertEquals("1:2500.0:Flight 2:640.5:Beach shack", shown((KTable) MidletDriver.waitFor(KTable.class), "No", "Amount", "Notes"));
        RecordJobsTest.cmd("Back");
        RecordJobsTest.cmd("Back");
        RecordJobsTest.cmd("Back");
        MidletDriver.waitFor(KLauncher.class);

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
