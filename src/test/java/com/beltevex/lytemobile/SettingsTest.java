/*
 * Checks the home screen's Settings menu, About and Exit by starting the main MIDlet on an
 * emulated file root that is wiped before every test. Some tests write the settings file
 * themselves with writeUTF as Name:value strings, in the order settings() reports them at indexes
 * 0, 1 and 2: data folder, password and start app. Others change a setting through its form, then
 * check the stored lines and the folders on disk. They often exit and start again to see the
 * stored value take effect. The settings helper walks the Settings launcher by row: 1 password, 2
 * data folder, 3 start app.
 */
package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.widgets.AboutWidget;
import com.beltevex.lytemobile.widgets.ChangePassword;
import com.beltevex.lytemobile.widgets.ChangeSettingsDir;
import com.beltevex.lytemobile.widgets.MessageWidget;
import com.beltevex.lytemobile.widgets.Password;
import com.beltevex.lytemobile.widgets.StartupRadlet;

/** The home screen's settings, About and Exit (with no ads); each test starts on an empty phone. */
public class SettingsTest {

    /**
     * MIDlet class name passed to every start here.
     */
    static final String LYTEMOBILE = "com.beltevex.lytemobile.lyteMobile";

    /**
     * Runs before each test, so no settings file, app or data left by an earlier test changes how
     * the start goes.
     */
    @Before
    public void emptyPhone() {
        delete(MidletDriver.root());
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete fails on a non-empty
     * directory. listFiles gives null for a plain file or a missing path, which ends the
     * recursion. The root itself is deleted too, and failed deletes are ignored.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }

    /** Opens row n (from 1) of the home screen's Settings menu. */
    static void settings(int row, Class screen) throws Exception {
        MidletDriver.command("Settings");
        MidletDriver.waitFor(KLauncher.class);
        // Row n needs n-1 DOWN presses from the first entry.
        for (int i = 1; i < row; i++)
            MidletDriver.key(Canvas.DOWN);
        MidletDriver.command("Launch");
        MidletDriver.waitFor(screen);
    }

    /**
     * Exit ends the running MIDlet, so the new start reads the settings back from disk.
     */
    static void exitAndStartAgain() throws Exception {
        MidletDriver.command("Exit");
        MidletDriver.start(LYTEMOBILE);
    }

