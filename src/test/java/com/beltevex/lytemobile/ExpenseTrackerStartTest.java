/*
 * Starts the ExpenseTracker MIDlet on a wiped phone and checks its install. When the app file's
 * path is blocked, the start reports failure and no "Installation:" setting is written. A normal
 * start installs, adds and lists expenses, and walks the help screens. A second start then skips
 * the install and leaves the settings as they were. Each test starts from the same root and data
 * folder via emptyPhone.
 */
package com.beltevex.lytemobile;

import static com.beltevex.lytemobile.MidletDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import com.beltevex.lytemobile.kaos.KHelpLauncher;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KTable;
import com.beltevex.lytemobile.widgets.AddWidget;

public class ExpenseTrackerStartTest {

    /** An empty phone, and the data folder a new start has (a failed install leaves its own set). */
    @Before
    public void emptyPhone() {
        // Runs before each test, so neither depends on what the other left.
        SettingsTest.delete(root());
        new com.beltevex.lytemobile.utils.SettingsUtility().resetDataDir();
    }

    /** A folder (with a file in it) where the app's file goes, so that file cannot be written. */
    static void blockAppFile(String path) {
        // mkdirs must succeed: a directory with a child "in" standing at the app file's path means
        // no file can be created there.
        assertTrue(new File(root(), path + "/in").mkdirs());
    }

    @Test
    public void installThatCannotWriteItsAppFileIsNotMarkedDone() throws Exception {
        blockAppFile("lytemobile/mobileapps/expensetracker.mobile");
        startToSplash("com.beltevex.lytemobile.ExpenseTracker");
        assertTrue(message().startsWith("Not able to start ExpenseTracker."));
        // The install is not recorded, so a later start would try it again.
        assertFalse(settings().toString().contains("Installation:"));
    }

    static void addExpense(String no, String amount, String notes) throws Exception {
        waitFor(KLauncher.class);
        pick("Add ExpenseSheet_GoaTrip");
        // The Add form must carry exactly four commands, and items 1, 4 and 7 are the No, Amount
        // and Notes fields.
        assertEquals(4, commands(waitFor(AddWidget.class)).size());
        type(1, no);
        type(4, amount);
        type(7, notes);
        command("Ok");
    }

    @Test
    public void installsOnceThenAddsAndBrowsesExpensesWithHelp() throws Exception {
        // The screen titles seen before the splash include an install screen only on a first
        // start.
        assertTrue(startToSplash("com.beltevex.lytemobile.ExpenseTracker").contains("Install"));
        assertEquals("ExpenseTracker CE 2.6", current().getTitle());
        KLauncher launcher = (KLauncher) waitFor(KLauncher.class);
        // The leading blank in " ExpenseSheet" is part of the option text.
        assertEquals(Arrays.asList("PaymentTypes", "Categories", " ExpenseSheet"), Arrays.asList(options(launcher)));
        // The last setting line is kept to compare after the second start.
        String installed = (String) settings().lastElement();
        assertTrue(installed.startsWith("Installation:"));

        // The start renders the Add form afresh each time it shows it.
        pick("ExpenseSheet");
        command("Add New");
        type(1, "GoaTrip");
        command("Ok");
        command("Ok");
        addExpense("1", "2500", "Flight");
        addExpense("2", "640.50", "Beach shack");
        addExpense("", "1", "Taxi");
        // A blank No is refused because it is the key column, so only two expenses are stored.
        assertEquals("Add Record Failed. Key column Cannot be blank.", message());
        command("Ok");
        pick("ExpenseSheet_GoaTrip");
        // Amounts are listed as numbers, so "640.50" reads back as 640.5.
        assertEquals("1:2500.0:Flight 2:640.5:Beach shack", shown((KTable) waitFor(KTable.class), "No", "Amount", "Notes"));
        command("Back");
        command("Back");
        command("Back");
        waitFor(KLauncher.class);

        command("Help");
        KHelpLauncher help = (KHelpLauncher) waitFor(KHelpLauncher.class);
        StartTest.pauseAndResume();
        // The help launcher must still be current after the pause and resume.
        assertSame("a resume keeps the screen", help, current());
        command("View");
        assertTrue(message().startsWith("Expense Tracker Usage"));
        command("Ok");
        waitFor(KHelpLauncher.class);
        // The help list offers seven topics.
        assertEquals(7, options(help).length);
        select("Payment Types");
        key(Canvas.FIRE);
        assertTrue(message().startsWith("Payment Types"));
        command("Ok");
        waitFor(KHelpLauncher.class);
        command("Back");
        waitFor(KLauncher.class);
        command("Exit");

        // The second start finds the "Installation:" setting and skips the install.
        assertFalse(startToSplash("com.beltevex.lytemobile.ExpenseTracker").contains("Install"));
        waitFor(KLauncher.class);
        // The second start wrote no new installation line.
        assertEquals(installed, settings().lastElement());
    }
}
