package com.beltevex.lytemobile;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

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
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Presses and releases the key of a Canvas game action (Canvas.FIRE, Canvas.DOWN, ...). */
    public static void key(int gameAction) {
        Canvas c = (Canvas) current();
        int code = c.getKeyCode(gameAction);
        display().keyPressed(code);
        display().keyReleased(code);
    }
}