    /**
     * The stored hash stops the start at the password screen. An empty entry and a wrong one each
     * give the same refusal, and after its Ok the password screen comes back.
     */
    @Test
    public void passwordGateRefusesWrongAndEmptyPasswords() throws Exception {
        File settings = new File(MidletDriver.root(), "lytemobile/lytesettings");
        settings.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(settings));
        out.writeUTF("LMDir:file:///c/lytemobile/");
        out.writeUTF("Password:5eb65d433a752f20d1da4eb86c784c8a"); // MD5 of "secret"
        out.writeUTF("StartApp:");
        out.close();
        MidletDriver.start(LYTEMOBILE);
        MidletDriver.waitFor(Password.class);
        MidletDriver.command("Ok");
        assertEquals("Incorrect Password.", MidletDriver.message());
        MidletDriver.command("Ok");
        MidletDriver.waitFor(Password.class);
        MidletDriver.type("Password", "wrong");
        MidletDriver.command("Ok");
        assertEquals("Incorrect Password.", MidletDriver.message());
        MidletDriver.command("Ok");
        MidletDriver.waitFor(Password.class);
        MidletDriver.type("Password", "secret");
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KHomeScreen.class);
    }

    @Test
    public void startOnAMissingFolderShowsWhyAndOkEnds() throws Exception {
        File settings = new File(MidletDriver.root(), "lytemobile/lytesettings");
        settings.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(settings));
        out.writeUTF("LMDir:file:///c/card/lytemobile/"); // a folder since gone
        out.writeUTF("Password:");
        out.writeUTF("StartApp:");
        out.close();
        MidletDriver.start(LYTEMOBILE);
        assertTrue(MidletDriver.message().startsWith("Cannot create directories."));
        MidletDriver.sleep(4000); // past a splash's timeout
        assertTrue(MidletDriver.current() instanceof MessageWidget);
        MidletDriver.command("Ok");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof lyteMobile);
    }

    /**
     * A mismatched confirm is refused, and the form comes back keeping the new password, so only
     * the confirm is retyped.
     */
    @Test
    public void changedPasswordIsStoredAsMD5AndOpensTheGate() throws Exception {
        MidletDriver.start(LYTEMOBILE);
        MidletDriver.waitFor(KHomeScreen.class);
        settings(1, ChangePassword.class);
        MidletDriver.type("New Password", "abc");
        MidletDriver.type("Confirm New Password", "abd");
        MidletDriver.command("Ok");
        assertEquals("Passwords Donot Match.", MidletDriver.message());
        MidletDriver.command("Ok");
        MidletDriver.waitFor(ChangePassword.class);
        MidletDriver.type("Confirm New Password", "abc");
        MidletDriver.command("Ok");
        assertEquals("Password Changed.", MidletDriver.message());
        // Index 1 is the password line; it holds a 32-hex-digit digest, not the typed text.
        assertEquals("Password:9098b617171e5464c43a69093fed6963", MidletDriver.settings().elementAt(1));
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KHomeScreen.class);
        // The restart reads the stored digest back, so the gate now opens on the new password.
        exitAndStartAgain();
        MidletDriver.waitFor(Password.class);
        MidletDriver.type("Password", "abc");
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KHomeScreen.class);
    }

    @Test
    public void appsAndTablesGoToTheChosenDataFolder() throws Exception {
        MidletDriver.start(LYTEMOBILE);
        MidletDriver.waitFor(KHomeScreen.class);
        settings(2, ChangeSettingsDir.class);
        MidletDriver.choose("Roots", "file:///c/");
        MidletDriver.type("Settings Dir:", "/LyteMobile/Old");
        MidletDriver.command("Ok");
        assertEquals("Settings Changed.", MidletDriver.message());
        assertEquals("LMDir:file:///c/lytemobile/old/lytemobile/", MidletDriver.settings().elementAt(0));
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KHomeScreen.class);
        MidletDriver.installLocal("LifeTracker");
        File lmDir = new File(MidletDriver.root(), "lytemobile/old/lytemobile");
        assertTrue(new File(lmDir, "mobileapps/lifetracker.mobile").isFile());
        assertTrue(new File(lmDir, "mobiledata/lifetracker").list().length > 0);
        assertFalse(new File(MidletDriver.root(), "lytemobile/mobileapps/lifetracker.mobile").exists());
        exitAndStartAgain();
        // After the restart, the app installed in the new folder is listed and selected on the
        // home screen.
        assertEquals("LifeTracker", ((KHomeScreen) MidletDriver.waitFor(KHomeScreen.class)).getSelectedObject());
        settings(2, ChangeSettingsDir.class);
        // The form shows only the folder part, without the root and the appended lytemobile/.
        assertEquals("/lytemobile/old/", ((TextField) MidletDriver.item("Settings Dir:")).getString());
        MidletDriver.type("Settings Dir:", "/");
        MidletDriver.command("Ok");
        assertEquals("Settings Changed.", MidletDriver.message());
        assertEquals("LMDir:file:///c/lytemobile/", MidletDriver.settings().elementAt(0));
    }

    /** A folder that cannot be made (a file has its name) leaves the stored and the used folder as they were. */
    @Test
    public void defaultDirThatCannotBeMadeChangesNothing() throws Exception {
        MidletDriver.start(LYTEMOBILE);
        MidletDriver.waitFor(KHomeScreen.class);
        // A plain file named taken blocks making a folder of that name.
        new File(MidletDriver.root(), "taken").createNewFile();
        settings(2, ChangeSettingsDir.class);
        MidletDriver.type("Settings Dir:", "/taken");
        MidletDriver.command("Ok");
        assertTrue(MidletDriver.message().startsWith("Cannot create directories."));
        assertEquals("LMDir:file:///c/lytemobile/", MidletDriver.settings().elementAt(0));
        // Both the stored line and the folder in use keep the default.
        assertEquals("file:///c/lytemobile/", LMGlobals.lyteMobileDir);
    }

    /** A private folder named without its closing slash gets the first settings file inside it. */
    @Test
    public void firstSettingsGoInsideAPrivateFolderNamedWithoutSlash() throws Exception {
        new File(MidletDriver.root(), "private").mkdirs();
        // Names the private folder without its trailing slash; cleared in finally so later tests
        // in the same JVM start without it.
        System.setProperty("fileconn.dir.private", "file:///c/private");
        try {
            MidletDriver.start(LYTEMOBILE);
            MidletDriver.waitFor(KHomeScreen.class);
        } finally {
            System.clearProperty("fileconn.dir.private");
        }
        assertTrue(new File(MidletDriver.root(), "private/lytemobile/lytesettings").isFile());
    }

    /**
     * Index 2 is the start-app line. Setting it to lifetracker makes the next start open that
     * app's launcher, whose Back leads home; choosing <None> stores an empty value, and the start
     * goes straight home.
     */
    @Test
    public void startupAppOpensAtStartAndBackLeadsHome() throws Exception {
        MidletDriver.start(LYTEMOBILE);
        MidletDriver.waitFor(KHomeScreen.class);
        MidletDriver.installLocal("LifeTracker");
        settings(3, StartupRadlet.class);
        MidletDriver.choose("Application", "lifetracker");
        MidletDriver.command("Ok");
        assertEquals("Default start application has been set.", MidletDriver.message());
        assertEquals("StartApp:lifetracker", MidletDriver.settings().elementAt(2));
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KHomeScreen.class);
        exitAndStartAgain();
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KHomeScreen.class);
        settings(3, StartupRadlet.class);
        MidletDriver.choose("Application", "<None>");
        MidletDriver.command("Ok");
        assertEquals("Default start application has been set.", MidletDriver.message());
        assertEquals("StartApp:", MidletDriver.settings().elementAt(2));
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KLauncher.class);
        MidletDriver.command("Back");
        MidletDriver.waitFor(KHomeScreen.class);
        exitAndStartAgain();
        MidletDriver.waitFor(KHomeScreen.class);
    }

    @Test
    public void aboutTellsVersionAndLimitsAndExitEndsTheMidlet() throws Exception {
        MidletDriver.start(LYTEMOBILE);
        MidletDriver.waitFor(KHomeScreen.class);
        MidletDriver.command("About");
        // The form's second and fifth items carry the version and the trial limit as their labels.
        Form about = (Form) MidletDriver.waitFor(AboutWidget.class);
        assertEquals("lyteMobile 2.6 CE", about.get(1).getLabel());
        assertEquals("This is a trial version and has a limitation of 15 records per Table."
                + " For purchasing options visit www.appmaker.example. ", about.get(4).getLabel());
        MidletDriver.command("Ok");
        MidletDriver.waitFor(KHomeScreen.class);
        // No ad server answers (the proxy port is closed), so there is no end ad: Exit ends at once.
        assertTrue(LMGlobals.notAdModel);
        // Times the Exit command; under one second shows it did not wait on an end ad.
        long t = System.currentTimeMillis();
        MidletDriver.command("Exit");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof lyteMobile);
        assertTrue(System.currentTimeMillis() - t < 1000);
    }
}
