/*
 * Starts the main MIDlet on the emulated phone and checks its first start: splash then home
 * screen, the default settings lines, and the app and data folders it makes. A pause and resume
 * must keep the current screen. A second test writes an app whose menu lists no widgets through
 * RadletUtils and checks that FIRE there keeps the menu shown. ZenLifeStartTest also uses
 * pauseAndResume.
 */
package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.kaos.KSplashScreen;
import com.beltevex.lytemobile.utils.RadletUtils;

public class StartTest {

    @Test
    public void lyteMobileStartsToItsHomeScreen() throws Exception {
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KSplashScreen.class);
        Object home = MidletDriver.waitFor(KHomeScreen.class);
        pauseAndResume();
        assertSame("a resume keeps the screen", home, MidletDriver.current());
        Vector settings = MidletDriver.settings();
        assertEquals("LMDir:file:///c/lytemobile/", settings.elementAt(0));
        assertEquals("Password:", settings.elementAt(1));
        assertEquals("StartApp:", settings.elementAt(2));
        assertTrue(new File(MidletDriver.root(), "lytemobile/mobileapps").isDirectory());
        assertTrue(new File(MidletDriver.root(), "lytemobile/mobiledata").isDirectory());
    }

    /** The platform pauses the MIDlet (a call comes in, say) and resumes it. */
    static void pauseAndResume() throws Exception {
        // Calls the MIDlet's pause and then its start through the emulator bridge; idle and a 200
        // ms sleep then give any screen change time to happen before the caller checks.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        MidletDriver.idle();
        MidletDriver.sleep(200);
    }

    /** An app's menu that lists no widgets opens empty; FIRE there leaves it shown. */
    @Test
    public void fireOnAnEmptyMenuKeepsIt() throws Exception {
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        KHomeScreen home = (KHomeScreen) MidletDriver.waitFor(KHomeScreen.class);
        Hashtable menus = new Hashtable();
        // The menu's two value lines give a menu that, as the assert below requires, lists no
        // options.
        menus.put("Menu", new Vector(Arrays.asList("0,", "0,")));
        new RadletUtils().createRadletFile("Empty", menus, new Hashtable(), new Hashtable(), null);
        // Redrawn so the newly written Empty app is listed before it is picked.
        home.render();
        MidletDriver.pick("Empty");
        KLauncher empty = (KLauncher) MidletDriver.pick("Menu");
        assertEquals(0, MidletDriver.options(empty).length);
        // On this thread, as the display's key event runs it, so a throw fails the test.
        empty.keyPressed(empty.getKeyCode(Canvas.FIRE));
        assertSame(empty, MidletDriver.current());
    }
}
