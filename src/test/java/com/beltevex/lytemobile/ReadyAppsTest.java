/*
 * Installs apps bundled with the store through the store's local search, and checks each app's
 * launcher options and the tables its install brings. Before each test the whole root is wiped and
 * the data folder is reset, so each test starts the midlet itself. The first test installs four
 * apps one after another, returning to the home screen between them, so a later app's tables can
 * be told apart from an earlier one's. The second test turns the apps folder into a plain file, so
 * that every listed install fails.
 */
package com.beltevex.lytemobile;

import static com.beltevex.lytemobile.MidletDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.kaos.GetWebRADletsWidget;
import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KLauncher;

public class ReadyAppsTest {

    /** An empty phone, and the data folder a new start has (a failed install leaves its own set). */
    @Before
    public void emptyPhone() {
        SettingsTest.delete(root());
        new com.beltevex.lytemobile.utils.SettingsUtility().resetDataDir();
    }

    static KLauncher installAndLaunch(String app, String listed) throws Exception {
        // The store's listing must contain the app's entry: name, vendor and description, one per
        // line. The entry is then selected and FIRE opens its launcher.
        assertTrue(installLocal(app).contains(listed));
        select(app);
        key(Canvas.FIRE);
        return (KLauncher) waitFor(KLauncher.class);
    }

    @Test
    public void storeInstallsReadyAppsThatLaunchOverTheirTables() throws Exception {
        start("com.beltevex.lytemobile.lyteMobile");
        waitFor(KHomeScreen.class);

        KLauncher plan = installAndLaunch("ProjectManager", "ProjectManager\nExample Software Labs\nThe smart and easy way to manage"
            + " your projects from your phone. Track multiple projects, tasks, resources. The next time you want to check your"
            + " progress, just pull out your phone.");
        assertEquals(Arrays.asList("Tasks", "Settings", "Resources", " Project"), Arrays.asList(options(plan)));
        // Each project gets its own Tasks and Resources (columns 1 and 2, local auto masters).
        MasterData projects = Table.getHandle("Project").metaData.getMasterData();
        // Both flags combined into the one value expected for each linked column.
        short auto = (short) (projects.HASAUTOMASTER | projects.LOCALAUTOMASTER);
        // Pairs of column index and flags: columns 1 and 2 each carry HASAUTOMASTER and
        // LOCALAUTOMASTER.
        assertArrayEquals(new short[] {1, auto, 2, auto}, projects.getmasterLinkData());
        command("Back");
        waitFor(KHomeScreen.class);

        KLauncher quote = installAndLaunch("QuoteGenerator", "QuoteGenerator\nExample Software Labs\nuQuote is a powerful quotation"
            + " generator on your mobile. Generate and track quotes on the move. Maintain product, customer information.Export"
            + " and send quotations.");
        assertEquals(Arrays.asList("Customers", "Setup", "Products", " Quote"), Arrays.asList(options(quote)));
        // Its seeds reach its own Status table, not the ProjectManager one opened before.
        assertEquals(7, Table.getHandle("Status").getIterator().getRecordCount());
        // Element 2 is the column index of the second link pair.
        assertEquals(2, Table.getHandle("Quote").metaData.getMasterData().getmasterLinkData()[2]);
        command("Back");
        waitFor(KHomeScreen.class);

        KLauncher expense = installAndLaunch("ExpenseTracker", "ExpenseTracker\nBrightfield Software\nThe expense tracker for your Mobile.");
        assertEquals(Arrays.asList("PaymentTypes", "Categories", " ExpenseSheet"), Arrays.asList(options(expense)));
        assertEquals(8, Table.getHandle("Categories").getIterator().getRecordCount());
        command("Back");
        waitFor(KHomeScreen.class);

        KLauncher cric = installAndLaunch("KirKet", "KirKet\nQuillbrook Labs\nKeep track of your favourite tournaments. Never forget"
            + " a match schedule or a tournament status. All right in your pocket.");
        assertEquals(Arrays.asList("Stadia", "Players", "Points", "Settings", " Team", " Matches"), Arrays.asList(options(cric)));
        assertEquals(10, Table.getHandle("Countries").getIterator().getRecordCount());
    }

    @Test
    public void storeReportsAnAppWhoseFileCannotBeWrittenAsNotInstalled() throws Exception {
        start("com.beltevex.lytemobile.lyteMobile");
        waitFor(KHomeScreen.class);
        // A file where the apps' folder is: no app file can be written there.
        File apps = new File(root(), "lytemobile/mobileapps");
        // The folder is deleted and a plain file is created at its path, so writing any app file
        // fails with "Not a directory".
        SettingsTest.delete(apps);
        assertTrue(apps.createNewFile());
        command("Store");
        String[] names = {"LifeTracker", "InfoVault", "FitnessViewer", "TimeLogger", "ProjectManager", "RetailInventory",
            "QuoteGenerator", "LeadManager", "ExpenseTracker", "KirKet"};
        for (int i = 0; i < names.length; i++) {
            pick("Search Local");
            waitFor(GetWebRADletsWidget.class);
            select(names[i] + "\n");
            command("Install");
            // The app name is the assertion message, so a failure shows which of the ten installs
            // broke.
            assertEquals(names[i], "Couldnot Fetch Application Info.Not a directory", message());
            // After each failed install the data folder setting must be "mobiledata/" again.
            assertEquals("mobiledata/", LMGlobals.lyteMobileDataDir);
            command("Ok");
            // Ok returns to the launcher, where the next pass picks Search Local again.
            waitFor(KLauncher.class);
        }
    }
}
