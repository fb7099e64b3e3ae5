/*
 * Runs a separate table-test MIDlet against a prepared Employee table and checks what it reports
 * on standard error. employees builds metadata keyed on Id and creates the table. It then fills it
 * with 100 records from TableTest's private generator, reached by reflection after resetting its
 * seeds so the values match what TableTest expects. The test swaps System.err for a buffer, starts
 * the MIDlet, polls up to 100 times 50 ms for a TestException line, and restores System.err in
 * finally.
 */
package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.masters.MasterTableHandler;

import functest.com.beltevex.lyteMobile.tests.TableTest;

public class TableTestStartTest {

    /** An Employee table of the 100 records TableTest expects, made by TableTest's own generator. */
    static void employees() throws Exception {
        MidletDriver.fileSystem();
        MetaData md = new MetaData();
        md.add("Id", MetaData.INTEGER);
        md.add("Name", MetaData.STRING);
        md.add("Salary", MetaData.FLOAT);
        md.add("Permanent", MetaData.BOOLEAN);
        md.add("Joined", MetaData.DATE);
        md.setKey(0);
        MasterTableHandler.createTable("Employee", md);
        // Cleared so getHandle opens the table just created rather than a cached handle; cleared
        // again after save for the MIDlet's own open.
        Table.clearHandles();
        Table employees = Table.getHandle("Employee");
        Method reset = TableTest.class.getDeclaredMethod("resetSeeds");
        Method make = TableTest.class.getDeclaredMethod("makeRecord", MetaData.class, String.class, boolean.class, Object.class);
        reset.setAccessible(true);
        make.setAccessible(true);
        // Static seeds are reset before any record is made, so the generated sequence starts from
        // its beginning.
        reset.invoke(null);
        TableTest seeds = new TableTest();
        for (int i = 0; i < 100; i++)
            employees.addRecord((Record) make.invoke(seeds, employees.metaData, "", Boolean.TRUE, null));
        employees.save();
        Table.clearHandles();
    }

    @Test
    public void startTestMidletReportsTableTestsResult() throws Exception {
        employees();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Autoflush, so each line printed reaches the buffer the loop below reads.
        System.setErr(new PrintStream(printed, true));
        try {
            MidletDriver.start("functest.com.beltevex.lyteMobile.tests.StartTestMidlet");
            for (int i = 0; i < 100 && printed.toString().indexOf("TestException") < 0; i++)
                Thread.sleep(50);
        } finally {
            System.setErr(err);
        }
        // The free version shows 16 of the 100 records, all as generated; the count check then fails.
        assertTrue(printed.toString().indexOf("TestException: No of Records Donot Match") >= 0);
    }
}
