/*
 * Functional test that checks the stored Employee table against generated rows. It then updates,
 * adds and deletes a tenth of the table's records and starts an HTTP sync of it. Row values come
 * from shared static seeds that each getter advances while changeForNext is true, so generated
 * data depends on the seed state and on column order. resetSeeds must run before checkLoadedTables
 * so the regenerated rows line up, and modifyRecords then overwrites the seeds. The static display
 * and notifier must be set before start, since syncRecords uses them.
 */
package functest.com.beltevex.lyteMobile.tests;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.widgets.HttpSyncTable;

import functest.com.beltevex.lyteMobile.infra.BaseTest;
import functest.com.beltevex.lyteMobile.infra.TestException;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;

public class TableTest implements BaseTest {

    /**
     * Expected row count of the table under test; count / 10 sets the batch size in modifyRecords
     * and which linked record makeRecord copies.
     */
    static int count = 100;

    public static String t1Name = "Employee";

    public static String t2Name = "Department";

    public static String t3Name = "DayBook";

    /**
     * 86,400,000 ms fits in an int; it is used to step dates and to floor the current time to
     * whole days.
     */
    static int millisecsperday = 24 * 60 * 60 * 1000;

    /**
     * When true, every getter advances its seed before returning; when false, each getter returns
     * the same value on every call.
     */
    static boolean changeForNext = true;

    static int intSeed = 1;

    static double floatSeed = -1.1;

    static boolean boolSeed = true;

    static Date dateSeed = new Date();

    static Date stringSeed = new Date();

    /**
     * Floors the current time to a whole multiple of a day since the epoch, that is midnight UTC,
     * so 1.5 days in ms becomes exactly 86,400,000.
     */
    private static void resetSeeds() {
        intSeed = 1;
        floatSeed = -1.10;
        boolSeed = true;
        Date date = new Date();
        long compDate = (date.getTime() / millisecsperday) * millisecsperday;
        dateSeed = new Date(compDate);
        stringSeed = new Date(compDate);
    }

    /**
     * The float argument is widened to double when stored in floatSeed.
     */
    private static void setSeeds(int ival, float fval, boolean bool,
            Date ddate, Date strdate) {
        intSeed = ival;
        floatSeed = fval;
        boolSeed = bool;
        dateSeed = ddate;
        stringSeed = strdate;
    }

    /**
     * Increments before returning, so the first value after resetSeeds is 2, not 1.
     */
    private Integer getInteger() {
        if (changeForNext) {
            intSeed++;

        }
        return new Integer(intSeed);
    }

    /**
     * After resetSeeds the first value is about 0.01 (-1.10 + 1.11), then about 1.12, with double
     * rounding carried into the Float.
     */
    private Float getFloat() {
        if (changeForNext) {
            floatSeed += 1.11;
        }
        return new Float(floatSeed);
    }

    /**
     * Flips before returning, so after resetSeeds the values run false, true, false and so on.
     */
    private Boolean getBoolean() {
        if (changeForNext) {
            boolSeed = !boolSeed;
        }
        return new Boolean(boolSeed);
    }

    /**
     * After resetSeeds the first date is midnight UTC of the following day, and each call adds one
     * more day.
     */
    private Date getDate() {
        if (changeForNext) {
            long ldate = dateSeed.getTime();
            ldate += millisecsperday;
            dateSeed = new Date(ldate);
        }
        return dateSeed;
    }

    /**
     * Each value is the fixed host prefix followed by the seed date's toString.
     */
    private String getString() {
        if (changeForNext) {
            long ldate = stringSeed.getTime();
            ldate += millisecsperday;
            stringSeed = new Date(ldate);
        }
        String t1 = new String("www.testhost.example");
        t1 = t1.concat(stringSeed.toString());
        return t1;
    }

