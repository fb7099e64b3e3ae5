/*
 * Drives the app through the emulator to check record jobs in two installed apps. It covers adding
 * time-sheet rows, including duplicate and blank-key refusals, then browsing and searching a grid,
 * keeping rows across Properties, a grouped product menu with a picture, viewing a record,
 * grouping and charting. The helpers chain: newSheet makes a TimeSheet instance and returns its
 * menu, addRow fills that instance's Add form, and sheetGrid combines both into a filled grid.
 * fire then opens the grid's selected row. Results are checked on screen, in the stored tables
 * through rows, and in private fields read by name.
 */
package com.beltevex.lytemobile;

import static com.beltevex.lytemobile.MidletDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Display.ChartDisplay;
import com.beltevex.lytemobile.widgets.AddMasterWidget;
import com.beltevex.lytemobile.widgets.AddWidget;
import com.beltevex.lytemobile.widgets.MessageWidget;
import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KComplexwidget;
import com.beltevex.lytemobile.kaos.KGroupedList;
import com.beltevex.lytemobile.kaos.KRecordBrowser;
import com.beltevex.lytemobile.widgets.GroupedListManager;
import com.beltevex.lytemobile.kaos.KPictureViewer;
import com.beltevex.lytemobile.kaos.PageView;
import com.beltevex.lytemobile.utils.CapturedImage;
import com.beltevex.lytemobile.kaos.KRecordViewer;
import com.beltevex.lytemobile.kaos.KTable;

/** The record jobs inside the ready-made apps TimeLogger and RetailInventory. */
public class RecordJobsTest {

    /**
     * Set once by install; launch shows this same screen object again instead of looking it up
     * each time.
     */
    static KHomeScreen home;

    /**
     * Runs once for the whole class, so installed apps and records written by one test stay for
     * the next; each test uses its own sheet name (Add, Browse, Props, Grp, Pie) so their tables
     * do not meet.
     */
    @BeforeClass
    public static void install() throws Exception {
        start("com.beltevex.lytemobile.lyteMobile");
        home = (KHomeScreen) waitFor(KHomeScreen.class);
        installLocal("TimeLogger");
        installLocal("RetailInventory");
    }

    /** Launches an installed app from the home screen. */
    static KLauncher launch(String app) throws Exception {
        show(home);
        // Redrawn before choosing, so the choice is made on the screen's current list.
        home.render();
        select(app);
        command("Launch");
        return (KLauncher) waitFor(KLauncher.class);
    }

    /** TimeLogger's TimeSheet template: Add New, name, Ok, Properties Ok; gives the instance's menu. */
    static KLauncher newSheet(String name) throws Exception {
        launch("TimeLogger");
        pick("TimeSheet");
        command("Add New");
        type(1, name);
        command("Ok");
        command("Ok");
        return (KLauncher) waitFor(KLauncher.class);
    }

    /** Adds a TimeSheet row on the instance's Add screen (ID, Hours, Task, Category). */
    static void addRow(String id, String hours, String task, String category) throws Exception {
        // Waits for the Add form before typing, so the values land on it and not on the menu the
        // Add entry was picked from.
        waitFor(AddWidget.class);
        type(1, id);
        type(4, hours);
        // An empty task or category leaves that choice as it is, which sheetGrid relies on for
        // both.
        if (task.length() > 0)
            choose(3, task);
        if (category.length() > 0)
            choose(5, category);
        command("Ok");
    }

    /** Adds a value to a one-column master (Tasks, Category) from the record form's "Add <table>". */
    static void addLinked(String table, String value) throws Exception {
        // Remembers the record form so the loop below can wait until it is current again after the
        // master's Add screen closes; it gives up after 100 polls of 20 ms, about two seconds,
        // without failing.
        Displayable rec = current();
        command("Add " + table);
        type(1, value);
        command("Ok");
        for (int i = 0; i < 100 && current() != rec; i++)
            sleep(20);
    }

    /**
     * Reads each stored record of the table in iterator order, straight from the store rather than
     * from any screen, so tests can check what was actually saved.
     */
    static Vector rows(String table) throws Exception {
        Vector v = new Vector();
        RecordsIterator it = Table.getHandle(table).getIterator();
        while (it.hasNext())
            v.addElement(it.getNext());
        return v;
    }

