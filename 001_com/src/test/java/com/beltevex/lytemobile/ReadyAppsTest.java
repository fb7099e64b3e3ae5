package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.kaos.GetWebRADletsWidget;
import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KList;
import com.beltevex.lytemobile.widgets.MessageWidget;

public class ReadyAppsTest {

    /** The rows a kaos list shows. */
    static String[] options(Object list) throws Exception {
        Field f = KList.class.getDeclaredField("listOptions");
        f.setAccessible(true);
        return (String[]) f.get(list);
    }

    /** Moves the current list's selection to the first row that starts with prefix. */
    static void select(String prefix) throws Exception {
        KList list = (KList) MidletDriver.current();
        int row = 0;
        while (!options(list)[row].startsWith(prefix))
            row++;
        for (int i = list.getSelectedIndex(); i != row; i += i < row ? 1 : -1)
            MidletDriver.key(i < row ? Canvas.DOWN : Canvas.UP);
        for (int i = 0; i < 100 && list.getSelectedIndex() != row; i++)
            Thread.sleep(20);
    }

    static KLauncher installAndLaunch(String app, String listed) throws Exception {
        MidletDriver.command("Store");
        MidletDriver.waitFor(KLauncher.class);
        select("Search Local");
        MidletDriver.key(Canvas.FIRE);
        GetWebRADletsWidget store = (GetWebRADletsWidget) MidletDriver.waitFor(GetWebRADletsWidget.class);
        assertTrue(Arrays.asList(options(store)).contains(listed));
        select(app + "\n");
        MidletDriver.command("Install");
        MessageWidget done = (MessageWidget) MidletDriver.waitFor(MessageWidget.class);
        assertEquals("Application Installation Successful.", ((StringItem) done.get(1)).getText());
        MidletDriver.command("Ok");
        MidletDriver.waitFor(GetWebRADletsWidget.class);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KHomeScreen.class);
        select(app);
        MidletDriver.key(Canvas.FIRE);
        return (KLauncher) MidletDriver.waitFor(KLauncher.class);
    }

    @Test
    public void storeInstallsReadyAppsThatLaunchOverTheirTables() throws Exception {
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KHomeScreen.class);

        KLauncher plan = installAndLaunch("ProjectManager", "ProjectManager\nExample Software Labs\nThe smart and easy way to manage"
            + " your projects from your phone. Track multiple projects, tasks, resources. The next time you want to check your"
            + " progress, just pull out your phone.");
        assertEquals(Arrays.asList("Tasks", "Settings", "Resources", " Project"), Arrays.asList(options(plan)));
        // Each project gets its own Tasks and Resources (columns 1 and 2, local auto masters).
        MasterData projects = Table.getHandle("Project").metaData.getMasterData();
        short auto = (short) (projects.HASAUTOMASTER | projects.LOCALAUTOMASTER);
        assertArrayEquals(new short[] {1, auto, 2, auto}, projects.getmasterLinkData());
        MidletDriver.command("Back");
        MidletDriver.waitFor(KHomeScreen.class);

        KLauncher quote = installAndLaunch("QuoteGenerator", "QuoteGenerator\nExample Software Labs\nuQuote is a powerful quotation"
            + " generator on your mobile. Generate and track quotes on the move. Maintain product, customer information.Export"
            + " and send quotations.");
        assertEquals(Arrays.asList("Customers", "Setup", "Products", " Quote"), Arrays.asList(options(quote)));
        // Its seeds reach its own Status table, not the ProjectManager one opened before.
        assertEquals(7, Table.getHandle("Status").getIterator().getRecordCount());
        assertEquals(2, Table.getHandle("Quote").metaData.getMasterData().getmasterLinkData()[2]);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KHomeScreen.class);

        KLauncher expense = installAndLaunch("ExpenseTracker", "ExpenseTracker\nBrightfield Software\nThe expense tracker for your Mobile.");
        assertEquals(Arrays.asList("PaymentTypes", "Categories", " ExpenseSheet"), Arrays.asList(options(expense)));
        assertEquals(8, Table.getHandle("Categories").getIterator().getRecordCount());
        MidletDriver.command("Back");
        MidletDriver.waitFor(KHomeScreen.class);

        KLauncher cric = installAndLaunch("KirKet", "KirKet\nQuillbrook Labs\nKeep track of your favourite tournaments. Never forget"
            + " a match schedule or a tournament status. All right in your pocket.");
        assertEquals(Arrays.asList("Stadia", "Players", "Points", "Settings", " Team", " Matches"), Arrays.asList(options(cric)));
        assertEquals(10, Table.getHandle("Countries").getIterator().getRecordCount());
    }
}