    /**
     * Returns false at the first column whose values differ; column types that the switch does not
     * handle count as equal.
     */
    private boolean compareRecords(MetaData metadata, Record rec1, Record rec2) {
        boolean same = true;
        for (int i = 0; i < metadata.getNumCols(); i++) {
            Element element = metadata.getElement(i);
            String colName = element.getName();
            byte type = element.getType();

            switch (type) {
                case MetaData.BOOLEAN:
                    boolean rec1b = ((Boolean) rec1.get(colName)).booleanValue();
                    boolean rec2b = ((Boolean) rec2.get(colName)).booleanValue();
                    if (rec1b != rec2b)
                        same = false;
                    break;
                case MetaData.STRING:
                case MetaData.LINK: // lookup, stored as string
                    String rec1s = (String) rec1.get(colName);
                    String rec2s = (String) rec2.get(colName);
                    // Only characters 1 to 14 are compared, case-insensitively, so both strings
                    // must be at least 15 characters or substring throws; for getString values
                    // this range lies inside the 20-character host prefix.
                    rec1s = rec1s.substring(1, 15);
                    rec2s = rec2s.substring(1, 15);
                    if (!rec1s.equalsIgnoreCase(rec2s))
                        same = false;

                    break;
                case MetaData.INTEGER:
                case MetaData.AUTOINC:
                    int rec1i = ((Integer) rec1.get(colName)).intValue();
                    int rec2i = ((Integer) rec2.get(colName)).intValue();
                    if (rec1i != rec2i)
                        same = false;
                    break;
                case MetaData.DATE:
                    Date rec1d = (Date) rec1.get(colName);
                    Date rec2d = (Date) rec2.get(colName);
                    if (rec1d.getTime() != rec2d.getTime())
                        same = false;
                    break;
                case MetaData.FLOAT:
                    float rec1f = ((Float) rec1.get(colName)).floatValue();
                    float rec2f = ((Float) rec2.get(colName)).floatValue();
                    if (rec1f != rec2f)
                        same = false;
                    break;
            }
            if (!same)
                break;
        }
        return same;
    }

    /**
     * Fills one value per column in metadata order so the seeds advance in a repeatable sequence.
     * When include is false, the column named keycolName (case-insensitive) gets obj instead; when
     * include is true, keycolName is never read.
     */
    private Record makeRecord(MetaData metadata, String keycolName,
            boolean include, Object obj) throws TestException {
        Record record = new Record(metadata);

        for (int j = 0; j < metadata.getNumCols(); j++) {
            Element element = metadata.getElement(j);
            String colName = element.getName();
            if (include || !keycolName.equalsIgnoreCase(colName)) {
                byte colType = element.getType();

                switch (colType) {
                    case MetaData.BOOLEAN:
                        record.set(colName, getBoolean());
                        break;
                    case MetaData.STRING:
                        record.set(colName, getString());
                        break;
                    case MetaData.INTEGER:
                        record.set(colName, getInteger());
                        break;
                    case MetaData.DATE:
                        record.set(colName, getDate());
                        break;
                    case MetaData.FLOAT:
                        record.set(colName, getFloat());
                        break;
                    case MetaData.AUTOINC:
                        record.set(colName, getInteger());
                        break;
                    case MetaData.LINK: // lookup: take a value from the linked table
                        Table lnTable = Table
                                .getHandle(((LinkElement) element)
                                        .getLinkTable());
                        String lncolName = ((LinkElement) element)
                                .getLinkField();
                        lnTable.metaData.getColType(lncolName);

                        // Copies, as a string, the link field of the linked table's (count / 10)th
                        // record, which is the 10th when count is 100. If the linked table has
                        // fewer rows, the column is left unset.
                        RecordsIterator recIter = lnTable.getIterator();

                        boolean done = false;
                        int curcount = 0;
                        while (recIter.hasNext() && !done) {
                            Record lnRecord = recIter.getNext();
                            curcount++;
                            if (curcount == (count / 10)) {
                                done = true;
                                String colValue = lnRecord
                                        .getAsString(lncolName);
                                record.set(colName, colValue);
                            }
                        }
                        break;
                }

            } else {
                record.set(colName, obj);
            }

        }

        return record;
    }

