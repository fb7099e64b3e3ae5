/*
 * Drives the calendar view and the template browser of the TimeLogger app through MidletDriver's
 * key, command and reflection helpers, with the default zone set off GMT before anything is
 * installed. j7Calendar adds three records on two days, with the third one day later. It then
 * checks that the calendar opens on the first record's day, lists each day's keys on FIRE, and
 * handles deletes made from a day list and from a search result. It ends by adding a record whose
 * date went through text. j9Templates creates ten sheets T10 to T19 from the TimeSheet template,
 * searches and pages the browser, edits a sheet's details and properties, then deletes it,
 * checking the list and the data file on disk.
 */
package com.beltevex.lytemobile;

import static com.beltevex.lytemobile.MidletDriver.*;
import static com.beltevex.lytemobile.RecordJobsTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.kaos.KCalendarViewer;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KMasterRecBrowser;
import com.beltevex.lytemobile.kaos.KRecordBrowser;
import com.beltevex.lytemobile.kaos.KRecordViewer;
import com.beltevex.lytemobile.kaos.KTable;
import com.beltevex.lytemobile.kaos.PageView;
import com.beltevex.lytemobile.widgets.AddMasterWidget;
import com.beltevex.lytemobile.widgets.AddWidget;
import com.beltevex.lytemobile.widgets.DeleteSelectedFile;

/** Calendar view and templates inside the ready-made app TimeLogger. */
public class CalendarTemplateTest {

    /**
     * Runs once before both tests. The zone change comes first so it is in force for the install
     * and every date the tests read.
     */
    @BeforeClass
    public static void install() throws Exception {
        // A phone off GMT: there the calendar's FIRE looked up another instant than the marked day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        RecordJobsTest.install();
    }

    /** On the Add form: opens the Date field's date picker (the host's), moves days ahead, Save. */
    static void pickDate(int days) throws Exception {
        // The method is reached by reflection with its access forced. form().get(2) must be the
        // Add form's Date field.
        Method select = DateField.class.getDeclaredMethod("select");
        select.setAccessible(true);
        select.invoke(form().get(2));
        // waitFor fails after ten seconds if the picker canvas never becomes current.
        waitFor(Class.forName("javax.microedition.lcdui.DateCanvas"));
        for (int i = 0; i < days; i++)
            key(Canvas.UP);
        // With days 0 no key is pressed, so Save keeps the date the picker opened on.
        command("Save");
    }

