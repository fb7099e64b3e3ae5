/*
 * Drives the running app through its own screens and checks what its phone services leave under
 * the driver's root folder: one line per sent SMS in sms/sent.txt, calendar entries in
 * pim/events.txt, and camera pictures in the chores pics folder. The class setup writes the tables
 * and the app file, seeds the phonebook and starts the midlet once, so every test shares one
 * running app and one set of files. Each test therefore begins with launcherRow or view, which
 * back out to the home screen from wherever the last test stopped. The SMS tests read sent.txt
 * first and compare against that text plus the new lines, because the file keeps growing across
 * tests. The picture tests first write the camera's view with scene, then compare the stored file
 * with those bytes and the painted screen with its two colours.
 */
package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KMasterRecBrowser;
import com.beltevex.lytemobile.kaos.KRecordViewer;
import com.beltevex.lytemobile.kaos.KTable;
import com.beltevex.lytemobile.masters.MasterTableHandler;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.widgets.AddMasterWidget;
import com.beltevex.lytemobile.widgets.AddToEventList;
import com.beltevex.lytemobile.widgets.AddWidget;
import com.beltevex.lytemobile.widgets.ContactListWidget;
import com.beltevex.lytemobile.widgets.EditWidget;
import com.beltevex.lytemobile.widgets.SMSWidget;
import com.beltevex.lytemobile.widgets.VideoCaptureWidget;

/**
 * The jobs that use the phone's services, through the program's screens, with the stand-ins of
 * stubs/standin and stubs/javax/microedition/pim in place. The app "chores" holds the table Jobs
 * (Title key, Due date, Photo picture) with the records "Fix roof" and "Mow lawn", and the template Shops
 * (properties Name and Photo picture); its launcher lists Shops (row 1), Jobs (row 2) and New Jobs (row 3).
 */
public class PhoneServicesTest {

    /**
     * Due time in milliseconds given to both Jobs records. The event test expects it back
     * unchanged as the start field and in the notes, and FIX_ROOF embeds its Date text.
     */
    static final long DUE = 1728000000000L;

    @BeforeClass
    public static void chores() throws Exception {
        // The file system must be set up before root() is used for the folders below, and every
        // table and the app file must exist before the midlet starts.
        MidletDriver.fileSystem();
        new File(MidletDriver.root(), "lytemobile/mobileapps").mkdirs();
        new File(MidletDriver.root(), "lytemobile/mobiledata/chores/pics").mkdirs();
        // Tables created from here on are written under the chores data folder, which is also
        // where the pics folder above lives.
        LMGlobals.lyteMobileDataDir = "mobiledata/chores/";
        MetaData md = new MetaData();
        md.add("Title", MetaData.STRING);
        md.add("Due", MetaData.DATE);
        md.add("Photo", MetaData.SMALLIMAGE);
        // Title, column 0, is the key, so Jobs picture files end in the record's title, as in
        // "Jobs__2_Paint fence".
        md.setKey(0);
        MasterTableHandler.createTable("Jobs", md);
        Table.clearHandles();
        Table t = Table.getHandle("Jobs");
        Record r = t.createEmptyRec();
        r.set("Title", "Fix roof");
        r.set("Due", new Date(DUE));
        // Both records start with an empty picture name; the edit test later gives "Mow lawn" a
        // picture.
        r.set("Photo", "");
        t.addRecord(r);
        // Saved after each addRecord, so each record is written before the next one is built.
        t.save();
        r = t.createEmptyRec();
        r.set("Title", "Mow lawn");
        r.set("Due", new Date(DUE));
        r.set("Photo", "");
        t.addRecord(r);
        t.save();
        MetaData shop = new MetaData();
        shop.add("Item", MetaData.STRING);
        shop.setKey(0);
        MetaData props = new MetaData();
        props.add("Name", MetaData.STRING);
        props.add("Photo", MetaData.SMALLIMAGE);
        MasterData master = new MasterData();
        master.setMetaData(props);
        // As a template, Shops keeps per instance the Name and Photo properties of its master
        // data; instances appear as tables such as Shops_Corner.
        shop.setTableVersion(MetaData.TEMPLATE);
        shop.setMasterData(master);
        MasterTableHandler.createTable("Shops", shop);
        Table.clearHandles();
        Hashtable tableWidgets = new Hashtable();
        Vector widgets = new Vector();
        // Jobs gets a browse widget and an add widget, which become launcher rows 2 and 3; the
        // Shops template gets only the master record browser, row 1.
        widgets.addElement(new Byte(RadletUtils.BROWSEWIDGET));
        widgets.addElement(new Byte(RadletUtils.ADDWIDGET));
        tableWidgets.put("Jobs", widgets);
        widgets = new Vector();
        widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
        tableWidgets.put("Shops<Template>", widgets);
        new RadletUtils().createRadletFile("chores", null, tableWidgets, new Hashtable(), null);
        // Each line is first name, last name, number. Bob's last name is empty, which the contact
        // list later shows as "Bob,null".
        write("pim/contacts.txt", "Ann,Lee,+4911\nBob,,555\n".getBytes("UTF-8"));
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        // Setup returns only once the home screen is up, so the first test's launcherRow can send
        // its commands.
        MidletDriver.waitFor(KHomeScreen.class);
    }

