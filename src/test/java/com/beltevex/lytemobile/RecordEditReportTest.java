/*
 * Exercises record edit, delete, sum reports and export through the running midlet, using the
 * sheet helpers and the shared midlet from RecordJobsTest through its static import. Setup writes
 * the app "shop", which has a Totals report over Items, and then runs RecordJobsTest's own
 * install. Tests build their own sheets by name ("Edit", "Rep", "Del", "Exp"), so their rows do
 * not mix. The "Rep" sheet is cached in repSheet because two tests read it. Report totals are read
 * from the viewer's private sumCols map after a pause for painting.
 */
package com.beltevex.lytemobile;

import static com.beltevex.lytemobile.MidletDriver.*;
import static com.beltevex.lytemobile.RecordJobsTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lytemobile.kaos.AbstractWidget;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KRecordBrowser;
import com.beltevex.lytemobile.kaos.KRecordViewer;
import com.beltevex.lytemobile.kaos.KSumReportViewer;
import com.beltevex.lytemobile.kaos.KTable;
import com.beltevex.lytemobile.kaos.PageView;
import com.beltevex.lytemobile.kaos.Theme;
import com.beltevex.lytemobile.reports.SumReport;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.widgets.DeleteWidget;
import com.beltevex.lytemobile.widgets.EditWidget;
import com.beltevex.lytemobile.widgets.ExportTablewidget;

/** Edit, delete, sum report and export inside the ready-made app TimeLogger and a small app "shop". */
public class RecordEditReportTest {

    @BeforeClass
    public static void install() throws Exception {
        shopApp();
        // The first argument is the command name the report gets, which the last test picks as
        // "Totals".
        SumReport stock = new SumReport("Totals", "Stock", false);
        stock.setTableName("Items");
        // Shows Name and Qty and sums Qty; for Pen 2 and Cup 3 that gives 5.
        stock.setDisplayCols("Name,Qty");
        stock.setOpCols("Qty");
        Hashtable widgets = new Hashtable();
        widgets.put("Items", new Vector(Arrays.asList(new Byte(RadletUtils.BROWSEWIDGET))));
        new RadletUtils().createRadletFile("shop", null, widgets, new Hashtable(), new Vector(Arrays.asList(stock)));
        // The shop app file is written first, then the RecordJobsTest setup runs.
        RecordJobsTest.install();
    }

    @Test
    public void j4EditDelete() throws Exception {
        // A sheet whose rows 1 to 3 hold 1.0, 2.0 and 3.0 hours, as the later check of the grid
        // shows.
        KTable grid = sheetGrid("Edit", 3);
        key(Canvas.DOWN);
        assertEquals("2", fire());
        command("Edit");
        waitFor(EditWidget.class);
        // Field 4 of the edit form is Hours; row 2 goes from 2.0 to 7.5.
        type(4, "7.5");
        command("Ok");
        waitFor(KRecordViewer.class);
        // LEFT in the viewer must return to the same grid object, now showing the edit.
        key(Canvas.LEFT);
        assertSame(grid, waitFor(KTable.class));
        assertEquals("1:1.0 2:7.5 3:3.0", shown(grid, "ID", "Hours"));
        // The grid selection is still on row 2, so one DOWN reaches row 3, which is then deleted.
        key(Canvas.DOWN);
        assertEquals("3", fire());
        command("Delete");
        waitFor(DeleteWidget.class);
        command("Ok");
        assertSame(grid, waitFor(KTable.class));
        assertEquals("1:1.0 2:7.5", shown(grid, "ID", "Hours"));
        // The stored table must agree with the grid: 2 rows, the second holding 7.5 hours.
        Vector rows = rows("TimeSheet_Edit");
        assertEquals(2, rows.size());
        assertEquals("7.5", ((Record) rows.elementAt(1)).getAsString("Hours"));
    }

    /**
     * Built by the first test that needs it and reused by the other, whichever of the two runs
     * first.
     */
    static KLauncher repSheet;

