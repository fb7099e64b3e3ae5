package com.beltevex.lytemobile.kaos;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.beltevex.lytemobile.MidletDriver;
import com.beltevex.lytemobile.lyteMobile;
import com.sun.net.httpserver.HttpServer;

import standin.AdServer;

/** The free version with the ad stand-in: a start ad after the splash, an end ad at Exit. */
public class KSplashScreenAdsTest {

    @Test
    public void startAdAfterTheSplashAndEndAdAtExit() throws Exception {
        File ads = Files.createTempDirectory("ads").toFile();
        for (int i = 1; i <= 12; i++) // their ids make a reply of over 100 bytes
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(ads, "ad" + (i < 10 ? "0" : "") + i + ".png"));
        HttpServer server = AdServer.start(0, ads);
        // The images come in two chunks with no length ahead of them.
        server.removeContext("/getad_detail.php");
        server.createContext("/getad_detail.php", ex -> {
            String q = ex.getRequestURI().getQuery();
            byte[] png = Files.readAllBytes(new File(ads, q.substring(5, q.indexOf('&'))).toPath());
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(png, 0, 20);
            ex.getResponseBody().flush();
            ex.getResponseBody().write(png, 20, png.length - 20);
            ex.close();
        });
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());

        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        KSplashScreen splash = (KSplashScreen) MidletDriver.waitFor(KSplashScreen.class);
        painted(splash); // a repaint before the timeout leads on once all the same
        long t = System.currentTimeMillis();
        while (MidletDriver.current() == splash && System.currentTimeMillis() - t < 10000)
            Thread.sleep(50);
        KSplashScreen start = (KSplashScreen) MidletDriver.current();
        assertEquals("file:///c/lytemobile/advt/ad01.png", start.imageFileName);
        MidletDriver.waitFor(KHomeScreen.class);
        assertFalse("the start ad's image was read", new File(MidletDriver.root(), "lytemobile/advt/ad01.png").exists());
        assertEquals("a repaint still draws the ad", 0, painted(start)); // the served ads are black, the placeholder grey
        MidletDriver.command("Exit");
        KSplashScreen end = (KSplashScreen) MidletDriver.waitFor(KSplashScreen.class);
        assertEquals("file:///c/lytemobile/advt/ad02.png", end.imageFileName);
        while (new File(MidletDriver.root(), "lytemobile/advt/ad02.png").exists())
            Thread.sleep(50);
        Thread.sleep(200); // paint adds "Go" after reading the image
        assertEquals(0, painted(end));
        MidletDriver.command("Go");

        // The next start sends the last ad shown, and the server leads with the ads after it.
        for (t = System.currentTimeMillis(); MIDletBridge.getCurrentMIDlet() instanceof lyteMobile && System.currentTimeMillis() - t < 10000;)
            Thread.sleep(50);
        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        splash = (KSplashScreen) MidletDriver.waitFor(KSplashScreen.class);
        for (t = System.currentTimeMillis(); MidletDriver.current() == splash && System.currentTimeMillis() - t < 10000;)
            Thread.sleep(50);
        assertEquals("file:///c/lytemobile/advt/ad03.png", ((KSplashScreen) MidletDriver.current()).imageFileName);
    }

    /** The colour a paint of the screen puts at its centre. */
    static int painted(KSplashScreen screen) {
        Image shot = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(shot.getGraphics());
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, screen.getWidth() / 2, screen.getHeight() / 2, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
