/*
 * Tests the table store on an emulated file system that is set up once for the class, so each test
 * uses its own table names. createItems builds an owners table and an item table with one column
 * of each stored type. item fills a record whose key is its title. reopen drops cached handles, so
 * the next getHandle reads the table back from its file. The tests cover saving and reading back,
 * edit and delete by key, outright removal, the record layout on disk, key uniqueness, the
 * free-version cap, master data, and template instances.
 */
package com.beltevex.lyteRAD.mobile.lytestore;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.MidletDriver;
import com.beltevex.lytemobile.masters.MasterTableHandler;

/**
 * The table jobs of the data layer, on MicroEmulator's JSR-75 file system in a temporary root.
 */
public class TableStoreTest {

    @BeforeClass
    public static void fileSystem() {
        MidletDriver.fileSystem();
    }

    /** A table with a column of each stored type, a link and an auto-increment column. */
    private static Table createItems(String name) throws Exception {
        MetaData owners = new MetaData();
        owners.add("Owner", MetaData.STRING);
        owners.setKey(0);
        // The owners table is created before the item table whose Owner link names it.
        MasterTableHandler.createTable(name + "Owners", owners);

        MetaData md = new MetaData();
        md.add("Title", MetaData.STRING);
        md.add("Qty", MetaData.INTEGER);
        md.add("Price", MetaData.FLOAT);
        md.add("Done", MetaData.BOOLEAN);
        md.add("Due", MetaData.DATE);
        md.add("Photo", MetaData.SMALLIMAGE);
        md.addLink("Owner", name + "Owners", "Owner");
        // Eight columns in all, with Title at index 0 as the key.
        md.addAutoInc("Id");
        md.setKey(0);
        MasterTableHandler.createTable(name, md);
        // Clearing handles makes the returned table come from the file just written.
        Table.clearHandles();
        return Table.getHandle(name);
    }

    private static Record item(Table t, String title, int qty) {
        Record r = t.createEmptyRec();
        r.set("Title", title);
        r.set("Qty", new Integer(qty));
        // Price is qty times 1.5, so Cup with qty 3 has 4.5.
        r.set("Price", new Float(qty * 1.5f));
        r.set("Done", Boolean.TRUE);
        // Due is qty days after the epoch, e.g. 3 gives 259200000 ms.
        r.set("Due", new Date(86400000L * qty));
        r.set("Photo", "");
        r.set("Owner", "Ann");
        r.set("Id", new Integer(qty));
        return r;
    }

    private static Table reopen(String name) {
        Table.clearHandles();
        return Table.getHandle(name);
    }

    @Test
    public void recordsOfEveryTypeSurviveSaveAndReopen() throws Exception {
        Table t = createItems("Items");
        assertTrue(new File(MidletDriver.root(), "lytemobile/mobiledata/items.dat").exists());
        t.addRecord(item(t, "Pen", 2));
        t.save();
        t.addRecord(item(t, "Cup", 3));
        t.save();

        t = reopen("Items");
        assertEquals(8, t.metaData.getNumCols());
        assertEquals(MetaData.LINK, t.metaData.getElement("Owner").getType());
        assertEquals(MetaData.INTEGER, t.metaData.getElement("Id").getType());
        assertEquals(2, t.getIterator().getRecordCount());
        // Key lookup ignores case: "cup" finds the record saved as "Cup".
        Record cup = t.getRecord("cup");
        assertEquals(new Integer(3), cup.get("Qty"));
        assertEquals(new Float(4.5f), cup.get("Price"));
        assertEquals(Boolean.TRUE, cup.get("Done"));
        assertEquals(new Date(3 * 86400000L), cup.get("Due"));
        assertEquals("Ann", cup.get("Owner"));
        assertEquals(new Integer(3), cup.get("Id"));
    }

