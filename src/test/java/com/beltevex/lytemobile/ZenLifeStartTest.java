/*
 * Starts the ZenLife MIDlet on an emptied phone and checks its first install. An install that
 * cannot write its app file must not be recorded as done. A good install opens a launcher with
 * help, the HomeInventory menu, adds, a browse and a location chart. addItem fills the
 * HomeInventory Add form by label for every record. The chart part also paints the legend from
 * each entry on the test thread and checks for ten distinct colours.
 */
package com.beltevex.lytemobile;

import static com.beltevex.lytemobile.MidletDriver.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.kaos.KChartDisplay;
import com.beltevex.lytemobile.kaos.KComplexwidget;
import com.beltevex.lytemobile.kaos.KHelpLauncher;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KTable;
import com.beltevex.lytemobile.widgets.AddWidget;

public class ZenLifeStartTest {

    /** An empty phone, and the data folder a new start has (a failed install leaves its own set). */
    @Before
    public void emptyPhone() {
        SettingsTest.delete(root());
        new com.beltevex.lytemobile.utils.SettingsUtility().resetDataDir();
    }

    @Test
    public void installThatCannotWriteItsAppFileIsNotMarkedDone() throws Exception {
        // The app file's path is blocked before the start so the install fails; each UTF string in
        // the settings file is then read, and none may start with Installation:.
        ExpenseTrackerStartTest.blockAppFile("zenlife/mobileapps/zenlife.mobile");
        startToSplash("com.beltevex.appsack.ZenLife");
        assertTrue(message().startsWith("Not able to start ZenLife."));
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(new java.io.File(root(), "zenlife/lytesettings")));
        // available() counts the bytes left in the file stream, so the loop reads strings until
        // the end.
        while (in.available() > 0)
            assertFalse(in.readUTF().startsWith("Installation:"));
        in.close();
    }

    @Test
    public void installsThenOpensItsLauncherWithHelpAndCharts() throws Exception {
        // On a first start the text startToSplash returns must mention Install.
        assertTrue(startToSplash("com.beltevex.appsack.ZenLife").contains("Install"));
        KLauncher launcher = (KLauncher) waitFor(KLauncher.class);
        assertEquals(Arrays.asList("Settings", "Collectibles", "HomeInventory", "Property", "Vault"),
            Arrays.asList(options(launcher)));
        // The auto-increment Id is the key of the tables that end with it.
        MetaData collectibles = Table.getHandle("Collectibles").metaData;
        assertEquals("Id", collectibles.getElement(collectibles.getKey()).getName());
        MetaData inventory = Table.getHandle("HomeInventory").metaData;
        assertEquals("Id", inventory.getElement(inventory.getKey()).getName());

        command("Help");
        KHelpLauncher help = (KHelpLauncher) waitFor(KHelpLauncher.class);
        command("View");
        assertTrue(message().startsWith("ZenLife Usage"));
        assertEquals(Arrays.asList("General", "Modify/Delete", "Collectibles", "Property", "Vault", "HomeInventory", "Settings"),
            Arrays.asList(options(help)));
        command("Ok");
        waitFor(KHelpLauncher.class);
        command("Back");
        waitFor(KLauncher.class);

        select("HomeInventory");
        key(Canvas.FIRE);
        KComplexwidget menu = (KComplexwidget) waitFor(KComplexwidget.class);
        assertEquals(Arrays.asList("Add To HomeInventory", "Browse HomeInventory", "Group by  Category", "Group by  Location",
            "Chart View of Location", "Chart View of Category"), Arrays.asList(options(menu)));
        // The start renders the Add form afresh each time it shows it.
        addItem("Laptop", "Living Room", "900", "1");
        addItem("Mower", "Garden", "300", "2");
        // Rake has an empty Id, so its add is refused, and the browse shows only 1:Laptop and
        // 2:Mower.
        addItem("Rake", "Garden", "20", "");
        assertEquals("Add Record Failed. Key column Cannot be blank.", message());
        command("Ok");
        pick("Browse HomeInventory");
        assertEquals("1:Laptop 2:Mower", shown((KTable) waitFor(KTable.class), "Id", "ItemName"));
        command("Back");
        waitFor(KComplexwidget.class);
        pick("Chart View of Location");
        KChartDisplay chart = (KChartDisplay) waitFor(KChartDisplay.class);
        StartTest.pauseAndResume();
        assertSame("a resume keeps the screen", chart, current());
        sleep(300);
        // Each location's CurrentValue, with the name upper-cased: Garden 300 from the mower,
        // Living Room 900 from the laptop.
        assertEquals("{GARDEN=300.0, LIVING ROOM=900.0}",
            new java.util.TreeMap((java.util.Map) field(chart, KChartDisplay.class, "chartData")).toString());

        // Ten locations, one worth a millionth of the total: each has its own colour, and the legend
        // shows every share.
        command("Back");
        // Eight more rooms make ten locations with Ids 3 to 10; the ten values add up to
        // 100000.001: 900 + 300 + 0.001 + 14800 + six times 14000.
        String[] rooms = {"Dining Room", "Master BedRoom", "Kitchen", "Master Study", "Kids Bedroom",
            "Guest Bedroom", "Garage", "Play Area"};
        for (int i = 0; i < rooms.length; i++)
            addItem("Item" + i, rooms[i], i == 0 ? "0.001" : i == 1 ? "14800" : "14000", String.valueOf(3 + i));
        // Picking the chart again must give the same screen object as before.
        assertSame(chart, pick("Chart View of Location"));
        sleep(300);
        idle();
        // The legend from each entry down, painted on this thread so that a throw fails the test.
        Graphics g = Image.createImage(chart.getWidth(), chart.getHeight()).getGraphics();
        java.lang.reflect.Field start = KChartDisplay.class.getDeclaredField("startIndex");
        start.setAccessible(true);
        // The chart is set to page 2, then startIndex is set to each of 0 to 9 in turn, with one
        // paint per index.
        chart.setPage(2);
        for (int i = 0; i < 10; i++) {
            start.setInt(chart, i);
            chart.paint(g);
        }
        int[] colours = (int[]) field(chart, KChartDisplay.class, "legendColour");
        java.util.Set distinct = new java.util.HashSet();
        for (int i = 0; i < colours.length; i++)
            distinct.add(new Integer(colours[i]));
        // Ten locations must get ten different legend colours.
        assertEquals(10, distinct.size());
    }

    /**
     * Starts from the HomeInventory menu each time and finds fields by label, Id* being the Id
     * field's label.
     */
    static void addItem(String name, String location, String value, String id) throws Exception {
        waitFor(KComplexwidget.class);
        pick("Add To HomeInventory");
        waitFor(AddWidget.class);
        type("ItemName", name);
        choose("Location", location);
        type("CurrentValue", value);
        type("Id*", id);
        command("Ok");
    }
}
