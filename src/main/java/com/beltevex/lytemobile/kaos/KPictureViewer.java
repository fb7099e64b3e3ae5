/*
 * Displays one image file full screen over a background filled with the theme's foreground colour,
 * then draws it at the widget's x, y position; pressing LEFT asks the notifier to switch back to
 * the widget given at construction.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lytemobile.utils.lyteImageUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Views images in full screen format.
 */
public class KPictureViewer extends AbstractWidget {
String imageFileName;

    public KPictureViewer(String title, Display display, AbstractWidget prevWidget, String fileName) {
        super(title, display);
        imageFileName = fileName;

        paintBackground=true;
        previousWidget = prevWidget;
    }

    protected void paint(Graphics g) {
    g.setColor(Theme.foreground);
    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    super.paint(g);
        lyteImageUtils imageUtils = new lyteImageUtils();
    // The image is loaded from the file again on every repaint; nothing is cached.
    Image image = imageUtils.loadImage(imageFileName);
    // MIDP treats anchor 0 as top-left.
    g.drawImage(image, x,y, 0 );

    }

    public void keyPressed(int keyCode) {
         int gameAction = getGameAction(keyCode);
        if (gameAction == Canvas.LEFT) {
            // With no previous widget, LEFT does nothing.
            if (previousWidget != null) {
               notifier.notify((byte) 1, previousWidget);
            }

        }
    }

}
