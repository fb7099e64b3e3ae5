package com.beltevex.lytemobile;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.junit.Test;

import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KSplashScreen;

public class StartTest {

    /** The settings file: UTF strings, one "Key:value" each. */
    public static Vector settings() throws Exception {
        Vector lines = new Vector();
        DataInputStream in = new DataInputStream(new FileInputStream(new File(MidletDriver.root(), "lytemobile/lytesettings")));
        while (in.available() > 0)
            lines.addElement(in.readUTF());
        in.close();
        return lines;
    }

    @Test
    public void lyteMobileStartsToItsHomeScreen() throws Exception {
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        MidletDriver.waitFor(KSplashScreen.class);
        MidletDriver.waitFor(KHomeScreen.class);
        Vector settings = settings();
        assertEquals("LMDir:file:///c/lytemobile/", settings.elementAt(0));
        assertEquals("Password:", settings.elementAt(1));
        assertEquals("StartApp:", settings.elementAt(2));
        assertTrue(new File(MidletDriver.root(), "lytemobile/mobileapps").isDirectory());
        assertTrue(new File(MidletDriver.root(), "lytemobile/mobiledata").isDirectory());
    }
}
