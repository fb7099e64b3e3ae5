package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.kaos.KChartDisplay;
import com.beltevex.lytemobile.kaos.KComplexwidget;
import com.beltevex.lytemobile.kaos.KHelpLauncher;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KTable;
import com.beltevex.lytemobile.widgets.AddWidget;
import com.beltevex.lytemobile.widgets.MessageWidget;

public class ZenLifeStartTest {

    @Test
    public void installsThenOpensItsLauncherWithHelpAndCharts() throws Exception {
        assertTrue(ExpenseTrackerStartTest.startToSplash("com.beltevex.appsack.ZenLife").contains("Install"));
        KLauncher launcher = (KLauncher) MidletDriver.waitFor(KLauncher.class);
        assertEquals(Arrays.asList("Settings", "Collectibles", "HomeInventory", "Property", "Vault"),
            Arrays.asList(ReadyAppsTest.options(launcher)));
        // The auto-increment Id is the key of the tables that end with it.
        MetaData collectibles = Table.getHandle("Collectibles").metaData;
        assertEquals("Id", collectibles.getElement(collectibles.getKey()).getName());
        MetaData inventory = Table.getHandle("HomeInventory").metaData;
        assertEquals("Id", inventory.getElement(inventory.getKey()).getName());

        MidletDriver.command("Help");
        KHelpLauncher help = (KHelpLauncher) MidletDriver.waitFor(KHelpLauncher.class);
        MidletDriver.command("View");
        MessageWidget topic = (MessageWidget) MidletDriver.waitFor(MessageWidget.class);
        assertTrue(((StringItem) topic.get(1)).getText().startsWith("ZenLife Usage"));
        assertEquals(Arrays.asList("General", "Modify/Delete", "Collectibles", "Property", "Vault", "HomeInventory", "Settings"),
            Arrays.asList(ReadyAppsTest.options(help)));
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KHelpLauncher.class);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KLauncher.class);

        ReadyAppsTest.select("HomeInventory");
        MidletDriver.key(Canvas.FIRE);
        KComplexwidget menu = (KComplexwidget) MidletDriver.waitFor(KComplexwidget.class);
        assertEquals(Arrays.asList("Add To HomeInventory", "Browse HomeInventory", "Group by  Category", "Group by  Location",
            "Chart View of Location", "Chart View of Category"), Arrays.asList(ReadyAppsTest.options(menu)));
        // The start renders the Add form afresh each time it shows it.
        addItem("Laptop", "Living Room", "900", "1");
        addItem("Mower", "Garden", "300", "2");
        addItem("Rake", "Garden", "20", "");
        assertEquals("Add Record Failed. Key column Cannot be blank.", ExpenseTrackerStartTest.message());
        RecordJobsTest.cmd("Ok");
        RecordJobsTest.pick("Browse HomeInventory");
        assertEquals("1:Laptop 2:Mower", ExpenseTrackerStartTest.shown((KTable) MidletDriver.waitFor(KTable.class), "Id", "ItemName"));
        RecordJobsTest.cmd("Back");
        MidletDriver.waitFor(KComplexwidget.class);
        RecordJobsTest.pick("Chart View of Location");
        KChartDisplay chart = (KChartDisplay) MidletDriver.waitFor(KChartDisplay.class);
        RecordJobsTest.sleep(300);
        assertEquals("{GARDEN=300.0, LIVING ROOM=900.0}",
            new java.util.TreeMap((java.util.Map) RecordJobsTest.field(chart, KChartDisplay.class, "chartData")).toString());
    }

    static void addItem(String name, String location, String value, String id) throws Exception {
        MidletDriver.waitFor(KComplexwidget.class);
        RecordJobsTest.pick("Add To HomeInventory");
        MidletDriver.waitFor(AddWidget.class);
        MidletDriver.type("ItemName", name);
        MidletDriver.choose("Location", location);
        MidletDriver.type("CurrentValue", value);
        MidletDriver.type("Id*", id);
        RecordJobsTest.cmd("Ok");
    }
}