    /**
     * Two Tasks and one Category are added first, so the Task choice holds exactly two entries.
     * Then come a good row, a second good row, a duplicate of key 2 and a blank key; only the
     * first two reach the table, in the order added.
     */
    @Test
    public void j1AddRecord() throws Exception {
        KLauncher sheet = newSheet("Add");
        pick("Add TimeSheet_Add");
        addLinked("Tasks", "Design");
        addLinked("Tasks", "Test");
        addLinked("Category", "Work");
        ChoiceGroup tasks = (ChoiceGroup) form().get(3);
        assertEquals(2, tasks.size());
        addRow("1", "2.5", "Test", "Work");
        // After a good Ok the sheet's own menu is current again, the very object newSheet
        // returned.
        assertSame(sheet, current());
        pick("Add TimeSheet_Add");
        addRow("2", "4", "Design", "Work");
        pick("Add TimeSheet_Add");
        // Same ID 2 as the row before, so the add is refused as a duplicate even though the hours
        // differ.
        addRow("2", "1", "Design", "Work");
        waitFor(MessageWidget.class);
        assertEquals("Add Record Failed. Duplicate Record.", message());
        command("Ok");
        pick("Add TimeSheet_Add");
        addRow("", "1", "Design", "Work");
        waitFor(MessageWidget.class);
        assertEquals("Add Record Failed. Key column Cannot be blank.", message());
        // The table is named TimeSheet_ plus the instance name given to newSheet.
        Vector rows = rows("TimeSheet_Add");
        assertEquals(2, rows.size());
        Record r = (Record) rows.elementAt(0);
        assertEquals("1", r.getAsString("ID"));
        assertEquals("Test", r.getAsString("Task"));
        assertEquals("2.5", r.getAsString("Hours"));
        assertEquals("Work", r.getAsString("Category"));
        assertEquals("Design", ((Record) rows.elementAt(1)).getAsString("Task"));
    }

    /** A TimeSheet instance holding rows 1..n, shown in its grid. */
    static KTable sheetGrid(String name, int n) throws Exception {
        newSheet(name);
        for (int i = 1; i <= n; i++) {
            pick("Add TimeSheet_" + name);
            // Row i has ID and Hours both i and no task or category, so with rows listed in the
            // order added, the k-th grid row opens key k.
            addRow(String.valueOf(i), String.valueOf(i), "", "");
        }
        pick("TimeSheet_" + name);
        return (KTable) waitFor(KTable.class);
    }

    /** FIRE on the grid's selection; gives the key of the record it opens. */
    static String fire() throws Exception {
        key(Canvas.FIRE);
        KRecordViewer v = (KRecordViewer) waitFor(KRecordViewer.class);
        // The viewer's private keyValue field gives the key of the record it opened.
        return (String) field(v, KRecordViewer.class, "keyValue");
    }

