package com.beltevex.lytemobile.widgets;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.MidletDriver;
import com.beltevex.lytemobile.kaos.KHomeScreen;

/** The design jobs from the home screen, in the order a user runs them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesignTest {

    @BeforeClass
    public static void start() throws Exception {
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KHomeScreen.class);
    }

    /** Types into the current form's text field of that label. */
    static void type(String label, String text) {
        for (int i = 0; i < form().size(); i++) {
            Item item = form().get(i);
            if (item instanceof TextField && label.equals(item.getLabel())) {
                ((TextField) item).setString(text);
                return;
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** Selects the option of that text in the current form's choice groups. */
    static void pick(String option) {
        for (int i = 0; i < form().size(); i++) {
            if (form().get(i) instanceof ChoiceGroup) {
                ChoiceGroup cg = (ChoiceGroup) form().get(i);
                for (int j = 0; j < cg.size(); j++)
                    if (cg.getString(j).equals(option)) {
                        cg.setSelectedIndex(j, true);
                        return;
                    }
            }
        }
        throw new AssertionError("no option " + option);
    }

    static Form form() {
        return (Form) MidletDriver.current();
    }

    static String shown() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < form().size(); i++)
            if (form().get(i) instanceof StringItem)
                sb.append(((StringItem) form().get(i)).getText());
        return sb.toString();
    }

    /** Fires a command that leads to the message screen, checks its text and leaves it with Ok. */
    static void message(String command, String text) throws Exception {
        MidletDriver.command(command);
        MidletDriver.waitFor(MessageWidget.class);
        assertTrue(shown(), shown().startsWith(text));
        MidletDriver.command("Ok");
        for (int i = 0; i < 200 && MidletDriver.current() instanceof MessageWidget; i++)
            Thread.sleep(50);
    }

    static void waitTitle(String title) throws InterruptedException {
        for (int i = 0; i < 200 && !title.equals(MidletDriver.current().getTitle()); i++)
            Thread.sleep(50);
        assertEquals(title, MidletDriver.current().getTitle());
    }

    /** The options of the current form's choice groups, sorted. */
    static Vector options() {
        Vector v = new Vector();
        for (int i = 0; i < form().size(); i++)
            if (form().get(i) instanceof ChoiceGroup)
                for (int j = 0; j < ((ChoiceGroup) form().get(i)).size(); j++)
                    v.add(((ChoiceGroup) form().get(i)).getString(j));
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
        Class back = MidletDriver.current().getClass();
        go("AddColumn", AddColumn.class);
        type("ColumnName", name);
        pick(type);
        go("Add", back);
    }

    @Test
    public void a_designTables() throws Exception {
        go("Applications", RadletDesigner.class);
        type("Name*", "Shop");
        MidletDriver.command("Ok");
        go("Tables", TableManager.class);
        go("New", TableDesigner.class);
        message("Create", "TableName Cannot be blank.");
        MidletDriver.waitFor(TableDesigner.class);
        go("AddColumn", AddColumn.class);
        message("Add", "Column Name Cannot be Empty");
        MidletDriver.waitFor(AddColumn.class);
        go("Cancel", TableDesigner.class);
        type("TableName", "Item");
        String[] types = {"Integer", "Float", "Text", "Boolean", "Date", "Picture"};
        for (int i = 0; i < types.length; i++)
            column(types[i].substring(0, 4), types[i]);
        MidletDriver.waitFor(TableDesigner.class);
        pick("Text");
        message("Create", "Table Created Successfully.");
        MidletDriver.waitFor(TableManager.class);

        Table.clearHandles();
        MetaData md = Table.getHandle("item").metaData;
        assertEquals(6, md.getNumCols());
        for (int i = 0; i < types.length; i++)
            assertEquals(types[i].substring(0, 4), md.getElement(i).getName());
        assertEquals(11, md.getElement(5).getType());
        assertEquals(2, md.getKey());

        go("New", TableDesigner.class);
        type("TableName", "Order");
        column("Qty", "Integer");
        go("AddTableProperties", AddMasterDataWidget.class);
        column("Vendor", "Text");
        go("Done", TableDesigner.class);
        go("AddColumn", AddColumn.class);
        type("ColumnName", "Item");
        pick("Link");
        go("Add", AddLinkColumn.class);
        pick("item");
        MidletDriver.command("Ok");
        pick("Text");
        go("Ok", TableDesigner.class);
        message("Create", "Table Created Successfully.");
        MidletDriver.waitFor(TableManager.class);

        go("New", TableDesigner.class);
        type("TableName", "Store");
        pick("Make this a Template");
        go("AddTableProperties", AddMasterDataWidget.class);
        column("City", "Text");
        go("Done", TableDesigner.class);
        column("Note", "Text");
        message("Create", "Table Created Successfully.");
        MidletDriver.waitFor(TableManager.class);

        Table.clearHandles();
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
        assertEquals("[item, store]", options().toString());
        assertFalse(new File(MidletDriver.root(), "lytemobile/mobiledata/shop/order.dat").exists());
    }
}
