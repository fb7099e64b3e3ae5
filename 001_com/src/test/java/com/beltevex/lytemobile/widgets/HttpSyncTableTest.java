package com.beltevex.lytemobile.widgets;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.MidletDriver;
import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KLauncher;

import standin.SyncServer;

/** Sync of a table from an app's Sync widget to the sync stand-in. */
public class HttpSyncTableTest {

    private static String sync(String url) throws Exception {
        HttpSyncTable form = (HttpSyncTable) MidletDriver.waitFor(HttpSyncTable.class);
        assertEquals("Sync Items", form.getTitle());
        ((TextField) form.get(1)).setString(url);
        MidletDriver.command("Sync");
        return MidletDriver.message();
    }

    /** From the message back to the app's screen, and Sync again. */
    private static void again() throws Exception {
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.key(Canvas.FIRE);
    }

    @Test
    public void syncSendsNewChangedAndDeletedRecordsOnceAndShowsRefusals() throws Exception {
        MidletDriver.shopApp();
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
        MidletDriver.add(t, "Mug", 1);
        t.save();
        again();
        assertEquals("Sync Sucessful!", sync(url));
        assertEquals(Arrays.asList("Name=Cup&Qty=5", "Name=Mug&Qty=1"), Files.readAllLines(items.toPath()));
        t = Table.getHandle("Items");
        t.deleteRecord("Mug"); // the last record
        t.save();
        again();
        assertEquals("Sync Sucessful!", sync(url));
        assertEquals(Arrays.asList("Name=Cup&Qty=5"), Files.readAllLines(items.toPath()));
        items.setReadOnly();
        again();
        assertEquals("Sync Sucessful!", sync(url));

        // a wrong address, and a delete the server refuses
        again();
        assertEquals("Sync Records Failed. " + url.replace("sync", "nosync"), sync(url.replace("sync", "nosync")));
        t = Table.getHandle("Items");
        MidletDriver.add(t, "Box", 4);
        MidletDriver.add(t, "Zed", 4);
        t.deleteRecord("Box");
        t.save();
        again();
        assertEquals("Sync Records Failed. DELETE Operation Failed", sync(url));
    }
}
