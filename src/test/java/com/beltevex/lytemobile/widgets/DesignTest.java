/*
 * Runs the home screen's design jobs for one app, Shop. The four tests run in name order (a to d)
 * against one midlet started once for the class, so each test begins on the screen the previous
 * one left and sees the files it wrote. a designs and deletes tables, b adds widgets and saves the
 * app, c launches every row, and d reopens the app, saves it smaller and deletes it. The helpers
 * wrap MidletDriver. pick, options and shown read the current form. go, message, waitTitle and
 * waitFor poll up to 200 times 50 ms, about 10 s, and then assert.
 */
package com.beltevex.lytemobile.widgets;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.MidletDriver;
import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KList;
import com.beltevex.lytemobile.kaos.KComplexwidget;
import com.beltevex.lytemobile.kaos.KGroupedList;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KMasterRecBrowser;
import com.beltevex.lytemobile.kaos.KTable;

/** The design jobs from the home screen, in the order a user runs them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesignTest {

    /**
     * Started only once, so running a later test alone finds the home screen rather than the
     * screen it expects. For example, b begins with Back from TableManager.
     */
    @BeforeClass
    public static void start() throws Exception {
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KHomeScreen.class);
    }

    /** Selects the option of that text in the current form's choice groups. */
    static void pick(String option) {
        // Scans choice groups in form order and selects the first option whose text matches
        // exactly, then stops. On a multiple-choice group, setSelectedIndex with true adds to the
        // selection, which is why b_designApp can pick several widgets in turn.
        for (int i = 0; i < MidletDriver.form().size(); i++) {
            if (MidletDriver.form().get(i) instanceof ChoiceGroup) {
                ChoiceGroup cg = (ChoiceGroup) MidletDriver.form().get(i);
                for (int j = 0; j < cg.size(); j++)
                    if (cg.getString(j).equals(option)) {
                        cg.setSelectedIndex(j, true);
                        return;
                    }
            }
        }
        // A missing option fails the test at once rather than firing a command on the wrong
        // selection.
        throw new AssertionError("no option " + option);
    }

    /**
     * Joins the text of every StringItem with no separator. For example, the name "Shop" followed
     * by the empty-designer note gives "ShopThere are no widgets", as checked in d_manageApps.
     */
    static String shown() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < MidletDriver.form().size(); i++)
            if (MidletDriver.form().get(i) instanceof StringItem)
                sb.append(((StringItem) MidletDriver.form().get(i)).getText());
        return sb.toString();
    }

    /** Fires a command that leads to the message screen, checks its text and leaves it with Ok. */
    static void message(String command, String text) throws Exception {
        MidletDriver.command(command);
        MidletDriver.waitFor(MessageWidget.class);
        // Only the start of the text is checked, and on failure the whole shown text is the
        // message.
        assertTrue(shown(), shown().startsWith(text));
        MidletDriver.command("Ok");
        // This loop does not assert. It ends once the message screen is gone or after about 10 s,
        // and callers then wait for the screen they expect.
        for (int i = 0; i < 200 && MidletDriver.current() instanceof MessageWidget; i++)
            Thread.sleep(50);
    }

    static void waitTitle(String title) throws InterruptedException {
        // Polls for up to about 10 s, and the final assert reports the title actually shown.
        for (int i = 0; i < 200 && !title.equals(MidletDriver.current().getTitle()); i++)
            Thread.sleep(50);
        assertEquals(title, MidletDriver.current().getTitle());
    }

    /** The options of the current form's choice groups, sorted. */
    static Vector options() {
        Vector v = new Vector();
        for (int i = 0; i < MidletDriver.form().size(); i++)
            if (MidletDriver.form().get(i) instanceof ChoiceGroup)
                for (int j = 0; j < ((ChoiceGroup) MidletDriver.form().get(i)).size(); j++)
                    v.add(((ChoiceGroup) MidletDriver.form().get(i)).getString(j));
        // Sorted, so checks such as "[item, store]" do not depend on the order the screen lists
        // tables in.
        Collections.sort(v);
        return v;
    }

    /** Fires a command and waits for the screen it leads to. */
    static void go(String command, Class screen) throws Exception {
        MidletDriver.command(command);
        MidletDriver.waitFor(screen);
    }

    /** Adds a column on the current designer screen and waits to be back on it. */
    static void column(String name, String type) throws Exception {
        // The current screen's class is where Add returns to, so this works both in the table
        // designer and in the properties designer.
        Class back = MidletDriver.current().getClass();
        go("AddColumn", AddColumn.class);
        MidletDriver.type("ColumnName", name);
        pick(type);
        go("Add", back);
    }

    /** A dotted table deleted until none is left; a table with a column of each type, one with properties and a link, a template; a delete. */
    @Test
    public void a_designTables() throws Exception {
        go("Applications", RadletDesigner.class);
        MidletDriver.type("Name*", "Shop");
        MidletDriver.command("Ok");
        go("Tables", TableManager.class);
        go("New", TableDesigner.class);
        // Names come back lower-cased: the delete list shows "old.1" and the file is old.1.dat.
        MidletDriver.type("TableName", "Old.1");
        column("Note", "Text");
        message("Create", "Table Created Successfully.");
        go("Delete", DeleteFileWidget.class);
        pick("old.1");
        MidletDriver.command("Ok");
        waitTitle("Confirm Delete");
        message("Ok", "Deletion Successful.");
        assertFalse(new File(MidletDriver.root(), "lytemobile/mobiledata/shop/old.1.dat").exists());
        // With no table left, Ok stays on the DeleteTable screen.
        MidletDriver.command("Ok"); // nothing is left to delete
        assertEquals("DeleteTable", MidletDriver.current().getTitle());
        go("Cancel", TableManager.class);
        go("New", TableDesigner.class);
        // A blank table name is refused with a message, and the designer stays open.
        message("Create", "TableName Cannot be blank.");
        MidletDriver.waitFor(TableDesigner.class);
        go("AddColumn", AddColumn.class);
        message("Add", "Column Name Cannot be Empty");
        MidletDriver.waitFor(AddColumn.class);
        go("Cancel", TableDesigner.class);
        MidletDriver.type("TableName", "Item");
        String[] types = {"Integer", "Float", "Text", "Boolean", "Date", "Picture"};
        // Each column is named by the first four letters of its type: Inte, Floa, Text, Bool,
        // Date, Pict.
        for (int i = 0; i < types.length; i++)
            column(types[i].substring(0, 4), types[i]);
        // Chooses Text as the key. It is the third column, so getKey below is 2.
        pick("Text");
        message("Create", "Table Created Successfully.");
        MidletDriver.waitFor(TableManager.class);

        // Drops cached handles so the metadata is read from the files just created.
        Table.clearHandles();
        MetaData md = Table.getHandle("item").metaData;
        assertEquals(6, md.getNumCols());
        for (int i = 0; i < types.length; i++)
            assertEquals(types[i].substring(0, 4), md.getElement(i).getName());
        assertEquals(11, md.getElement(5).getType());
        assertEquals(2, md.getKey());

        go("New", TableDesigner.class);
        MidletDriver.type("TableName", "Order");
        column("Qty", "Integer");
        // Columns added on this screen go into the table's properties, and Done returns to the
        // main table designer.
        go("AddTableProperties", AddMasterDataWidget.class);
        column("Vendor", "Text");
        go("Done", TableDesigner.class);
        go("AddColumn", AddColumn.class);
        MidletDriver.type("ColumnName", "Item");
        // The Link type makes Add open AddLinkColumn. There the linked table is picked, then Ok,
        // then the field, which is Text and is checked as the link field below.
        pick("Link");
        go("Add", AddLinkColumn.class);
        pick("item");
        MidletDriver.command("Ok");
        pick("Text");
        go("Ok", TableDesigner.class);
        message("Create", "Table Created Successfully.");
        MidletDriver.waitFor(TableManager.class);

        go("New", TableDesigner.class);
        MidletDriver.type("TableName", "Store");
        // A template's properties start with a Name element, so City lands at index 1.
        pick("Make this a Template");
        go("AddTableProperties", AddMasterDataWidget.class);
        column("City", "Text");
        go("Done", TableDesigner.class);
        column("Note", "Text");
        message("Create", "Table Created Successfully.");
        MidletDriver.waitFor(TableManager.class);

        Table.clearHandles();
        // Qty was added first, so the link column Item is element 1.
        LinkElement link = (LinkElement) Table.getHandle("order").metaData.getElement(1);
        assertEquals("Item", link.getName());
        assertEquals("item", link.getLinkTable());
        assertEquals("Text", link.getLinkField());
        md = Table.getHandle("order").metaData;
        assertEquals(MetaData.PROPERTIES, md.getTableVersion());
        assertEquals("Vendor", md.getMasterData().getMetaData().getElement(1).getName());
        md = Table.getHandle("store").metaData;
        assertEquals(MetaData.TEMPLATE, md.getTableVersion());
        assertEquals("Note", md.getElement(0).getName());
        MetaData props = md.getMasterData().getMetaData();
        assertEquals("Name", props.getElement(0).getName());
        assertEquals("City", props.getElement(1).getName());

        go("Delete", DeleteFileWidget.class);
        pick("order");
        MidletDriver.command("Ok");
        waitTitle("Confirm Delete");
        message("Ok", "Deletion Successful.");
        go("Cancel", TableManager.class);
        // After order is deleted, only item and store are left to list.
        assertEquals("[item, store]", options().toString());
        assertFalse(new File(MidletDriver.root(), "lytemobile/mobiledata/shop/order.dat").exists());
    }

    /** Adds a widget of that type over the table (and column) picked in the designer. */
    static void widget(String type, String table, String column) throws Exception {
        go("Add Widget", AddWidgetsRadlet.class);
        pick(type);
        // Without a column, Add goes to the table picker. With a column, AddLinkColumn picks the
        // table and then the column.
        go("Add", column == null ? GetTableNameParam.class : AddLinkColumn.class);
        pick(table);
        MidletDriver.command("Ok");
        if (column != null) {
            pick(column);
            MidletDriver.command("Ok");
        }
        MidletDriver.waitFor(RadletDesigner.class);
    }

    /** Widgets of every type, a group and a sum report over the tables; Save lists the app on the home screen. */
    @Test
    public void b_designApp() throws Exception {
        // Back from the table manager returns to the designer of Shop.
        go("Back", RadletDesigner.class);
        widget("Browse", "item", null);
        widget("Add", "item", null);
        widget("SyncTable", "item", null);
        widget("Chart", "item", null);
        widget("DateView", "item", "Date");
        widget("GroupedColumn", "item", "Text");
        widget("TemplateManager", "store", null);
        // Four of the seven widgets go into one group, so the app has Browse, Add, GroupedColumn
        // and the group. That is 7 - 4 + 1 = 4 components, and four launcher rows.
        go("Group Widgets", GroupWidgetsWidget.class);
        MidletDriver.type("GroupName", "Views");
        pick("Chart item");
        pick("DateView item Date");
        pick("SyncTable item");
        pick("TemplateManager store<Template>");
        go("Group", RadletDesigner.class);
        go("AddSummary", SumReportWidget.class);
        MidletDriver.type("ReportName", "Totals");
        MidletDriver.type("Description", "Sum");
        go("Ok", GetTableNameParam.class);
        // Cancel on the table picker must lead back to the report form, and Ok then opens the
        // picker again.
        go("Cancel", SumReportWidget.class);
        go("Ok", GetTableNameParam.class);
        pick("item");
        go("Ok", SumReportWidget.class);
        pick("Text");
        pick("Inte");
        MidletDriver.command("Ok");
        pick("Inte");
        go("Ok", RadletDesigner.class);
        go("Save", KHomeScreen.class);
        // The home screen shows the name as typed, "Shop", while the file is named shop.mobile.
        assertEquals("Shop", MidletDriver.options(MidletDriver.current())[0]);

        java.util.List app = MidletDriver.appLines(new File(MidletDriver.root(), "lytemobile/mobileapps/shop.mobile"));
        assertEquals("Components:4", app.get(4));
        assertEquals(4, Collections.frequency(app, "<Component>"));
        // The grouped table-only widgets appear in reverse order of their picks, and DateView,
        // picked with a column, is not in this line.
        assertTrue(app.contains("TABLEWIDGETS:3,TemplateManager-store<Template>,SyncTable-item,Chart-item"));
        assertTrue(app.contains("SHOWRECS:false"));
    }

    /** The home screen launches the app (named "Shop", file shop.mobile); each row opens its screen. */
    @Test
    public void c_launchApp() throws Exception {
        // The launcher's rows are Views, " item", New item and View Grouped item, and the screens
        // array follows the same order.
        go("Launch", KLauncher.class);
        Displayable launcher = MidletDriver.current();
        assertEquals("[Views,  item, New item, View Grouped item]", Arrays.asList(MidletDriver.options(MidletDriver.current())).toString());
        Class[] screens = {KComplexwidget.class, KTable.class, AddWidget.class, KGroupedList.class};
        for (int i = 0; i < screens.length; i++) {
            go("Launch", screens[i]);
            // Row 0 is the group. Its first row, store, opens the record browser, and the next
            // row, Sync item, opens the sync form.
            if (i == 0) {
                Displayable group = MidletDriver.current();
                assertEquals("[store, Sync item, Chart View of item, Cal View of Date]", Arrays.asList(MidletDriver.options(MidletDriver.current())).toString());
                go("Launch", KMasterRecBrowser.class);
                MidletDriver.command("Back");
                // Waits for the same group instance, not just any screen of its class.
                waitFor(group);
                MidletDriver.key(Canvas.DOWN);
                for (int j = 0; j < 100 && MidletDriver.intField(group, KList.class, "selectedRow") == 1; j++)
                    Thread.sleep(50);
                go("Launch", HttpSyncTable.class);
                MidletDriver.command("Back");
                waitFor(group);
            }
            MidletDriver.command("Back");
            waitFor(launcher);
            MidletDriver.key(Canvas.DOWN);
            // The wait ends once selectedRow differs from i + 1, its value on the row just
            // launched. For example, after row 0 it waits until it is no longer 1. It gives up
            // without asserting after about 5 s.
            for (int j = 0; j < 100 && MidletDriver.intField(launcher, KList.class, "selectedRow") == i + 1; j++)
                Thread.sleep(50);
        }
        // After the last row, Back leaves the launcher for the home screen.
        go("Back", KHomeScreen.class);
    }

    /** Applications lists the app, opens it again in the designer, and deletes it with its tables. */
    @Test
    public void d_manageApps() throws Exception {
        // With an app saved, Applications now opens the manager instead of the designer it opened
        // in a_designTables.
        go("Applications", RadletManager.class);
        assertEquals("[shop]", options().toString());
        go("Create Again", RadletDesigner.class);
        assertTrue(shown().startsWith("ShopThere are no widgets"));
        widget("Browse", "item", null);
        go("Save", RadletManager.class);
        // Saving replaces the app's file, which now records a single component.
        assertEquals("Components:1", MidletDriver.appLines(new File(MidletDriver.root(), "lytemobile/mobileapps/shop.mobile")).get(4));
        MidletDriver.command("Delete");
        waitTitle("Delete App");
        message("Ok", "Application deletion successful.");
        MidletDriver.waitFor(RadletManager.class);
        assertEquals("[]", options().toString());
        assertFalse(new File(MidletDriver.root(), "lytemobile/mobileapps/shop.mobile").exists());
        // Deleting the app also removes its data directory with the tables.
        assertFalse(new File(MidletDriver.root(), "lytemobile/mobiledata/shop").exists());
        go("Back", KHomeScreen.class);
        assertEquals(0, MidletDriver.options(MidletDriver.current()).length);
    }

    /**
     * Waits for this exact screen object for up to about 10 s, then asserts identity.
     */
    static void waitFor(Displayable screen) throws InterruptedException {
        for (int i = 0; i < 200 && MidletDriver.current() != screen; i++)
            Thread.sleep(50);
        assertSame(screen, MidletDriver.current());
    }
}
