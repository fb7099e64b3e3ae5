/*
 * Shares the phone's shop app with a store served by StoreServer, and checks that the store keeps
 * what the phone had. The code lines and table bytes are read before the midlet starts, and the
 * store's categories file supplies the Share form's category choices. After Ok, the store
 * directory must hold info, code and tables/items.dat matching the phone's copies.
 */
package com.beltevex.lytemobile.widgets;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.beltevex.lytemobile.MidletDriver;
import com.beltevex.lytemobile.kaos.KHomeScreen;

import standin.StoreServer;

/** Share an app to the store stand-in, which stores its code and tables. */
public class ShareRadletTest {

    @Test
    public void aSharedAppIsStoredWithItsCodeAndTables() throws Exception {
        MidletDriver.shopApp();
        File phoneApp = new File(MidletDriver.root(), "lytemobile/mobileapps/shop.mobile");
        File phoneTable = new File(MidletDriver.root(), "lytemobile/mobiledata/shop/items.dat");
        List<String> code = MidletDriver.appLines(phoneApp);
        byte[] table = Files.readAllBytes(phoneTable.toPath());
        File store = Files.createTempDirectory("store").toFile();
        // Each line of this file becomes one category option on the Share form, so the form shows
        // 2.
        Files.write(new File(store, "categories").toPath(), Arrays.asList("Games", "Tools"));
        System.setProperty("http.proxyPort", "" + StoreServer.start(0, store).getAddress().getPort());

        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KHomeScreen.class);
        MidletDriver.command("Applications");
        MidletDriver.waitFor(RadletManager.class);
        MidletDriver.command("Share");
        ShareRadlet share = (ShareRadlet) MidletDriver.waitFor(ShareRadlet.class);
        ChoiceGroup category = (ChoiceGroup) share.get(2);
        assertEquals(2, category.size());
        // Index 1 selects Tools, which the store writes as the second line of info.
        category.setSelectedIndex(1, true);
        ((TextField) share.get(5)).setString("ann@example.org");
        ((ChoiceGroup) share.get(7)).setSelectedIndex(0, true);
        MidletDriver.command("Ok");
        assertTrue(MidletDriver.message().startsWith("Application successfully submitted"));
        File app = new File(store, "apps/shop");
        // The name and description lines are not typed by this test. They come from the app being
        // shared.
        assertEquals(Arrays.asList("MyName", "Tools", "This is a shop"), Files.readAllLines(new File(app, "info").toPath()));
        assertEquals(code, Files.readAllLines(new File(app, "code").toPath()));
        assertArrayEquals(table, Files.readAllBytes(new File(app, "tables/items.dat").toPath()));
    }
}