    /**
     * The day is taken in the default zone, the one install sets, so it matches the day the
     * calendar marks.
     */
    static int day(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /** FIRE on the calendar's day; gives the keys of the records it lists. */
    static Vector fireDay() throws Exception {
        key(Canvas.FIRE);
        KRecordBrowser list = (KRecordBrowser) waitFor(KRecordBrowser.class);
        // keyValues is read by reflection, and its toString, such as "[1, 2]", is what the tests
        // compare.
        return (Vector) field(list, KRecordBrowser.class, "keyValues");
    }

    @Test
    public void j7Calendar() throws Exception {
        newSheet("Cal");
        for (int i = 1; i <= 3; i++) {
            pick("Add TimeSheet_Cal");
            waitFor(AddWidget.class);
            // Records 1 and 2 keep the picker's date and record 3 gets one day more, so the
            // calendar has two marked days.
            pickDate(i == 3 ? 1 : 0);
            addRow(String.valueOf(i), "1", "", "");
        }
        Vector rows = rows("TimeSheet_Cal");
        // Elements 0 and 2 are taken as records 1 and 3.
        int first = day((Date) ((Record) rows.elementAt(0)).get("Date"));
        int third = day((Date) ((Record) rows.elementAt(2)).get("Date"));
        KCalendarViewer cal = (KCalendarViewer) pick("Cal View Date");
        assertEquals(first, day(cal.getSelectedDate()));
        // Any month spans at least four week rows.
        assertTrue(intField(cal, KCalendarViewer.class, "weeks") >= 4);
        assertEquals("[1, 2]", fireDay().toString());
        // The day list is kept so the test can show it again after opening records.
        Displayable day = current();
        for (int i = 0; i < 3; i++)
            key(Canvas.DOWN);
        // After three DOWNs, fire() must open record 2.
        assertEquals("2", fire());
        // Record 2 deleted, the day's list still names it: its view goes back to the list.
        command("Delete");
        command("Ok");
        KRecordBrowser dayList = (KRecordBrowser) waitFor(KRecordBrowser.class);
        // The viewer is built directly on key "2", which is now deleted, with dayList as the
        // screen it returns to.
        KRecordViewer gone = new KRecordViewer("Record Details", Display.getDisplay(MIDletBridge.getCurrentMIDlet()),
                dayList, "TimeSheet_Cal", "2");
        gone.render();
        Method paint = KRecordViewer.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        // Painting on an off-screen 100x100 image must find no record and hand the display back to
        // dayList.
        paint.invoke(gone, Image.createImage(100, 100).getGraphics());
        assertSame(dayList, current());
        // A search from a later row selects its first match; once that record is deleted, FIRE opens nothing.
        show(day);
        command("Search");
        choose(1, "ID");
        type(2, "1");
        command("Ok");
        // The search must select record 1 even though the cursor stood lower in the list.
        assertEquals("1", fire());
        command("Delete");
        command("Ok");
        // The same browser instance comes back after the delete.
        assertSame(day, waitFor(KRecordBrowser.class));
        // The pause gives the browser time to refresh before selectedPKey is read.
        sleep(200);
        assertNull(field(day, KRecordBrowser.class, "selectedPKey"));
        key(Canvas.FIRE);
        // FIRE with no selection leaves the day list current.
        assertSame(day, current());
        show(cal);
        // Steps the cursor one day per key from the first record's day to the third's. For
        // example, first 14 and third 15 gives one RIGHT.
        for (int i = first; i != third; i += third > first ? 1 : -1)
            key(third > first ? Canvas.RIGHT : Canvas.LEFT);
        // Record 3 is alone on its day.
        assertEquals("[3]", fireDay().toString());
        // A date read from text, as a synced or downloaded table has it, is at local midnight.
        Table t = Table.getHandle("TimeSheet_Cal");
        Record r = t.createEmptyRec(), r3 = (Record) rows.elementAt(2);
        for (int i = 0; i < t.metaData.getNumCols(); i++)
            r.set(i + 1, i == 0 ? new Integer(4) : i == 1 ? t.getDateFromString(t.getStringFromDate((Date) r3.get(i))) : r3.get(i));
        t.addRecord(r);
        // The record is saved so the calendar finds it when shown again.
        t.save();
        show(cal);
        // Record 4 appears with record 3, so the midnight date read from text falls on the same
        // day.
        assertEquals("[3, 4]", fireDay().toString());
        show(cal);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        // DOWN moves the cursor off the marked day, and FIRE there opens nothing, so the calendar
        // stays current.
        assertSame(cal, current());
    }

    static Vector files(KMasterRecBrowser b) throws Exception {
        // paint builds the list anew, so it is read once the pending paint is done
        b.serviceRepaints();
        // idle waits until the display's queue has run the repaint, so fileNames is read after
        // paint rebuilt it.
        idle();
        return (Vector) field(b, KMasterRecBrowser.class, "fileNames");
    }

    @Test
    public void j9Templates() throws Exception {
        launch("TimeLogger");
        KMasterRecBrowser b = (KMasterRecBrowser) pick("TimeSheet");
        // Each pass answers Add New with a sheet name (T10 to T19) and then a name (N10 to N19).
        for (int i = 10; i < 20; i++) {
            command("Add New");
            type(1, "T" + i);
            command("Ok");
            type(1, "N" + i);
            // On the first pass only, field 4 is left blank to get the empty-field message, then
            // filled before the second Ok.
            if (i == 10) {
                type(4, "");
                command("Ok");
                assertEquals("Field Is Empty. ", message());
                command("Ok");
                type(4, "n1");
            }
            command("Ok");
            KLauncher l = (KLauncher) waitFor(KLauncher.class);
            if (i == 10)
                assertEquals("[TimeSheet_T10, Add TimeSheet_T10, Chart TimeSheet_T10, Group Task, Group Category, Cal View Date]",
                        java.util.Arrays.asList(options(l)).toString());
            command("Back");
            assertSame(b, current());
            if (i == 10) {
                command("Open");
                Displayable menu = waitFor(KLauncher.class);
                // The launcher's first option is the sheet's file name, lower-cased.
                assertEquals("timesheet_t10", options(menu)[0]);
                command("Back");
            }
        }
        // A search from a lower row keeps its result as keys move, and opens its own row.
        for (int i = 0; i < 4; i++)
            key(Canvas.DOWN);
        command("Search");
        choose(1, "Name");
        type(2, "N12");
        command("Ok");
        // A key moved after the search must keep its single match.
        key(Canvas.DOWN);
        sleep(200);
        assertEquals(1, files(b).size());
        command("Open");
        // Open launches the matched sheet T12, not the row the cursor stood on before the search.
        assertEquals("timesheet_t12", options(waitFor(KLauncher.class))[0]);
        command("Back");
        command("Search");
        type(2, "");
        // An empty search brings back all ten rows.
        command("Ok");
        sleep(200);
        // Fewer than ten rows fit on a page, so reaching the tenth row moves to a later page.
        assertTrue(intField(b, KMasterRecBrowser.class, "maxRows") < 10);
        for (int i = 0; i < 9; i++)
            key(Canvas.DOWN);
        PageView page = (PageView) field(b, KMasterRecBrowser.class, "currentPage");
        assertEquals(9, page.getFirstRow());
        assertEquals(10, page.getLastRow());
        // If tenth is "timesheet_t15", substring(11) drops the 11-character "timesheet_t" and the
        // Details form must show "N15".
        String tenth = (String) files(b).elementAt(9);
        command("Details");
        assertEquals("N" + tenth.substring(11), ((javax.microedition.lcdui.TextField) form().get(1)).getString());
        type(1, "Details");
        command("Ok");
        KLauncher menu = (KLauncher) waitFor(KLauncher.class);
        // After Details, the launcher opened is the one for the selected sheet.
        assertEquals(tenth, options(menu)[0]);
        KTable grid = (KTable) pick(tenth);
        command("Properties");
        waitFor(AddMasterWidget.class);
        type(1, "Grid");
        command("Ok");
        assertSame(grid, current());
        // The new name is stored in the sheet's master record.
        assertEquals("Grid", Table.getHandle(tenth).metaData.getMasterData().getRecord().getAsString("Name").trim());
        show(b);
        // Delete acts on the browser's selected row, which is still the tenth.
        command("Delete");
        waitFor(DeleteSelectedFile.class);
        command("Ok");
        assertSame(b, current());
        sleep(200);
        assertEquals(9, files(b).size());
        assertFalse(files(b).contains(tenth));
        // The sheet's .dat file under the timelogger data folder is removed too.
        assertFalse(new File(root(), "lytemobile/mobiledata/timelogger/" + tenth + ".dat").exists());
    }
}