    @Test
    public void editAndDeleteByKeyAreSaved() throws Exception {
        Table t = createItems("Edits");
        t.addRecord(item(t, "Pen", 2));
        t.addRecord(item(t, "Cup", 3));
        t.save();

        t = reopen("Edits");
        // The record with key "Pen" is replaced by one with qty 7.
        t.updateRecord("Pen", item(t, "Pen", 7));
        t.save();
        // Reopening between the edit and the delete checks that each save is read back from the
        // file.
        t = reopen("Edits");
        t.deleteRecord("Cup");
        t.save();

        t = reopen("Edits");
        RecordsIterator it = t.getIterator();
        assertEquals(1, it.getRecordCount());
        assertEquals(new Integer(7), it.getNext().get("Qty"));
        assertFalse(it.hasNext());
        // Looking up a deleted key throws MobileException.
        try {
            t.getRecord("Cup");
            fail("a deleted record is still found");
        } catch (MobileException expected) {
        }
        // The deleted record stays in the file with its delete flag.
        it.setAllowDuplicates(true);
        // With duplicates allowed, the count includes the deleted record, yet iteration still
        // yields only the one live record.
        assertEquals(2, it.getRecordCount());
        it.reset();
        int live = 0;
        while (it.hasNext()) {
            it.getNext();
            live++;
        }
        assertEquals(1, live);
    }

    @Test
    public void aRecordRemovedOutrightLeavesTheOthersFoundByKey() throws Exception {
        Table t = createItems("Removed");
        t.addRecord(item(t, "Pen", 1));
        t.addRecord(item(t, "Cup", 2));
        t.addRecord(item(t, "Box", 3));
        // The record is removed through the iterator without a save, and lookups of the other keys
        // must still work.
        t.getIterator().shiftDeleteRecord(t.getRecord("Pen"));
        assertEquals("Cup", t.getRecord("Cup").get("Title"));
        assertEquals("Box", t.getRecord("Box").get("Title"));
    }

    @Test
    public void eachSavedRecordEndsWhereTheNextBegins() throws Exception {
        Table t = createItems("Offsets");
        Record pen = item(t, "Pen", 2);
        // The first record's title becomes four characters, against the second's three, so the two
        // records differ in length.
        pen.set("Title", "Pens");
        t.addRecord(pen);
        t.addRecord(item(t, "Cup", 3));
        t.save();
        java.io.RandomAccessFile f = new java.io.RandomAccessFile(new File(MidletDriver.root(), "lytemobile/mobiledata/offsets.dat"), "r");
        f.seek(t.metaData.getDataOffset());
        // The int at the data offset is a position, and the int stored there is where the magic
        // number sits.
        f.seek(f.readInt());
        int end = f.readInt();
        f.seek(end);
        assertEquals(t.metaData.MAGICNUMBER, f.readInt());
        // The file ends two ints past that point: the magic number and one more int.
        assertEquals(f.length(), end + 2 * t.metaData.INTSIZE);
        assertEquals(f.length(), t.metaData.getTableSize());
        f.close();
    }

    @Test
    public void aKeyIsUniqueIgnoringCase() throws Exception {
        Table t = createItems("Unique");
        t.addRecord(item(t, "Pen", 1));
        try {
            // A key differing only in case is rejected with "Duplicate Record.".
            t.addRecord(item(t, "PEN", 2));
            fail("duplicate key accepted");
        } catch (MobileException expected) {
            assertEquals("Duplicate Record.", expected.getMessage());
        }
    }

    @Test
    public void theFreeVersionShowsNoMoreThanItsCap() throws Exception {
        // The cap applies only to the free version, which this test needs.
        assertFalse(LMGlobals.isPro);
        Table t = createItems("Capped");
        for (int i = 0; i < LMGlobals.maxRecCount + 5; i++)
            t.addRecord(item(t, "Item" + i, i));
        t.save();
        t = reopen("Capped");
        RecordsIterator it = t.getIterator();
        // Every stored record is counted, including those past the cap.
        assertEquals(LMGlobals.maxRecCount + 5, it.getRecordCount());
        int shown = 0;
        while (it.hasNext()) {
            it.getNext();
            shown++;
        }
        // Iteration stops one past the cap; for example, with a cap of 10, 15 records are stored
        // and 11 are shown.
        assertEquals(LMGlobals.maxRecCount + 1, shown);
    }