    /** TimeSheet "Rep": rows 1..9 of i hours, odd ones in category Home, even ones in Work. */
    static KLauncher repSheet() throws Exception {
        if (repSheet != null)
            return repSheet;
        repSheet = newSheet("Rep");
        // The first add form is where both categories are created, before the first row is added.
        pick("Add TimeSheet_Rep");
        addLinked("Category", "Home");
        addLinked("Category", "Work");
        for (int i = 1; i <= 9; i++) {
            if (i > 1)
                pick("Add TimeSheet_Rep");
            // Row i gets i hours. Home has 1, 3, 5, 7 and 9 (sum 25) and Work has 2, 4, 6 and 8
            // (sum 20), so the whole sheet totals 45.
            addRow(String.valueOf(i), String.valueOf(i), "", i % 2 == 1 ? "Home" : "Work");
        }
        return repSheet;
    }

    /** The report's total of Hours, once painted. */
    static Object total(KSumReportViewer report) throws Exception {
        // Waits 300 ms so the report has painted, then takes the Hours entry of its private
        // sumCols map.
        sleep(300);
        return ((Hashtable) field(report, KSumReportViewer.class, "sumCols")).get("Hours");
    }

    /** Pixels of the current report below its header in the colour of its total box. */
    static int boxed(KSumReportViewer report) throws Exception {
        int[] rgb = paint();
        int n = 0;
        // Starts at headerHeight * width, the first pixel of the first row below the header; alpha
        // is masked off before comparing with Theme.highlight.
        for (int i = intField(report, AbstractWidget.class, "headerHeight") * report.getWidth(); i < rgb.length; i++)
            if ((rgb[i] & 0xFFFFFF) == Theme.highlight)
                n++;
        return n;
    }

    /** TimeLogger's report "Summary" over a sheet's grid: the total of a search's one row; the total on its last page; a row's record, edited and deleted. */
    @Test
    public void j5SumReport() throws Exception {
        show(repSheet());
        pick("TimeSheet_Rep");
        waitFor(KTable.class);
        command("Summary");
        KSumReportViewer report = (KSumReportViewer) waitFor(KSumReportViewer.class);
        key(Canvas.RIGHT);
        command("Search");
        choose("Column", "ID");
        // Only the row with ID 4 matches, so the total is 4 hours and a boxed total is painted.
        type("matches", "4");
        command("Ok");
        assertEquals(new Double(4), total(report));
        assertTrue(boxed(report) > 0);
        key(Canvas.DOWN);
        // DOWN in the one-row result leaves the selection on row 1.
        assertEquals(1, intField(report, KSumReportViewer.class, "selectedRow"));
        command("Back");
        command("Summary");
        report = (KSumReportViewer) waitFor(KSumReportViewer.class);
        key(Canvas.RIGHT);
        // Eight DOWNs reach row 9 and move to a later page, so the page no longer starts at row 1.
        for (int i = 1; i < 9; i++)
            key(Canvas.DOWN);
        assertTrue(((PageView) field(report, KSumReportViewer.class, "currentPage")).getFirstRow() > 1);
        assertEquals(new Double(45), total(report));
        // A further DOWN past the last row keeps the total at 45 and the selection on key "9".
        key(Canvas.DOWN);
        assertEquals(new Double(45), total(report));
        assertEquals("9", fire());
        command("Edit");
        waitFor(EditWidget.class);
        // Row 9 goes from 9 to 10 hours, so back in the report the total is 46.
        type(4, "10");
        command("Ok");
        waitFor(KRecordViewer.class);
        key(Canvas.LEFT);
        assertEquals(new Double(46), total(report));
        assertEquals("9", fire());
        command("Delete");
        // Deleting that 10-hour row leaves 46 - 10 = 36, in the same report object.
        command("Ok");
        assertSame(report, waitFor(KSumReportViewer.class));
        assertEquals(new Double(36), total(report));
        key(Canvas.UP);
        // After the delete, UP selects the row with key "8".
        assertEquals("8", fire());
    }

    /** The report over one group of the grouped view: its total, a selection within its rows. */
    @Test
    public void j5GroupReport() throws Exception {
        show(repSheet());
        pick("Group Category");
        select("Work");
        key(Canvas.FIRE);
        waitFor(KRecordBrowser.class);
        command("Summary");
        KSumReportViewer report = (KSumReportViewer) waitFor(KSumReportViewer.class);
        key(Canvas.RIGHT);
        // Work holds rows 2, 4, 6 and 8: 20 hours.
        assertEquals(new Double(20), total(report));
        for (int i = 0; i < 5; i++)
            key(Canvas.DOWN);
        // Five DOWNs over four rows stop at row 4, the last, whose key is "8".
        assertEquals(4, intField(report, KSumReportViewer.class, "selectedRow"));
        assertEquals("8", fire());
    }

