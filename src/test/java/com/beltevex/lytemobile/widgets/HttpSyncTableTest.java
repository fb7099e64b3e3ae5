package com.beltevex.lytemobile.widgets;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.MidletDriver;
import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KRecordViewer;
import com.beltevex.lytemobile.kaos.KTable;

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

    /** In the table view: the row the key moves to, its record's view and that view's command. */
    private static void row(int key, String command) throws Exception {
        MidletDriver.waitFor(KTable.class);
        MidletDriver.key(key);
        MidletDriver.key(Canvas.FIRE);
        MidletDriver.waitFor(KRecordViewer.class);
        MidletDriver.command(command);
    }

    /** From the message to the app's table view, the launcher's first row. */
    private static KTable toView() throws Exception {
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.key(Canvas.UP);
        MidletDriver.key(Canvas.FIRE);
        return (KTable) MidletDriver.waitFor(KTable.class);
    }

    /** From the table view to the Sync screen. */
    private static void toSync() throws Exception {
        MidletDriver.waitFor(KTable.class);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.key(Canvas.DOWN);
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

        // the app launched again, in its table view a change (the view lists Cup again), a delete
        // and an insert; then a sync with nothing new
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.key(Canvas.LEFT);
        MidletDriver.waitFor(KHomeScreen.class);
        MidletDriver.key(Canvas.FIRE);
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.key(Canvas.FIRE);
        row(Canvas.DOWN, "Edit");
        MidletDriver.waitFor(EditWidget.class);
        MidletDriver.type("Qty", "5");
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KRecordViewer.class);
        MidletDriver.key(Canvas.LEFT);
        row(Canvas.UP, "Delete");
        MidletDriver.waitFor(DeleteWidget.class);
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KTable.class);
        MidletDriver.command("Add Record");
        MidletDriver.waitFor(AddWidget.class);
        MidletDriver.type("Name*", "Mug");
        MidletDriver.type("Qty", "1");
        MidletDriver.command("Ok");
        toSync();
        assertEquals("Sync Sucessful!", sync(url));
        assertEquals(Arrays.asList("Name=Cup&Qty=5", "Name=Mug&Qty=1"), Files.readAllLines(items.toPath()));

        // the view after that sync (which reopened the table) lists the table as it is: without
        // Mug (the last record) once deleted there, and with a record added there after later syncs
        KTable view = toView();
        row(Canvas.DOWN, "Delete");
        MidletDriver.waitFor(DeleteWidget.class);
        MidletDriver.command("Ok");
        assertEquals("Cup", MidletDriver.shown(view, "Name"));
        toSync();
        assertEquals("Sync Sucessful!", sync(url));
        assertEquals(Arrays.asList("Name=Cup&Qty=5"), Files.readAllLines(items.toPath()));
        items.setReadOnly();
        again();
        assertEquals("Sync Sucessful!", sync(url));

        // a wrong address; Box added in the view and then deleted, a delete the server refuses
        again();
        assertEquals("Sync Records Failed. " + url.replace("sync", "nosync"), sync(url.replace("sync", "nosync")));
        toView();
        MidletDriver.command("Add Record");
        MidletDriver.waitFor(AddWidget.class);
        MidletDriver.type("Name*", "Box");
        MidletDriver.type("Qty", "4");
        MidletDriver.command("Ok");
        assertEquals("Cup Box", MidletDriver.shown(view, "Name"));
        t = Table.getHandle("Items");
        MidletDriver.add(t, "Zed", 4);
        t.deleteRecord("Box");
        t.save();
        toSync();
        assertEquals("Sync Records Failed. DELETE Operation Failed", sync(url));
    }
}