    @Test
    public void aTableWithPropertiesKeepsItsMasterRecord() throws Exception {
        MetaData props = new MetaData();
        props.add("Name", MetaData.STRING);
        props.add("Budget", MetaData.INTEGER);
        MasterData master = new MasterData();
        master.setMetaData(props);
        // Empty arrays give the master data no link columns.
        master.setmasteLinkData(new short[0], new short[0]);
        MetaData md = new MetaData();
        md.add("Task", MetaData.STRING);
        md.setKey(0);
        md.setMasterData(master);
        md.setTableVersion(MetaData.PROPERTIES);
        MasterTableHandler.createTable("Plan", md);

        Table t = reopen("Plan");
        t.addRecord(recordOf(t, "Draw"));
        t.save();

        t = reopen("Plan");
        assertEquals(MetaData.PROPERTIES, t.metaData.getTableVersion());
        assertEquals(1, t.metaData.getNumCols());
        assertEquals(2, t.metaData.getMasterData().getMetaData().getNumCols());
        // The master record's Budget reads back as 0 without ever being set.
        assertEquals(new Integer(0), t.metaData.getMasterData().getRecord().get("Budget"));
        assertEquals("Draw", t.getRecord("draw").get("Task"));
    }

    @Test
    public void aTemplateMakesInstanceTablesWithTheirOwnLinks() throws Exception {
        MetaData kinds = new MetaData();
        kinds.add("Kind", MetaData.STRING);
        kinds.setKey(0);
        MasterTableHandler.createTable("Kinds", kinds);
        MetaData props = new MetaData();
        props.add("Name", MetaData.STRING);
        MasterData master = new MasterData();
        master.setMetaData(props);
        // Column 2 (1-based), the link, gets a table of its own in each instance.
        master.setmasteLinkData(new short[] {2}, new short[] {master.LOCALAUTOMASTER});
        MetaData md = new MetaData();
        md.add("Title", MetaData.STRING);
        md.addLink("Kind", "Kinds", "Kind");
        md.setKey(0);
        md.setIsTemplateTable(true);
        md.setMasterData(master);
        MasterTableHandler.createTable("Shelf", md);
        Table.clearHandles();

        // Making the instance "Home" of template Shelf names the new table "Shelf_Home".
        String name = new MasterTableHandler("Shelf", "Home").create();
        // The base Kinds offset is taken here so that a later reopen can show that creating the
        // instance left it unchanged.
        int kindsOffset = Table.getHandle("Kinds").metaData.getDataOffset();
        assertEquals("Shelf_Home", name);
        Table inst = reopen(name);
        assertEquals(MetaData.TEMPLATEINST, inst.metaData.getTableVersion());
        // The instance's link points at its own copy of the kinds table, not at Kinds.
        assertEquals("Shelf_Home_Kinds", ((LinkElement) inst.metaData.getElement("Kind")).getLinkTable());
        Table instKinds = Table.getHandle("Shelf_Home_Kinds");
        assertEquals(reopen("Kinds").metaData.getDataOffset(), kindsOffset);
        instKinds.addRecord(recordOf(instKinds, "Books"));
        instKinds.save();
        assertEquals("Books", reopen("Shelf_Home_Kinds").getRecord("books").get("Kind"));
        // The template keeps the TEMPLATE version, while its instance reads back as TEMPLATEINST.
        assertEquals(MetaData.TEMPLATE, reopen("Shelf").metaData.getTableVersion());
    }

    private static Record recordOf(Table t, String value) {
        Record r = t.createEmptyRec();
        // Setting by number counts columns from 1, so this sets the first column, which is the key
        // in both tables that use it.
        r.set(0 + 1, value);
        return r;
    }
}