    /** A group's report after one of its records is deleted there: that row's key is gone, and FIRE on it opens nothing. */
    @Test
    public void j5GroupReportDelete() throws Exception {
        newSheet("Del");
        pick("Add TimeSheet_Del");
        addLinked("Category", "Gym");
        // Gym holds rows 1 and 2 with 1 and 2 hours, 3 in all.
        addRow("1", "1", "", "Gym");
        pick("Add TimeSheet_Del");
        addRow("2", "2", "", "Gym");
        pick("Group Category");
        select("Gym");
        key(Canvas.FIRE);
        waitFor(KRecordBrowser.class);
        command("Summary");
        KSumReportViewer report = (KSumReportViewer) waitFor(KSumReportViewer.class);
        assertEquals("1", fire());
        command("Delete");
        command("Ok");
        assertSame(report, waitFor(KSumReportViewer.class));
        // Deleting row 1 leaves only row 2's 2 hours.
        assertEquals(new Double(2), total(report));
        assertNull(field(report, KSumReportViewer.class, "selectedPKey"));
        key(Canvas.FIRE);
        // With no key selected after the delete, FIRE must leave the report on screen.
        assertSame(report, current());
    }

    /** Export names a file; it holds the header and the rows, tab-separated. */
    static String export(String name) throws Exception {
        command("Export");
        waitFor(ExportTablewidget.class);
        // Field 2 of the export form takes the file name; the file name gets ".txt" added.
        type(2, name);
        command("Export");
        assertEquals("Data exported to file:///c/lytemobile/export/" + name + ".txt", message());
        command("Ok");
        File f = new File(root(), "lytemobile/export/" + name + ".txt");
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "US-ASCII");
    }

    @Test
    public void j11Export() throws Exception {
        KTable grid = sheetGrid("Exp", 2);
        String text = export("sheet");
        // The sheet's properties come first, ahead of the column header.
        assertTrue(text, text.startsWith("Name\tName\r\n\r\nStartDate\t"));
        // From the column header on, lines end in CRLF: header, one more line, then rows 1 and 2,
        // 4 lines in all.
        String[] lines = text.substring(text.indexOf("ID\tDate")).split("\r\n");
        assertEquals("ID\tDate\tTask\tHours\tCategory\tStatus\t", lines[0]);
        assertEquals(4, lines.length);
        // Task is empty in each row and written as <Empty>; Hours appear as 1.0 and 2.0.
        assertTrue(lines[2], lines[2].startsWith("1\t") && lines[2].contains("\t<Empty>\t1.0\t"));
        assertTrue(lines[3], lines[3].startsWith("2\t") && lines[3].contains("\t<Empty>\t2.0\t"));
        assertSame(grid, waitFor(KTable.class));
        command("Summary");
        waitFor(KSumReportViewer.class);
        // Exporting from the sheet's report must give exactly the same text as exporting from the
        // grid.
        assertEquals(text, export("report"));
    }

    /** The app "shop" holds a report over Items (Pen 2, Cup 3) that shows no records: its total alone. */
    @Test
    public void j5ReportWithoutRecords() throws Exception {
        launch("shop");
        KTable grid = (KTable) pick("Items");
        command("Totals");
        KSumReportViewer report = (KSumReportViewer) waitFor(KSumReportViewer.class);
        sleep(300);
        // Qty is summed as a Long, 2 + 3 = 5, not as a Double like Hours.
        assertEquals(new Long(5), ((Hashtable) field(report, KSumReportViewer.class, "sumCols")).get("Qty"));
        assertNull(field(report, KSumReportViewer.class, "selectedPKey"));
        // FIRE with no key selected must do nothing, so the following Back still leads from the
        // report to the same grid.
        key(Canvas.FIRE);
        command("Back");
        assertSame(grid, waitFor(KTable.class));
    }
}
