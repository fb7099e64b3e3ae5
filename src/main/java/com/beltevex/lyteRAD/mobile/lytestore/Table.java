/*
 * Keeps one Table per table name in a static cache, and getHandle creates and opens a table the
 * first time its name is asked for. open reads the metadata from the file named after the table,
 * getIterator loads the records into one RecordsIterator held by the table, and adds, updates and
 * deletes change only that iterator until save or updateMasterRecord writes the records back from
 * the data offset. Each file access runs on a new thread that the caller joins, so these calls
 * block until the work ends. metaData must be loaded before records are made, converted or looked
 * up.
 */
package com.beltevex.lyteRAD.mobile.lytestore;

import com.beltevex.lytemobile.LMGlobals;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class Table {

    public String tableName;
    public MetaData metaData;
    public FileStore fs = null;
    private RecordsIterator recIter;
    /**
     * Keyed by the upper-cased table name, so "Categories" and "CATEGORIES" share one instance.
     */
    private static Hashtable handles = new Hashtable();

    public Table(String name) {
        tableName = name;
    }

    /**
     * The new Table is cached whatever open managed to load, so a later call returns it without
     * reading the file again.
     */
    public static Table getHandle(String tableName) {
        Table t = null;
        t = (Table) handles.get(tableName.toUpperCase());
        if (t == null) {
            t = new Table(tableName);
            t.open();
            handles.put(tableName.toUpperCase(), t);
        }
        return t;
    }

    /**
     * Drops every cached instance, so the next getHandle reads the table from its file again;
     * LoadApp calls this before each app install.
     */
    public static void clearHandles() {
        handles.clear();
    }

    /**
     * The metadata is linked back to this table before md.create() runs, so create can reach the
     * table; fs is not set here.
     */
    public void create(MetaData md) throws MobileException {
        this.metaData = md;
        this.metaData.table = this;
        md.create();
    }

    /**
     * The iterator is loaded lazily, so the first add also reads the records already in the file.
     */
    public void addRecord(Record d) throws MobileException {

        if (recIter == null) {
            recIter = getIterator();
        }

        recIter.addRecord(d);
    }

    public void shiftaddRecord(Record d) throws MobileException {

        if (recIter == null) {
            recIter = getIterator();
        }

        recIter.shiftaddRecord(d);
    }

    /**
     * getRecord loads the iterator if needed before the lookup, so recIter is set when
     * deleteRecord runs.
     */
    public void deleteRecord(String pKey) throws MobileException {

        Record delRec = this.getRecord(pKey);
        recIter.deleteRecord(delRec);
    }

    /**
     * recIter must already be loaded by getIterator, getRecord or an add.
     */
    public void deleteRecord(Record delRec) throws MobileException {
        recIter.deleteRecord(delRec);
    }

    /**
     * The old record is found by key through getRecord; nothing reaches the file until save.
     */
    public void updateRecord(String pkeyValue, Record newRec)
            throws MobileException {

        Record oldRec = this.getRecord(pkeyValue);
        recIter.updateRecord(oldRec, newRec);
    }

    /**
     * Does nothing if the iterator was never loaded. Writing starts at the data offset, so the
     * header and metadata before it are left as they are. Errors inside the thread are printed,
     * not thrown.
     */
    public void save() {
        if (recIter != null) {
            try {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            fs.writeOpen(metaData.getDataOffset());
                            recIter.saveRun();
                            fs.closeFile();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                t.start();
                t.join();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }

    /**
     * Loads only while metaData is null. The file is read from offset 0, and metaData gets fs only
     * after load. Errors inside the thread are ignored, so metaData can be left partly set.
     */
    public void open() {
        if (metaData == null) {
            final Table tab = this;
            final String tName = tableName;
            try {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            fs = new FileStore(tName.concat(LMGlobals.lyteTableExtension));
                            fs.readOpen(0);
                            metaData = new MetaData();
                            metaData.table = tab;
                            metaData.load();
                            metaData.fs = tab.fs;
                            fs.closeFile();
                        } catch (Exception ex) {
                        }
                    }
                });
                t.start();
                t.join();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }

    /**
     * The record has one slot per current column plus the flag word in slot 0.
     */
    public Record createEmptyRec() {
        return new Record(this.metaData);
    }

    /**
     * Gives 0 until the iterator is loaded, even if the file holds records.
     */
    public int getRecCount() {
        if (recIter != null) {
            return recIter.getRecordCount();
        } else {
            return 0;
        }
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The records are loaded only once. Later calls reset the same shared iterator to its start,
     * which also moves any caller still iterating over it.
     */
    public RecordsIterator getIterator() {

        if (recIter == null) {
            try {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            fs.readOpen(metaData.getDataOffset());
                            recIter = new RecordsIterator(metaData);
                            recIter.loadRun();
                            fs.closeFile();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                System.out.println("Starting .." + metaData.table.getTableName());
                t.start();
                t.join();
                System.out.println("Ended .." + metaData.table.getTableName());
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
        // Runs on every call, including the first, so callers always start from the first record.
        recIter.reset();
        return recIter;
    }

    /**
     * Converts text to the Java type of colType. Key strings are upper-cased but not trimmed, and
     * other strings are trimmed: " food " gives " FOOD " as a key and "food" otherwise. A boolean
     * other than true or false, or an unknown type, gives null. Any parse error becomes a
     * MobileException.
     */
    public Object getIndexObject(byte colType, String strValue, boolean keyField) throws MobileException {
        Object obj = null;
        try {
            // colType is the column type code stored in the metadata
            switch (colType) {
                case MetaData.INTEGER:
                case MetaData.AUTOINC:
                    obj = new Integer(strValue);
                    break;
                case MetaData.FLOAT:
                    obj = new Float(strValue);
                    break;
                case MetaData.STRING:
                case MetaData.LINK:
                case MetaData.SMALLIMAGE:
                    if (keyField) {
                        obj = strValue.toUpperCase();
                    } else {
                        obj = strValue.trim();
                    }
                    break;
                case MetaData.BOOLEAN:
                    if (strValue.equalsIgnoreCase("true")) {
                        obj = Boolean.TRUE;
                        break;
                    } else if (strValue.equalsIgnoreCase("false")) {
                        obj = Boolean.FALSE;
                        break;
                    } else {
                        break;
                    }
                case MetaData.DATE:
                    obj = getDateFromString(strValue);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            throw new MobileException("Invalid Value :" + strValue);
        }
        return obj;
    }

    /**
     * Blank or whitespace-only text gives null without parsing; pos is the column position in the
     * metadata.
     */
    public Object getObject(int pos, String strValue) throws MobileException {
        Object obj = null;
        byte colType = metaData.getElement(pos).getType();
        if (!strValue.trim().equals("")) {
            obj = getIndexObject(colType, strValue, false);
        }
        return obj;
    }

    /**
     * Builds day/month/year with no padding. Calendar months start at 0, hence the +1: day 5 of
     * the third month gives "5/3/" followed by the year.
     */
    public String getStringFromDate(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        String value = new String(new Integer(cal.get(Calendar.DATE)).toString());
        int month = cal.get(Calendar.MONTH) + 1;
        value = value.concat("/" + new Integer(month).toString());
        value = value.concat("/" + new Integer(cal.get(Calendar.YEAR)).toString());

        return value;
    }

    /**
     * Expects exactly two slashes. With one missing, indexOf gives -1 and substring throws, which
     * getIndexObject turns into a MobileException. "12/3/99" gives day 12, Calendar month 2 and
     * year 99 as written, with no century added.
     */
    public Date getDateFromString(String dateStr) {

        int loc = 0;

        int nextLoc = dateStr.indexOf("/");
        int date = Integer.valueOf(dateStr.substring(loc, nextLoc)).intValue();

        loc = nextLoc + 1;
        nextLoc = dateStr.indexOf("/", loc);

        int month = Integer.valueOf(dateStr.substring(loc, nextLoc)).intValue();

        loc = nextLoc + 1;
        nextLoc = dateStr.length();

        int year = Integer.valueOf(dateStr.substring(loc, nextLoc)).intValue();

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, date);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);
        // HOUR 0 with AM_PM 0 puts the time at midnight on the 12-hour clock.
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, 0);

        return cal.getTime();
    }

    /**
     * The key text is converted with keyField true, so string keys are upper-cased before the
     * lookup.
     */
    public Record getRecord(String pkeyString) throws MobileException {
        byte colType = metaData.getElement(metaData.getKey()).getType();
        Object indxObj = getIndexObject(colType, pkeyString, true);
        if (recIter == null) {
            getIterator();
        }
        return recIter.getRecord(indxObj);
    }

    public void updateMasterRecord() {
        // Opening the file at the master record can cut the file there, so the records are loaded
        // first and written again after it.
        if (recIter == null) {
            getIterator();
        }
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        //offset: data offset + data offset int + master link int +
                        //master metadata data offset + master link data size
                        int offset = (metaData.getDataOffset() + (2 * metaData.INTSIZE)) + metaData.getMasterData().getMetaData().getDataOffset() + metaData.getMasterData().getMasterLinkDataSize();

                        //the master record is written just before the data section
                        fs.writeOpen(metaData.getDataOffset() - (metaData.getMasterData().getMasterRecSize() + metaData.INTSIZE));
                        // The master record goes just before the data section, and all records are
                        // written again after it.
                        metaData.getMasterData().writeRec(fs.dos);
                        recIter.saveRun();
                        fs.closeFile();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            t.start();
            t.join();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
