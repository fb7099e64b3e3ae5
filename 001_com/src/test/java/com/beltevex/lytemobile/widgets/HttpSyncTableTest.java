package com.beltevex.lytemobile.widgets;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.MidletDriver;
import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.masters.MasterTableHandler;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.utils.SettingsUtility;

import standin.SyncServer;

/** Sync of a table from an app's Sync widget to the sync stand-in. */
public class HttpSyncTableTest {

    private static void add(Table t, String name, int qty) throws Exception {
        Record r = t.createEmptyRec();
        r.set("Name", name);
        r.set("Qty", new Integer(qty));
        t.addRecord(r);
    }

    /** An app "shop" with a table Items (two records) and its Browse and Sync widgets. */
    private static void shop() throws Exception {
        MidletDriver.fileSystem();
        new File(MidletDriver.root(), "lytemobile/mobileapps").mkdirs();
        new SettingsUtility().setRadletDataDir("shop");
        new SettingsUtility().createDataUtilDirs();
        MetaData md = new MetaData();
        md.add("Name", MetaData.STRING);
        md.add("Qty", MetaData.INTEGER);
        md.setKey(0);
        MasterTableHandler.createTable("Items", md);
        Table t = Table.getHandle("Items");
        add(t, "Pen", 2);
        add(t, "Cup", 3);
        t.save();
        Hashtable tableWidgets = new Hashtable();
        tableWidgets.put("Items", new Vector(Arrays.asList(new Byte(RadletUtils.BROWSEWIDGET), new Byte(RadletUtils.HTTPWIDGET))));
        new RadletUtils().createRadletFile("shop", null, tableWidgets, new Hashtable(), null);
        new SettingsUtility().resetDataDir();
        Table.clearHandles();
    }

    private static String sync(String url) throws Exception {
        HttpSyncTable form = (HttpSyncTable) MidletDriver.waitFor(HttpSyncTable.class);
        assertEquals("Sync Items", form.getTitle());
        ((TextField) form.get(1)).setString(url);
        MidletDriver.command("Sync");
        return ((StringItem) ((MessageWidget) MidletDriver.waitFor(MessageWidget.class)).get(1)).getText();
    }

    /** From the message back to the app's screen, and Sync again. */
    private static void again() throws Exception {
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.key(Canvas.FIRE);
    }

    @Test
    public void syncSendsNewChangedAndDeletedRecordsOnceAndShowsRefusals() throws Exception {
        shop();
        File copy = Files.createTempDirectory("sync").toFile();
        String url = "http://127.0.0.1:" + SyncServer.start(0, copy).getAddress().getPort() + "/sync";
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KHomeScreen.class);
        MidletDriver.key(Canvas.FIRE);
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.key(Canvas.DOWN);
        MidletDriver.key(Canvas.FIRE);
        assertEquals("Sync Sucessful!", sync(url));
        File items = new File(copy, "Items.txt");
        assertEquals(Arrays.asList("Name=Pen&Qty=2", "Name=Cup&Qty=3"), Files.readAllLines(items.toPath()));
        Table t = Table.getHandle("Items");
        assertEquals(t.metaData.FRESHFLAG, t.getRecord("Pen").getFlags());

        // a change, a delete and an insert; then a sync with nothing new
        Record cup = t.createEmptyRec();
        cup.set("Name", "Cup");
        cup.set("Qty", new Integer(5));
        t.updateRecord("Cup", cup);
        t.deleteRecord("Pen");
        add(t, "Mug", 1);
        t.save();
        again();
        assertEquals("Sync Sucessful!", sync(url));
        assertEquals(Arrays.asList("Name=Cup&Qty=5", "Name=Mug&Qty=1"), Files.readAllLines(items.toPath()));
        items.setReadOnly();
        again();
        assertEquals("Sync Sucessful!", sync(url));

        // a wrong address, and a delete the server refuses
        again();
        assertEquals("Sync Records Failed. " + url.replace("sync", "nosync"), sync(url.replace("sync", "nosync")));
        t = Table.getHandle("Items");
        add(t, "Box", 4);
        add(t, "Zed", 4);
        t.deleteRecord("Box");
        t.save();
        again();
        assertEquals("Sync Records Failed. DELETE Operation Failed", sync(url));
    }
}
