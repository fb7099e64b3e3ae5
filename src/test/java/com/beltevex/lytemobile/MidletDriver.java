package com.beltevex.lytemobile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.kaos.GetWebRADletsWidget;
import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KList;
import com.beltevex.lytemobile.kaos.KTable;
import com.beltevex.lytemobile.masters.MasterTableHandler;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.utils.SettingsUtility;
import com.beltevex.lytemobile.widgets.MessageWidget;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.file.FileSystem;

/**
 * Test helper: runs a MIDlet headless in MicroEmulator with a temporary home, whose JSR-75 root
 * "c" is {@link #root()}, and fires the current screen's commands and keys as a user would.
 */
public class MidletDriver {

    public static final File HOME;

    static {
        try {
            HOME = File.createTempFile("lytemobile", "home");
            HOME.delete();
            HOME.mkdirs();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("user.home", HOME.getPath());
        System.setProperty("java.awt.headless", "true");
    }

    /** The phone's file-system root "c" (file:///c/). */
    public static File root() {
        return new File(HOME, ".microemulator/filesystem/c");
    }

    /** Registers the JSR-75 file system alone, for tests that need no MIDlet. */
    public static void fileSystem() {
        root().mkdirs();
        new FileSystem().registerImplementation(new HashMap());
        LMGlobals.lyteMobileDir = "file:///c/lytemobile/";
        new File(root(), "lytemobile/" + LMGlobals.lyteMobileDataDir).mkdirs();
    }

    public static void start(String midletClass) {
        root().mkdirs();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--impl", "standin.SmsCentre", "--impl", "standin.PimSupport", midletClass});
    }

    /** Starts the MIDlet and returns the titles of the screens shown until the splash. */
    public static Vector startToSplash(String midlet) throws Exception {
        host.GrantFileAccess.grant();
        final String name = midlet;
        new Thread() {
            public void run() {
                MidletDriver.start(name);
            }
        }.start();
        Vector titles = new Vector();
        for (int i = 0; i < 3000; i++) {
            Displayable d = null;
            try {
                d = current();
            } catch (NullPointerException notYetStarted) {
            }
            if (d != null && !titles.contains(d.getTitle()))
                titles.addElement(d.getTitle());
            if (d instanceof org.netbeans.microedition.lcdui.SplashScreen)
                break;
            Thread.sleep(10);
        }
        return titles;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to ten seconds for a screen of the given class, and returns it. */
    public static Displayable waitFor(Class type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (type.isInstance(d))
                return d;
            Thread.sleep(50);
        }
        throw new AssertionError("expected " + type.getName() + " but the screen is " + current());
    }

    /** Fires the current screen's command with that label, once the screen has it (screens add theirs as they paint). */
    public static void command(String label) throws Exception {
        for (int tries = 0;; tries++) {
            idle();
            Displayable d = current();
            Vector commands = commands(d);
            for (int i = 0; i < commands.size(); i++) {
                Command c = (Command) commands.elementAt(i);
                if (c.getLabel().equals(label)) {
                    display().commandAction(c, d);
                    idle();
                    sleep(100);
                    return;
                }
            }
            if (tries > 50)
                throw new AssertionError("no command " + label + " on " + d);
            sleep(100);
        }
    }

    /** The commands a screen shows. */
    public static Vector commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /** Presses and releases the key of a Canvas game action (Canvas.FIRE, Canvas.DOWN, ...). */
    public static void key(int gameAction) {
        idle();
        Canvas c = (Canvas) current();
        int code = c.getKeyCode(gameAction);
        display().keyPressed(code);
        display().keyReleased(code);
        idle();
    }

    public static Form form() {
        return (Form) current();
    }

    /** Types text into the current form's text field with that label, or at that index. */
    public static void type(String label, String text) {
        ((TextField) item(label)).setString(text);
    }

    public static void type(int item, String text) {
        ((TextField) form().get(item)).setString(text);
    }

    /** Picks the option of the current form's choice group with that label, or at that index. */
    public static void choose(String label, String option) {
        for (int i = 0; i < form().size(); i++)
            if (label.equals(form().get(i).getLabel())) {
                choose(i, option);
                return;
            }
        throw new AssertionError("no item " + label + " on " + form());
    }

    public static void choose(int item, String option) {
        ChoiceGroup group = (ChoiceGroup) form().get(item);
        for (int i = 0; i < group.size(); i++)
            if (group.getString(i).equals(option)) {
                group.setSelectedIndex(i, true);
                return;
            }
        throw new AssertionError("no option " + option + " in " + group.getLabel());
    }

    static Item item(String label) {
        Form form = form();
        for (int i = 0; i < form.size(); i++)
            if (label.equals(form.get(i).getLabel()))
                return form.get(i);
        throw new AssertionError("no item " + label + " on " + form);
    }

    /** The rows a kaos list shows. */
    public static String[] options(Object list) throws Exception {
        return (String[]) field(list, KList.class, "listOptions");
    }

    /** Moves the current list's selection to the first row that starts with text (leading blanks aside). */
    public static void select(String text) throws Exception {
        for (int tries = 0;; tries++) {
            KList list = (KList) current();
            String[] rows = options(list);
            for (int row = 0; row < rows.length; row++)
                if (rows[row].trim().startsWith(text)) {
                    for (int i = list.getSelectedIndex(); i != row; i += i < row ? 1 : -1)
                        key(i < row ? Canvas.DOWN : Canvas.UP);
                    return;
                }
            if (tries > 50)
                throw new AssertionError("no row " + text + " in " + Arrays.asList(rows));
            sleep(100);
        }
    }

    /** Selects a row of the current list and launches it; gives the screen it opens. */
    public static Displayable pick(String text) throws Exception {
        select(text);
        Displayable before = current();
        command("Launch");
        for (int i = 0; i < 100 && current() == before; i++)
            sleep(20);
        return current();
    }

    /** Shows a screen again, as going back to it does. */
    public static void show(Displayable d) {
        display().setCurrent(d);
        for (int i = 0; i < 100 && current() != d; i++)
            sleep(20);
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static Object field(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static int intField(Object o, Class c, String name) throws Exception {
        return ((Integer) field(o, c, name)).intValue();
    }

    /** The rows a table view lists, each as its columns' values joined by ':'. */
    public static String shown(KTable grid, String... columns) throws Exception {
        sleep(300);
        RecordsIterator it = (RecordsIterator) field(grid, KTable.class, "filteredRecordsIterator");
        it.reset();
        StringBuffer s = new StringBuffer();
        while (it.hasNext()) {
            Record r = it.getNext();
            for (int i = 0; i < columns.length; i++)
                s.append(r.getAsString(columns[i]).trim() + (i + 1 < columns.length ? ":" : " "));
        }
        return s.toString().trim();
    }

    /** The settings file: UTF strings, one "Key:value" each. */
    public static Vector settings() throws Exception {
        Vector lines = new Vector();
        DataInputStream in = new DataInputStream(new FileInputStream(new File(root(), "lytemobile/lytesettings")));
        while (in.available() > 0)
            lines.addElement(in.readUTF());
        in.close();
        return lines;
    }

    /** Paints the current screen as the device would, and returns its pixels. */
    public static int[] paint() {
        Displayable d = current();
        javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(d.getWidth(), d.getHeight());
        display().paint(shot.getGraphics());
        int[] rgb = new int[d.getWidth() * d.getHeight()];
        shot.getRGB(rgb, 0, d.getWidth(), 0, 0, d.getWidth(), d.getHeight());
        return rgb;
    }

    /** Waits until the display's event queue (keys, screen changes) has run what was put in it. */
    public static void idle() {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void add(Table t, String name, int qty) throws Exception {
        Record r = t.createEmptyRec();
        r.set("Name", name);
        r.set("Qty", new Integer(qty));
        t.addRecord(r);
    }

    /** Before the start: an app "shop" with a table Items (Pen 2, Cup 3) and its Browse and Sync widgets. */
    public static void shopApp() throws Exception {
        fileSystem();
        new File(root(), "lytemobile/mobileapps").mkdirs();
        new SettingsUtility().setRadletDataDir("shop");
        new SettingsUtility().createDataUtilDirs();
        MetaData md = new MetaData();
        md.add("Name", MetaData.STRING);
        md.add("Qty", MetaData.INTEGER);
        md.setKey(0);
        MasterTableHandler.createTable("Items", md);
        Table t = Table.getHandle("Items");
        add(t, "Pen", 2);
        add(t, "Cup", 3);
        t.save();
        Hashtable tableWidgets = new Hashtable();
        tableWidgets.put("Items", new Vector(Arrays.asList(new Byte(RadletUtils.BROWSEWIDGET), new Byte(RadletUtils.HTTPWIDGET))));
        new RadletUtils().createRadletFile("shop", null, tableWidgets, new Hashtable(), null);
        new SettingsUtility().resetDataDir();
        Table.clearHandles();
    }

    /** From the home screen: Store, Search Local, Install of that ready-made app, back home; gives the rows the store listed. */
    public static java.util.List installLocal(String app) throws Exception {
        command("Store");
        pick("Search Local");
        java.util.List listed = Arrays.asList(options(waitFor(GetWebRADletsWidget.class)));
        select(app + "\n");
        command("Install");
        org.junit.Assert.assertEquals("Application Installation Successful.", message());
        command("Ok");
        waitFor(GetWebRADletsWidget.class);
        command("Back");
        waitFor(KLauncher.class);
        command("Back");
        waitFor(KHomeScreen.class);
        return listed;
    }

    /** Waits for the message screen and returns its text. */
    public static String message() throws InterruptedException {
        return ((StringItem) ((Form) waitFor(MessageWidget.class)).get(1)).getText();
    }

    /** The lines (UTF strings) of an app file. */
    public static java.util.List appLines(File app) throws Exception {
        java.util.List lines = new java.util.ArrayList();
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(app));
        try {
            while (true)
                lines.add(in.readUTF());
        } catch (java.io.EOFException end) {
            in.close();
        }
        return lines;
    }
}