    static void write(String path, byte[] bytes) throws Exception {
        // Creates the parent folders first, so files under pim/ or camera/ can be written before
        // those folders exist; an existing file is overwritten.
        File f = new File(MidletDriver.root(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    static String read(String path) throws Exception {
        File f = new File(MidletDriver.root(), path);
        // A missing file reads as "", so a test that sends the very first SMS still has a valid
        // "before" text.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    /** From any screen of the app back to the home screen, then row `row` of the app's launcher. */
    static void launcherRow(int row) throws Exception {
        // Sends Back until the home screen shows; on the home screen itself no Back is sent.
        while (!(MidletDriver.current() instanceof KHomeScreen))
            MidletDriver.command("Back");
        MidletDriver.command("Launch");
        MidletDriver.waitFor(KLauncher.class);
        // Row 1 needs no DOWN; for row 3, DOWN is pressed twice before FIRE.
        for (int i = 1; i < row; i++)
            MidletDriver.key(Canvas.DOWN);
        MidletDriver.key(Canvas.FIRE);
    }

    /** Opens the view of row `row` of the Jobs table. */
    static void view(int row) throws Exception {
        launcherRow(2);
        MidletDriver.waitFor(KTable.class);
        // Rows follow the order the records were added: 1 is "Fix roof", 2 is "Mow lawn", 3 is the
        // "Paint fence" record that a test adds.
        for (int i = 1; i < row; i++)
            MidletDriver.key(Canvas.DOWN);
        MidletDriver.key(Canvas.FIRE);
        MidletDriver.waitFor(KRecordViewer.class);
    }

    /** Selects an item's default command (a hyperlink), as a user does. */
    static void select(Item item) throws Exception {
        // Reads Item's private defaultCommand and commandListener fields by reflection, then calls
        // the listener the way the device does when the item is activated. If the widget set no
        // listener, the value is null and the call throws NullPointerException.
        Field command = Item.class.getDeclaredField("defaultCommand");
        Field listener = Item.class.getDeclaredField("commandListener");
        command.setAccessible(true);
        listener.setAccessible(true);
        ((ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
    }

    /**
     * Text the SMS carries for "Fix roof": each column as "name : value", joined by " , ". The
     * record has no picture, so the text ends right after "Photo : ".
     */
    static final String FIX_ROOF = "Title : Fix roof , Due : " + new Date(DUE) + " , Photo : ";

    @Test
    public void recordGoesBySmsToEachTypedNumberAndNoNumberSendsNothing() throws Exception {
        String before = read("sms/sent.txt");
        // Record 1 is "Fix roof", the record FIX_ROOF describes.
        view(1);
        MidletDriver.command("Send SMS");
        MidletDriver.waitFor(SMSWidget.class);
        // Ok with the number field still empty must return to the viewer and write nothing.
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KRecordViewer.class);
        assertEquals(before, read("sms/sent.txt"));

        MidletDriver.command("Send SMS");
        Form sms = (Form) MidletDriver.waitFor(SMSWidget.class);
        ((TextField) sms.get(1)).setString("+4930123,0170 555");
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KRecordViewer.class);
        // One line per number, in typed order: number, tab, record text, newline. With two
        // numbers, two lines are appended after the earlier content.
        assertEquals(before + "+4930123\t" + FIX_ROOF + "\n0170 555\t" + FIX_ROOF + "\n", read("sms/sent.txt"));
    }

    @Test
    public void numbersPickedFromContactsComeBackToTheSmsForm() throws Exception {
        String before = read("sms/sent.txt");
        view(1);
        MidletDriver.command("Send SMS");
        Form sms = (Form) MidletDriver.waitFor(SMSWidget.class);
        ((TextField) sms.get(1)).setString("123");
        MidletDriver.command("PhoneBook");
        Form contacts = (Form) MidletDriver.waitFor(ContactListWidget.class);
        ChoiceGroup names = (ChoiceGroup) contacts.get(1);
        assertEquals("Ann,Lee", names.getString(0));
        // Bob has no last name, and the list shows it as the word "null".
        assertEquals("Bob,null", names.getString(1));
        names.setSelectedIndex(0, true);
        // Both entries stay selected together, so the group allows several selections.
        names.setSelectedIndex(1, true);
        MidletDriver.command("Ok");
        MidletDriver.waitFor(SMSWidget.class);
        // The picks come back joined by commas after the typed "123": "123,+4911,555".
        assertEquals("123,+4911,555", ((TextField) sms.get(1)).getString());
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KRecordViewer.class);
        // Three numbers give three lines, in the order they stand in the field.
        assertEquals(before + "123\t" + FIX_ROOF + "\n+4911\t" + FIX_ROOF + "\n555\t" + FIX_ROOF + "\n",
                read("sms/sent.txt"));
    }

    /** A contact without a number is left out of the list; numbers picked that outgrow the field's 65 characters all arrive. */
    @Test
    public void contactWithoutNumberIsLeftOutAndLongPicksFit() throws Exception {
        // Keeps the seeded phonebook so the finally block can restore Ann and Bob for the other
        // tests.
        String contacts = read("pim/contacts.txt");
        // Cy has no number, so the list holds only Ann, Dee and Ed: size 3, with Dee at index 1
        // and Ed at index 2.
        write("pim/contacts.txt", "Ann,Lee,+4911\nCy,Nix,\nDee,Long,+49 170 1234567890123456\nEd,Long,+49 171 6543210987654321\n".getBytes("UTF-8"));
        try {
            view(1);
            MidletDriver.command("Send SMS");
            Form sms = (Form) MidletDriver.waitFor(SMSWidget.class);
            ((TextField) sms.get(1)).setString("+49 30 123456789");
            MidletDriver.command("PhoneBook");
            ChoiceGroup names = (ChoiceGroup) ((Form) MidletDriver.waitFor(ContactListWidget.class)).get(1);
            assertEquals(3, names.size());
            assertEquals("Dee,Long", names.getString(1));
            names.setSelectedIndex(1, true);
            names.setSelectedIndex(2, true);
            MidletDriver.command("Ok");
            MidletDriver.waitFor(SMSWidget.class);
            // The typed number is 16 characters and each picked number is 24, so with two commas
            // the field holds 66 characters, one more than its 65.
            assertEquals("+49 30 123456789,+49 170 1234567890123456,+49 171 6543210987654321", ((TextField) sms.get(1)).getString());
            // Cancel leaves without sending, so sent.txt is untouched for the other SMS tests.
            MidletDriver.command("Cancel");
            MidletDriver.waitFor(KRecordViewer.class);
        } finally {
            write("pim/contacts.txt", contacts.getBytes("UTF-8"));
        }
    }

    @Test
    public void recordIsCommittedAsCalendarEvent() throws Exception {
        view(1);
        MidletDriver.command("Add As Event");
        Form event = (Form) MidletDriver.waitFor(AddToEventList.class);
        ((ChoiceGroup) event.get(3)).setSelectedIndex(0, true);
        ((TextField) event.get(4)).setString("2"); // At 2 Hours
        ((TextField) event.get(5)).setString("1"); // And 1 Days Before Start Date
        MidletDriver.command("Add");
        MidletDriver.waitFor(KRecordViewer.class);
        // Only the first line of events.txt is checked; its fields are tab-separated.
        String[] fields = read("pim/events.txt").split("\n")[0].split("\t");
        // Notes are the title followed directly by DUE's digits; the same text is expected in
        // fields 0 and 1.
        String notes = "Fix roof" + DUE;
        assertEquals(notes, fields[0]);
        assertEquals(notes, fields[1]);
        assertEquals(String.valueOf(DUE), fields[2]);
        assertTrue(Long.parseLong(fields[3]) <= System.currentTimeMillis()); // End Date: today
        // 1 day and 2 hours before the start: (24 + 2) * 3600 = 93600 seconds.
        assertEquals(String.valueOf(26 * 3600), fields[4]);
    }

    /** Waits for the camera's preview form and returns it. */
    static Form preview() throws Exception {
        // Polls at most 200 times, 50 ms apart, so it waits about 10 seconds; the assert then
        // fails and shows the title seen instead of returning a wrong form.
        for (int i = 0; i < 200 && !"Preview".equals(MidletDriver.current().getTitle()); i++)
            Thread.sleep(50);
        assertEquals("Preview", MidletDriver.current().getTitle());
        return (Form) MidletDriver.current();
    }

    /**
     * Ignores the alpha byte, so a painted 0xFFFF0000 matches 0xFF0000; returns at the first
     * match.
     */
    static boolean shows(int[] pixels, int rgb) {
        for (int i = 0; i < pixels.length; i++)
            if ((pixels[i] & 0xFFFFFF) == rgb)
                return true;
        return false;
    }

    /** Puts a 40x30 picture, left half one colour and right half another, before the camera. */
    /** Change Image, Capture, Ok: the camera's picture goes to the form. */
    static void takePicture(Item change) throws Exception {
        select(change);
        MidletDriver.waitFor(VideoCaptureWidget.class);
        // Capture leads to the preview form; Ok then accepts the picture and returns to the form
        // that opened the camera, which callers wait for.
        MidletDriver.command("Capture");
        preview();
        MidletDriver.command("Ok");
    }

    static byte[] scene(int left, int right) throws Exception {
        // Pixels with x below 20 get the left colour and the other 20 columns the right one, so
        // both colours take up half the picture.
        BufferedImage scene = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 30; y++)
                scene.setRGB(x, y, x < 20 ? left : right);
        File view = new File(MidletDriver.root(), "camera/view.png");
        view.getParentFile().mkdirs();
        ImageIO.write(scene, "png", view);
        // Returns the exact PNG bytes, which callers compare byte for byte with the picture file
        // the app stores.
        return Files.readAllBytes(view.toPath());
    }

    /** Asserts the record's picture file holds the snapshot, no capture is left under its own name, and the view shows it. */
    static void pictureOf(int row, String file, byte[] snapshot, int left, int right) throws Exception {
        File pics = new File(MidletDriver.root(), "lytemobile/mobiledata/chores/pics");
        // File names join the table, the picture column's index and the key: "Jobs__2_Paint fence"
        // is Jobs, Photo at index 2, key "Paint fence".
        assertArrayEquals(snapshot, Files.readAllBytes(new File(pics, file).toPath()));
        assertFalse(new File(pics, "Jobs_Photo").exists());
        view(row);
        // Paints the record's view and requires both halves' colours among its pixels, so the
        // picture is drawn rather than only stored.
        int[] shown = MidletDriver.paint();
        assertTrue(shows(shown, left) && shows(shown, right));
    }

    @Test
    public void pictureTakenForNewRecordIsSavedUnderItsNameAndShownInItsView() throws Exception {
        byte[] snapshot = scene(0xFF0000, 0x0000FF);
        launcherRow(3);
        Form add = (Form) MidletDriver.waitFor(AddWidget.class);
        ((TextField) add.get(1)).setString("Paint fence");
        // Item 4 of the add form is the Photo's Change Image link; field 1 is the Title key.
        select(add.get(4)); // Photo: Change Image
        VideoCaptureWidget camera = (VideoCaptureWidget) MidletDriver.waitFor(VideoCaptureWidget.class);
        MidletDriver.command("Capture");
        // The preview shows the captured 40-pixel-wide scene.
        assertEquals(40, ((ImageItem) preview().get(1)).getImage().getWidth());
        MidletDriver.command("Change");
        // Change returns to the same camera widget instance, not a new one.
        assertSame(camera, MidletDriver.waitFor(VideoCaptureWidget.class));
        MidletDriver.command("Capture");
        preview();
        MidletDriver.command("Ok");
        // Accepting the picture returns to the same add form, with the typed title still in it.
        assertSame(add, MidletDriver.waitFor(AddWidget.class));
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        // The new record becomes row 3 of the Jobs grid, after the two seeded records.
        pictureOf(3, "Jobs__2_Paint fence", snapshot, 0xFF0000, 0x0000FF);
    }

    /** Cancel on the camera closes it. */
    @Test
    public void cameraCancelledIsClosed() throws Exception {
        // Writes a view so the camera has a picture to show before it is cancelled.
        scene(0xFF0000, 0x0000FF);
        launcherRow(3);
        Form add = (Form) MidletDriver.waitFor(AddWidget.class);
        select(add.get(4));
        VideoCaptureWidget camera = (VideoCaptureWidget) MidletDriver.waitFor(VideoCaptureWidget.class);
        MidletDriver.command("Cancel");
        assertSame(add, MidletDriver.waitFor(AddWidget.class));
        // Reads the widget's private mplayer field; after Cancel, its player must be in the CLOSED
        // state.
        assertEquals(Player.CLOSED, ((Player) MidletDriver.field(camera, VideoCaptureWidget.class, "mplayer")).getState());
    }

    @Test
    public void pictureRetakenInEditReplacesTheRecordsPicture() throws Exception {
        byte[] snapshot = scene(0x00FF00, 0xFFFF00);
        // Row 2 is "Mow lawn", so its picture file ends in that key.
        view(2);
        MidletDriver.command("Edit");
        Form edit = (Form) MidletDriver.waitFor(EditWidget.class);
        takePicture(edit.get(4));
        MidletDriver.waitFor(EditWidget.class);
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KRecordViewer.class);
        pictureOf(2, "Jobs__2_Mow lawn", snapshot, 0x00FF00, 0xFFFF00);
    }

    @Test
    public void pictureTakenForNewTemplateInstanceIsSavedUnderItsNameAndShownInItsDetails() throws Exception {
        byte[] snapshot = scene(0xFF00FF, 0x00FFFF);
        launcherRow(1);
        MidletDriver.waitFor(KMasterRecBrowser.class);
        MidletDriver.command("Add New");
        Form props = (Form) MidletDriver.waitFor(AddMasterWidget.class);
        ((TextField) props.get(1)).setString("Corner");
        MidletDriver.command("Ok");
        ((TextField) props.get(1)).setString("Corner shop");
        takePicture(props.get(3)); // Photo: Change Image
        assertSame(props, MidletDriver.waitFor(AddMasterWidget.class));
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        File pics = new File(MidletDriver.root(), "lytemobile/mobiledata/chores/pics");
        // Instance table Shops_Corner, Photo at property index 1, Name "Corner shop".
        assertArrayEquals(snapshot, Files.readAllBytes(new File(pics, "Shops_Corner__1_Corner shop").toPath()));
        assertFalse(new File(pics, "Shops_Corner_Photo").exists());
        MidletDriver.command("Back");
        MidletDriver.waitFor(KMasterRecBrowser.class);
        MidletDriver.key(Canvas.DOWN); // the row of the new instance
        MidletDriver.command("Details");
        MidletDriver.waitFor(AddMasterWidget.class);
        // The Details form of the new instance must paint both colours of the scene.
        int[] shown = MidletDriver.paint();
        assertTrue(shows(shown, 0xFF00FF) && shows(shown, 0x00FFFF));
    }

    @Test
    public void newTemplateInstanceWithoutPictureKeepsThePicturesFolder() throws Exception {
        launcherRow(1);
        MidletDriver.waitFor(KMasterRecBrowser.class);
        MidletDriver.command("Add New");
        Form props = (Form) MidletDriver.waitFor(AddMasterWidget.class);
        ((TextField) props.get(1)).setString("Kiosk");
        MidletDriver.command("Ok");
        ((TextField) props.get(1)).setString("Kiosk stand");
        // Two passes over the same instance: the first save follows the add, and the second
        // follows reopening Details, where no picture name was ever stored.
        for (int save = 0; save < 2; save++) { // saved again from its Details, with no file name stored
            MidletDriver.command("Ok");
            MidletDriver.waitFor(KLauncher.class);
            // After each save the pics folder must still be a folder and the Photo property must
            // still be empty.
            assertTrue(new File(MidletDriver.root(), "lytemobile/mobiledata/chores/pics").isDirectory());
            assertEquals("", Table.getHandle("Shops_Kiosk").metaData.getMasterData().getRecord().getAsString("Photo"));
            if (save == 0) {
                MidletDriver.command("Back");
                KMasterRecBrowser b = (KMasterRecBrowser) MidletDriver.waitFor(KMasterRecBrowser.class);
                // Finds the row from the browser's private fileNames list, where the instance has
                // the lower-case name "shops_kiosk". Index i means row i + 1, and DOWN is pressed
                // until selectedRow reaches it.
                int row = ((Vector) MidletDriver.field(b, KMasterRecBrowser.class, "fileNames")).indexOf("shops_kiosk") + 1;
                while (MidletDriver.intField(b, KMasterRecBrowser.class, "selectedRow") < row)
                    MidletDriver.key(Canvas.DOWN);
                MidletDriver.command("Details");
                MidletDriver.waitFor(AddMasterWidget.class);
            }
        }
    }

    /** A table Spots (Photo, Place key) whose record "Park" is edited from its view with a new picture. */
    @Test
    public void pictureTakenInEditOfATableWithItsPictureBeforeItsKeyIsNamedByTheKey() throws Exception {
        launcherRow(2);
        // The Jobs grid serves as the screen that the viewer and the add widget built below return
        // to.
        KTable grid = (KTable) MidletDriver.waitFor(KTable.class);
        MetaData md = new MetaData();
        md.add("Photo", MetaData.SMALLIMAGE);
        md.add("Place", MetaData.STRING);
        // The key is Place, column 1, so the picture column comes before the key, at index 0.
        md.setKey(1);
        MasterTableHandler.createTable("Spots", md);
        Table t = Table.getHandle("Spots");
        Record r = t.createEmptyRec();
        r.set("Photo", "");
        r.set("Place", "Park");
        t.addRecord(r);
        t.save();
        byte[] snapshot = scene(0x00FFFF, 0xFF0000);
        // The viewer is built by hand for table Spots and key "Park", given the same names as
        // parameters, rendered, and then shown.
        KRecordViewer viewer = new KRecordViewer("Record Details", javax.microedition.lcdui.Display.getDisplay(
                org.microemu.MIDletBridge.getCurrentMIDlet()), grid, "Spots", "Park");
        Hashtable params = new Hashtable();
        params.put("TABLENAME", "Spots");
        params.put("KEY", "Park");
        viewer.setParameters(params);
        viewer.render();
        MidletDriver.show(viewer);
        MidletDriver.command("Edit");
        MidletDriver.waitFor(EditWidget.class);
        // Editing without a picture must keep the Photo value empty.
        MidletDriver.command("Ok"); // no picture yet
        MidletDriver.waitFor(KRecordViewer.class);
        assertEquals("", t.getRecord("Park").getAsString("Photo"));
        MidletDriver.command("Edit");
        Form edit = (Form) MidletDriver.waitFor(EditWidget.class);
        // In Spots the Photo link is item 2 of the edit form.
        takePicture(edit.get(2));
        MidletDriver.waitFor(EditWidget.class);
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KRecordViewer.class);
        File pics = new File(MidletDriver.root(), "lytemobile/mobiledata/chores/pics");
        // Named by the key even though Photo comes first: Spots, column 0, key "Park".
        assertArrayEquals(snapshot, Files.readAllBytes(new File(pics, "Spots__0_Park").toPath()));
        // Added with a picture: named by the key typed after it.
        AddWidget add = new AddWidget("Add", (Notifier) org.microemu.MIDletBridge.getCurrentMIDlet());
        add.setParameters(params);
        add.setPreviousWidget(grid);
        add.render(javax.microedition.lcdui.Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet()));
        MidletDriver.show(add);
        ((TextField) add.get(3)).setString("Lake");
        takePicture(add.get(2));
        MidletDriver.waitFor(AddWidget.class);
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KTable.class);
        // The record stores the picture's file name as its Photo value, and that file exists.
        assertEquals("Spots__0_Lake", t.getRecord("Lake").getAsString("Photo"));
        assertTrue(new File(pics, "Spots__0_Lake").exists());
    }
}
