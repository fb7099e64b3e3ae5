/*
 * Builds a store directory from an app made on the phone, then removes that app from the phone, so
 * the only copy left is the one StoreServer serves. The test then drives the midlet from the home
 * screen through Store and Go Online, and checks the listing and the Info text. It installs the
 * app and checks that the same code and the same table bytes come back at the paths it deleted.
 * Last, it launches the app and counts its records. The phoneApp and phoneTable paths are used
 * twice: as the source of the store copy and as the place the install writes to.
 */
package com.beltevex.lytemobile.kaos;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.MidletDriver;
import com.beltevex.lytemobile.utils.SettingsUtility;

import standin.StoreServer;

/** "Go Online" in the home screen's Store, against the store stand-in. */
public class GetWebRADletsWidgetTest {

    @Test
    public void goOnlineListsInformsAndInstallsAnAppThatThenLaunches() throws Exception {
        // the store holds the app "shop", made on the phone and then taken off it; its table of
        // 24 records is over 2 KB
        MidletDriver.shopApp();
        // Opens the shop app's data directory, so the Items handle below is that app's table.
        new SettingsUtility().setRadletDataDir("shop");
        Table items = Table.getHandle("Items");
        // The records run from 3 to 24, so the table holds 24 in all, the count asserted at the
        // end. Each record has a long text, which pushes the file past the 2 KB checked below.
        for (int i = 3; i <= 24; i++)
            MidletDriver.add(items, "Item " + i + " of the stock of the shop, kept on the second shelf"
                    + " by the door at the back of the shop", i);
        items.save();
        // Restores the data directory and drops cached handles, so later lookups start afresh
        // rather than reuse this test's Items handle.
        new SettingsUtility().resetDataDir();
        Table.clearHandles();
        File phoneApp = new File(MidletDriver.root(), "lytemobile/mobileapps/shop.mobile");
        File phoneTable = new File(MidletDriver.root(), "lytemobile/mobiledata/shop/items.dat");
        File store = Files.createTempDirectory("store").toFile();
        File app = new File(store, "apps/shop");
        new File(app, "tables").mkdirs();
        // The three lines are author, category and description. The listing shows them as
        // "shop\nTools\nAnn", and Info shows them as labelled lines.
        Files.write(new File(app, "info").toPath(), Arrays.asList("Ann", "Tools", "Stock of a shop"));
        Files.write(new File(app, "code").toPath(), MidletDriver.appLines(phoneApp));
        byte[] table = Files.readAllBytes(phoneTable.toPath());
        assertTrue(table.length > 2048);
        Files.write(new File(app, "tables/items.dat").toPath(), table);
        // Read while the file still exists, because the next line deletes it and the install must
        // recreate it.
        List<String> code = MidletDriver.appLines(phoneApp);
        phoneApp.delete();
        phoneTable.delete();
        // Port 0 lets the server pick a free port, and http.proxyPort routes the midlet's HTTP
        // requests to it.
        System.setProperty("http.proxyPort", "" + StoreServer.start(0, store).getAddress().getPort());

        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KHomeScreen.class);
        MidletDriver.command("Store");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.key(Canvas.FIRE);
        GetWebRADletsWidget online = (GetWebRADletsWidget) MidletDriver.waitFor(GetWebRADletsWidget.class);
        assertEquals("1 applications in the store.", online.scrollerText);
        assertEquals(Arrays.asList("shop\nTools\nAnn"), Arrays.asList(online.listOptions));
        MidletDriver.command("Info");
        assertEquals("Author: Ann\nCategory: Tools\nDescription: Stock of a shop", MidletDriver.message());
        MidletDriver.command("Ok");
        MidletDriver.waitFor(GetWebRADletsWidget.class);
        MidletDriver.command("Install");
        assertEquals("Application Installation Successful.", MidletDriver.message());
        // The install must write back the same lines and byte-identical table data to the paths
        // deleted above.
        assertEquals(code, MidletDriver.appLines(phoneApp));
        assertArrayEquals(table, Files.readAllBytes(phoneTable.toPath()));

        // back on the home screen the app is listed and launches with its records
        MidletDriver.command("Ok");
        MidletDriver.waitFor(GetWebRADletsWidget.class);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KLauncher.class);
        // LEFT takes the launcher back to the home screen, which must now list the installed app.
        MidletDriver.key(Canvas.LEFT);
        KHomeScreen home = (KHomeScreen) MidletDriver.waitFor(KHomeScreen.class);
        assertEquals(Arrays.asList("shop"), Arrays.asList(home.listOptions));
        MidletDriver.key(Canvas.FIRE);
        MidletDriver.waitFor(KLauncher.class);
        assertEquals(24, Table.getHandle("Items").getIterator().getRecordCount());
    }
}
