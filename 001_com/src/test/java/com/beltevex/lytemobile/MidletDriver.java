package com.beltevex.lytemobile;

import java.io.File;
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
import javax.microedition.lcdui.TextField;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.masters.MasterTableHandler;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.utils.SettingsUtility;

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

    /** Fires the current screen's command with that label. */
    public static void command(String label) throws Exception {
        Displayable d = current();
        Vector commands = commands(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** The commands a screen shows. */
    public static Vector commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /** Presses and releases the key of a Canvas game action (Canvas.FIRE, Canvas.DOWN, ...). */
    public static void key(int gameAction) {
        Canvas c = (Canvas) current();
        int code = c.getKeyCode(gameAction);
        display().keyPressed(code);
        display().keyReleased(code);
        idle();
    }

    /** Types text into the current form's text field with that label. */
    public static void type(String label, String text) {
        ((TextField) item(label)).setString(text);
    }

    /** Picks the option of the current form's choice group with that label. */
    public static void choose(String label, String option) {
        ChoiceGroup group = (ChoiceGroup) item(label);
        for (int i = 0; i < group.size(); i++)
            if (group.getString(i).equals(option)) {
                group.setSelectedIndex(i, true);
                return;
            }
        throw new AssertionError("no option " + option + " in " + label);
    }

    static Item item(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++)
            if (label.equals(form.get(i).getLabel()))
                return form.get(i);
        throw new AssertionError("no item " + label + " on " + form);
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

    /** Waits for the message screen and returns its text. */
    public static String message() throws InterruptedException {
        return ((javax.microedition.lcdui.StringItem) ((javax.microedition.lcdui.Form) waitFor(com.beltevex.lytemobile.widgets.MessageWidget.class)).get(1)).getText();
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