    /**
     * Regenerates one expected record per stored row from the current seeds and throws with the
     * expected record's text on the first mismatch. The row count is checked only when checkCount
     * is true and only after all rows have matched.
     */
    private void checkLoadedTables(String tname, int recCount, boolean checkCount)
            throws TestException {

        Table table = Table.getHandle(tname);
        RecordsIterator recIter = table.getIterator();
        int curcount = 0;
        while (recIter.hasNext()) {
            Record tabrec = recIter.getNext();
            Record makerec = makeRecord(table.metaData, "", true, null);
            if (!compareRecords(table.metaData, tabrec, makerec)) {
                throw new TestException(makerec.toString());
            }
            curcount++;
        }
        if (checkCount && curcount != recCount)
            throw new TestException("No of Records Donot Match");
    }

    /**
     * Needs at least count / 10 rows, or elementAt throws. With count 100 it rewrites the first 10
     * rows, adds 10 new rows and deletes the first 5 collected rows, so a table of 100 ends with
     * 105.
     */
    private void modifyRecords(String tname) throws TestException {
        Table table = Table.getHandle(tname);
        int tenpercent = count / 10;
        Vector recs = new Vector();
        RecordsIterator recIter = table.getIterator();
        int curcount = 0;
        while (recIter.hasNext() && curcount != tenpercent) {
            recs.addElement(recIter.getNext());
            curcount++;
        }

        Record newrec;
        curcount = 0;
        // With fixed seeds and changeForNext false, every updated row gets the same non-key
        // values: 111, 999.99, false, two days after the epoch, and a string built from the
        // current time.
        setSeeds(111, 999.99f, false, new Date(2 * millisecsperday),
                new Date());
        changeForNext = false;
        while (curcount < tenpercent) {
            Record oldRec = (Record) recs.elementAt(curcount);

            table.metaData.getKey();
            // The key column is found through getKey's index; its value, as a string, is the
            // lookup key for updateRecord and deleteRecord.
            String colName = table.metaData.getElement(
                    table.metaData.getKey()).getName();

            Object pkeyObj = oldRec.get(colName);

            String pkey = pkeyObj.toString();
            // The existing key value is passed in so each update keeps the record's identity.
            newrec = makeRecord(table.metaData, colName, false, pkeyObj);
            try {
                table.updateRecord(pkey, newrec);
                curcount++;
            } catch (MobileException ex) {
                throw new TestException("Update Failed");
            }

        }

        // Saved after each phase, so the updates are stored before the adds begin.
        table.save();

        // The added rows continue from the fixed seeds, so the first integer they get is 112.
        changeForNext = true;
        curcount = 0;
        while (curcount < tenpercent) {
            newrec = makeRecord(table.metaData, "", true, null);
            try {
                table.addRecord(newrec);
                curcount++;
            } catch (MobileException ex1) {
                throw new TestException("Update Failed");
            }
        }

        table.save();

        curcount = 0;
        // Deletes the first half of the rows updated above, 5 when count is 100.
        while (curcount < tenpercent / 2) {
            Record oldRec = (Record) recs.elementAt(curcount);

            String colName = table.metaData.getElement(
                    table.metaData.getKey()).getName();

            Object pkeyObj = oldRec.get(colName);

            String pkey = pkeyObj.toString();
            try {
                table.deleteRecord(pkey);
                curcount++;
            } catch (MobileException ex2) {
                throw new TestException("Update Failed");
            }
        }

        table.save();
    }
    public static Display display;
    public static Notifier notifier;
    /**
     * Passes the table name to HttpSyncTable through the TABLENAME parameter, makes it the current
     * screen and then renders it, using the statics set by the launching MIDlet.
     */
    private void syncRecords(String tname) throws TestException {
        Hashtable params = new Hashtable();
        params.put("TABLENAME", tname);
        HttpSyncTable httpSyncTable=new HttpSyncTable(tname,notifier);
        httpSyncTable.setParameters(params);
        display.setCurrent(httpSyncTable);
        httpSyncTable.render(display);
    }

    /**
     * Runs check, modify and sync in that order, each step relying on the table and seeds the
     * previous step left. A TestException stops the sequence and is printed, not rethrown.
     */
    public void start() {
        try {
            resetSeeds();
            checkLoadedTables(t1Name, count, true);
            modifyRecords(t1Name);
            syncRecords(t1Name);
        } catch (TestException ex) {
            ex.printStackTrace();
        }
    }

}
