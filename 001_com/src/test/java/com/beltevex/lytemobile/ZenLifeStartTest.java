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
        ReadyAppsTest.select("Chart View of Location");
        MidletDriver.key(Canvas.FIRE);
        MidletDriver.waitFor(KChartDisplay.class);
    }
}
