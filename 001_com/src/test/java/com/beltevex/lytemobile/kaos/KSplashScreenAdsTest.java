package com.beltevex.lytemobile.kaos;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.beltevex.lytemobile.MidletDriver;

import standin.AdServer;

/** The free version with the ad stand-in: a start ad after the splash, an end ad at Exit. */
public class KSplashScreenAdsTest {

    @Test
    public void startAdAfterTheSplashAndEndAdAtExit() throws Exception {
        File ads = Files.createTempDirectory("ads").toFile();
        for (String ad : new String[] {"ad1.png", "ad2.png"})
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(ads, ad));
        System.setProperty("http.proxyPort", "" + AdServer.start(0, ads).getAddress().getPort());

        MidletDriver.start("com.beltevex.lytemobile.lyteMobile");
        KSplashScreen splash = (KSplashScreen) MidletDriver.waitFor(KSplashScreen.class);
        long t = System.currentTimeMillis();
        while (MidletDriver.current() == splash && System.currentTimeMillis() - t < 10000)
            Thread.sleep(50);
        KSplashScreen start = (KSplashScreen) MidletDriver.current();
        assertEquals("file:///c/lytemobile/advt/ad1.png", start.imageFileName);
        MidletDriver.waitFor(KHomeScreen.class);
        assertFalse("the start ad's image was read", new File(MidletDriver.root(), "lytemobile/advt/ad1.png").exists());
        assertEquals("a repaint still draws the ad", 0, painted(start)); // the served ads are black, the placeholder grey
        MidletDriver.command("Exit");
        KSplashScreen end = (KSplashScreen) MidletDriver.waitFor(KSplashScreen.class);
        assertEquals("file:///c/lytemobile/advt/ad2.png", end.imageFileName);
        while (new File(MidletDriver.root(), "lytemobile/advt/ad2.png").exists())
            Thread.sleep(50);
        Thread.sleep(200); // paint adds "Go" after reading the image
        assertEquals(0, painted(end));
        MidletDriver.command("Go");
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