    @Test
    public void j2Browse() throws Exception {
        KTable grid = sheetGrid("Browse", 12);
        int maxRows = intField(grid, KTable.class, "maxRows");
        // The page must be shorter than the 12 rows, or the paging below would never leave the
        // first page.
        assertTrue(maxRows < 12);
        // Starting on row 1, maxRows+1 DOWN presses land on row maxRows+2; for example, with
        // maxRows 8, nine presses open key 10.
        for (int i = 0; i < maxRows + 1; i++)
            key(Canvas.DOWN);
        assertEquals(String.valueOf(maxRows + 2), fire());
        // Shows the grid again after the viewer; the asserts that follow expect its selection to
        // be kept.
        show(grid);
        // RIGHT scrolls the columns so the first drawn column is past 0; LEFT brings it back to 0.
        key(Canvas.RIGHT);
        assertTrue(intField(grid, KTable.class, "firstColumnRendered") > 0);
        key(Canvas.LEFT);
        assertEquals(0, intField(grid, KTable.class, "firstColumnRendered"));
        int[] up = (int[]) field(grid, KTable.class, "upNav");
        // Taps one pixel inside the up arrow's corner, with upNav holding x then y; from key
        // maxRows+2 the row FIRE opens becomes maxRows.
        display().pointerPressed(up[0] + 1, up[1] + 1);
        sleep(200);
        assertEquals(String.valueOf(maxRows), fire());
        show(grid);
        key(Canvas.DOWN);
        // Searching ID for 1 keeps 4 of the 12 rows, IDs 1, 10, 11 and 12, those holding the digit
        // 1.
        command("Search");
        choose(1, "ID");
        type(2, "1");
        command("Ok");
        sleep(200);
        RecordsIterator shown = (RecordsIterator) field(grid, KTable.class, "filteredRecordsIterator");
        assertEquals(4, shown.getRecordCount());
        // The search from page 2 lists its rows from the first; DOWN and taps stay within them.
        assertEquals("1", fire());
        show(grid);
        // DOWN stops at the last of the 4 found rows, so five presses from ID 1 still end on 12.
        for (int i = 0; i < 5; i++)
            key(Canvas.DOWN);
        assertEquals("12", fire());
        show(grid);
        int top = intField(grid, KTable.class, "tableBeginMarker"), row = intField(grid, KTable.class, "rowSizeMarker");
        // Taps the middle of the fifth data row (top marker plus 4.5 row heights), below the 4
        // found rows, so the FIRE after it opens nothing and the grid stays current.
        display().pointerPressed(20, top + 4 * row + row / 2);
        key(Canvas.FIRE);
        sleep(200);
        assertSame(grid, current());
        // A sheet with no rows: a tap near its bottom and LEFT must not fail, LEFT returns to the
        // sheet's menu, and selectedRow stays 1.
        KTable empty = sheetGrid("Empty", 0);
        display().pointerPressed(20, empty.getHeight() - 20);
        key(Canvas.LEFT);
        waitFor(KLauncher.class);
        assertEquals(1, intField(empty, KTable.class, "selectedRow"));
    }

    /**
     * Confirming Properties unchanged must return to the same grid and leave both rows saved; they
     * are read through a new Table opened by name, not through the handle from getHandle.
     */
    @Test
    public void j11PropertiesKeepTheRows() throws Exception {
        KTable grid = sheetGrid("Props", 2);
        command("Properties");
        waitFor(AddMasterWidget.class);
        command("Ok");
        assertSame(grid, current());
        Table saved = new Table("TimeSheet_Props");
        saved.open();
        assertEquals(2, saved.getIterator().getRecordCount());
    }

    /**
     * Set once the products exist, so they are added only once per class run, whichever test calls
     * products first.
     */
    static boolean productsAdded;

    /** RetailInventory's Products menu (a grouped menu) with products "Bolt" (a picture) and "Nut" (none). */
    static KComplexwidget products() throws Exception {
        launch("RetailInventory");
        if (productsAdded)
            return (KComplexwidget) pick("Products");
        productsAdded = true;
        KComplexwidget menu = (KComplexwidget) pick("Products");
        pick("Add To Products");
        type(1, "Bolt");
        AddWidget add = (AddWidget) form();
        // The picture file is copied into the app's pics folder under the emulated root before the
        // Add form is told of it.
        java.io.File pics = new java.io.File(root(), "lytemobile/mobiledata/retailinventory/pics");
        java.io.InputStream in = RecordJobsTest.class.getResourceAsStream("/lyteMobile_small.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(pics, "Products_Picture"));
        for (int b; (b = in.read()) != -1;)
            out.write(b);
        out.close();
        CapturedImage shot = new CapturedImage();
        shot.colName = "Picture";
        shot.imageFileName = "Products_Picture";
        // Passes the form a captured image for its Picture column with code 15; after Ok, the
        // stored Picture value is the name j10 and j3 expect.
        add.notify((byte) 15, shot);
        command("Ok");
        pick("Add To Products");
        type(1, "Nut");
        command("Ok");
        return menu;
    }

    /**
     * The grouped menu lists Add and Browse for three tables and one Group by entry, where the
     * double space in 'Group by  Category' is part of the expected text. Bolt's Picture holds a
     * stored name, while Nut's is empty.
     */
    @Test
    public void j10GroupedMenu() throws Exception {
        KComplexwidget menu = products();
        assertEquals("[Add To Products, Browse Products, Add To Location, Browse Location, Add To Categories, Browse Categories, Group by  Category]",
                java.util.Arrays.asList(options(menu)).toString());
        assertTrue(pick("Browse Products") instanceof KTable);
        Vector rows = rows("Products");
        assertEquals("Products__6_Bolt", ((Record) rows.elementAt(0)).getAsString("Picture"));
        assertEquals("", ((Record) rows.elementAt(1)).getAsString("Picture"));
    }

    /**
     * Opens the first product in the viewer. The first page must stop between rows 2 and 12, so
     * the record spans more than one page, and DOWN starts the next page at lastRowRendered+1.
     */
    @Test
    public void j3ViewRecord() throws Exception {
        products();
        pick("Browse Products");
        waitFor(KTable.class);
        fire();
        KRecordViewer v = (KRecordViewer) current();
        sleep(200);
        int stop = intField(v, KRecordViewer.class, "lastRowRendered");
        assertTrue(stop > 1 && stop < 13);
        key(Canvas.DOWN);
        assertEquals(stop + 1, ((PageView) field(v, KRecordViewer.class, "currentPage")).getFirstRow());
        // Expand sets printDetail; after UP, number key 1 opens the picture viewer on Bolt's
        // stored image name.
        command("Expand");
        assertTrue(((Boolean) field(v, KRecordViewer.class, "printDetail")).booleanValue());
        key(Canvas.UP);
        display().keyPressed(Canvas.KEY_NUM1);
        Displayable pic = waitFor(KPictureViewer.class);
        assertEquals("Products__6_Bolt", field(pic, KPictureViewer.class, "imageFileName"));
    }

    /**
     * Grouping by Category lists Home, and FIRE on Home browses exactly one key. A
     * GroupedListManager built on the same table's Date column gives a single group for the one
     * row.
     */
    @Test
    public void j8Grouped() throws Exception {
        newSheet("Grp");
        pick("Add TimeSheet_Grp");
        addLinked("Category", "Home");
        addRow("1", "1", "", "Home");
        KGroupedList groups = (KGroupedList) pick("Group Category");
        sleep(300);
        String[] values = options(groups);
        assertTrue(java.util.Arrays.asList(values).contains("Home"));
        select("Home");
        key(Canvas.FIRE);
        KRecordBrowser rows = (KRecordBrowser) waitFor(KRecordBrowser.class);
        assertEquals(1, ((Vector) field(rows, KRecordBrowser.class, "keyValues")).size());
        GroupedListManager byDate = new GroupedListManager("TimeSheet_Grp", "Date");
        assertEquals(1, byDate.getGroupKeys().length);
    }

    /**
     * Three rows with hours 1 each: ID 2 in Garden, IDs 1 and 3 in Kitchen. The chart gives
     * GARDEN=1, KITCHEN=2, category names come out upper case, and counting rows or summing hours
     * both give those numbers here.
     */
    @Test
    public void j6Chart() throws Exception {
        KLauncher sheet = newSheet("Pie");
        pick("Add TimeSheet_Pie");
        addLinked("Category", "Garden");
        addLinked("Category", "Kitchen");
        for (int i = 1; i <= 3; i++) {
            // The first row goes on the Add form already opened to add the categories; later rows
            // reopen it.
            if (i > 1)
                pick("Add TimeSheet_Pie");
            addRow(String.valueOf(i), "1", "", i == 2 ? "Garden" : "Kitchen");
        }
        pick("Chart TimeSheet_Pie");
        choose(1, "Category");
        command("Select");
        ChartDisplay pie = (ChartDisplay) waitFor(ChartDisplay.class);
        // Copied into a TreeMap so the keys print sorted, whatever order the chart's map keeps.
        assertEquals("{GARDEN=1, KITCHEN=2}", new java.util.TreeMap((java.util.Map) field(pie, ChartDisplay.class, "chartData")).toString());
        // Back from the chart and Cancel on the column choice must both return to the same sheet
        // menu.
        command("Back");
        assertSame(sheet, waitFor(KLauncher.class));
        pick("Chart TimeSheet_Pie");
        command("Cancel");
        assertSame(sheet, current());
    }
}
