/*
 * Builds, scales, stores and loads images for the app. createThumbnail and resizeImage scale by
 * nearest neighbour, drawing one clipped source pixel per target pixel. saveImage scales with
 * resizeImage and writes the pixels through getByteArray, while saveByteImage, loadImage and
 * deleteImage work on files in the photos directory built from LMGlobals paths. createHeader draws
 * a title bar from the kaos AbstractWidget title image and logo, with printString cutting the
 * title to fit. File errors are printed and swallowed, and loadImage falls back to dummyThumbnail.
 */
package com.beltevex.lytemobile.utils;

import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.kaos.AbstractWidget;
import com.beltevex.lytemobile.kaos.Theme;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class lyteImageUtils {

    /**
     * Fixed sizes: thumbnails are 64 wide (28 high only for the dummy), and -1 in resizeImage
     * selects 320 by 240.
     */
    private int thumbNailHeight = 28;
    private int thumbNailWidth = 64;
    private int storedImageHeight = 240;
    private int storedImageWidth = 320;

    /**
     * Returns a mutable 64x28 image filled with one fixed color, used as the placeholder when
     * loading fails.
     */
    public Image dummyThumbnail() {
        int thumbWidth = thumbNailWidth;
        int thumbHeight = thumbNailHeight;
        Image thumb = Image.createImage(thumbWidth, thumbHeight);
        Graphics g = thumb.getGraphics();
        g.setColor(11579568);
        g.fillRect(0, 0, thumbWidth, thumbHeight);

        return thumb;
    }

    /**
     * Scales an image to the thumbnail width, keeping its aspect ratio
     *
     * @param image
     * @return
     */
    public Image createThumbnail(Image image) {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();

        int thumbWidth = thumbNailWidth;
        int thumbHeight = -1;

        // thumbHeight was just set to -1, so the height is derived from the source ratio: a
        // 320x240 source gives 64*240/320 = 48 rows.
        if (thumbHeight == -1) {
            thumbHeight = thumbWidth * sourceHeight / sourceWidth;
        }

        Image thumb = Image.createImage(thumbWidth, thumbHeight);
        Graphics g = thumb.getGraphics();

        for (int y = 0; y < thumbHeight; y++) {
            for (int x = 0; x < thumbWidth; x++) {
                // Clipping to one pixel and shifting the whole source so that source pixel (dx,
                // dy) lands on (x, y) copies just that pixel: for x = 10, dx = 10*320/64 = 50, and
                // the source is drawn at -40.
                g.setClip(x, y, 1, 1);
                int dx = x * sourceWidth / thumbWidth;
                int dy = y * sourceHeight / thumbHeight;
                g.drawImage(image, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
            }
        }

        // Returns an immutable copy of the mutable drawing surface.
        return Image.createImage(thumb);
    }

    /**
     * A width or height of -1 selects 320 or 240. An image already at the target size is returned
     * as the same object; otherwise it is resampled like createThumbnail, without keeping the
     * ratio.
     */
    public Image resizeImage(Image image, int width, int height) {
        int thumbWidth = width == -1 ? storedImageWidth : width;
        int thumbHeight = height == -1 ? storedImageHeight : height;


        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();

        if (sourceWidth == thumbWidth && sourceHeight == thumbHeight) {
            return image;
        }

        Image thumb = Image.createImage(thumbWidth, thumbHeight);
        Graphics g = thumb.getGraphics();

        for (int y = 0; y < thumbHeight; y++) {
            for (int x = 0; x < thumbWidth; x++) {
                g.setClip(x, y, 1, 1);
                int dx = x * sourceWidth / thumbWidth;
                int dy = y * sourceHeight / thumbHeight;
                g.drawImage(image, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
            }
        }

        return Image.createImage(thumb);
    }

    public void deleteImage(String fileName) {
        String fileURL = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + LMGlobals.lyteMobilephotosDir + fileName;
        try {
            FileConnection fc = (FileConnection) Connector.open(fileURL, Connector.READ_WRITE);
            if (fc.exists()) {
                fc.delete();
            }
            fc.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes rawImage unchanged, replacing any file of that name in the photos directory;
     * loadImage can read it back when the bytes are in a format Image.createImage decodes.
     */
    public void saveByteImage(byte[] rawImage, String fileName) {
        String fileURL = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + LMGlobals.lyteMobilephotosDir + fileName;
        try {
            FileConnection fc = (FileConnection) Connector.open(fileURL, Connector.READ_WRITE);
            if (fc.exists()) {
                fc.delete();
            }
            fc.create();
            DataOutputStream dos = fc.openDataOutputStream();
            dos.write(rawImage, 0, rawImage.length);
            dos.flush();
            dos.close();

            fc.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * File layout: the width and height arguments as two ints (so -1 is stored when the default
     * size was used), then four bytes per pixel from getByteArray.
     */
    public void saveImage(Image image, String fileName, int width, int height) {
        Image resizedImage = resizeImage(image, width, height);
        String fileURL = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + LMGlobals.lyteMobilephotosDir + fileName;
        try {
            FileConnection fc = (FileConnection) Connector.open(fileURL, Connector.READ_WRITE);
            if (fc.exists()) {
                fc.delete();
            }

            fc.create();

            byte raw[] = getByteArray(resizedImage);
            DataOutputStream dos = fc.openDataOutputStream();
            dos.writeInt(width);
            dos.writeInt(height);
            dos.write(raw, 0, raw.length);
            dos.flush();
            dos.close();

            fc.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads the whole photos-directory file and decodes it with Image.createImage. Any failure,
     * including a missing file or undecodable bytes, yields dummyThumbnail instead of null.
     */
    public Image loadImage(String fileName) {
        Image newImage = null;
        String fileURL = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + LMGlobals.lyteMobilephotosDir + fileName;
        byte[] rawbytes = null;

        try {
            FileConnection fc = (FileConnection) Connector.open(fileURL, Connector.READ);

            if (!fc.exists()) {
            }
            DataInputStream dis = fc.openDataInputStream();
            // fileSize is cast to int to size one buffer, which readFully fills completely.
            rawbytes = new byte[(int) fc.fileSize()];

            dis.readFully(rawbytes);
            dis.close();

            fc.close();

            newImage = Image.createImage(rawbytes, 0, rawbytes.length);
        } catch (Exception ex) {
            ex.printStackTrace();
            newImage = dummyThumbnail();
        }
        return newImage;
    }

    /**
     * Flattens the image to four bytes per pixel, so a 320x240 image gives 307200 bytes. The
     * signed shift makes the alpha value negative for opaque pixels, but the byte cast keeps only
     * the low eight bits, so alpha is stored intact.
     */
    private byte[] getByteArray(Image thisImage) {
        int raw[] = new int[thisImage.getWidth() * thisImage.getHeight()];
        thisImage.getRGB(raw, 0, thisImage.getWidth(), 0, 0, thisImage.getWidth(), thisImage.getHeight());
        byte[] rawByte = new byte[thisImage.getWidth() * thisImage.getHeight() * 4];

        int a;
        int r;
        int g;
        int b;
        int ARGB;
        int n = 0;

        for (int i = 0; i < raw.length; i++) {
            ARGB = raw[i];
            a = (ARGB & 0xff000000) >> 24;
            r = (ARGB & 0x00ff0000) >> 16;
            g = (ARGB & 0x0000ff00) >> 8;
            b = (ARGB & 0x000000ff);
            //Stored in BGRA byte order
            rawByte[n] = (byte) b;
            rawByte[n + 1] = (byte) g;
            rawByte[n + 2] = (byte) r;
            rawByte[n + 3] = (byte) a;

            n = n + 4;
        }
        return rawByte;
    }

    public Image createHeader(int width, String title) {
        // Supplies a default appName, which is drawn only when there is no logo.
        return createHeader(width, title, "LyteMobile");
    }

    /**
     * Draws text at (x, y), cut to fit a column. colSize is first limited to the clip width minus
     * x. When it is narrower than the text width plus 10, the text is cut to colSize divided by
     * the width of 'a', e.g. 125 / 6 = 20 characters.
     */
    private void printString(String text, Graphics g, int colSize, int x, int y) {
        int textWidth = g.getFont().stringWidth(text) + 10;
        int maxX = g.getClipWidth();

        if (x + colSize > maxX) {
            colSize = maxX - x;
        }

        if (colSize > 0 && colSize < textWidth) {
            int maxChars = colSize / g.getFont().charWidth('a');
            if (maxChars > text.length()) {
                maxChars = text.length();
            }
            text = text.substring(0, maxChars);
        }
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
        if (colSize > 0) {
            x = x + textWidth + (colSize - textWidth);
        } else {
            x += textWidth;
        }

    }

    /**
     * Draws a header width pixels wide and as tall as the title image. The logo is right-aligned
     * 16 pixels from the edge, or appName is drawn there when there is no logo. The title starts
     * at x = 8, y = 5 in Theme.highlight and is cut to a 125-pixel column.
     */
    public Image createHeader(int width, String title, String appName) {
        int y = 0;
        int x = 0;
        int boxPad = 4;
        int marginX = 4 * boxPad;

        Image logo = AbstractWidget.getLogo();
        Image title_img = AbstractWidget.getTitleImage();
        Image headerImage = Image.createImage(width, title_img.getHeight());
        Graphics g = headerImage.getGraphics();

        g.drawImage(title_img, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (logo != null) {
            int filler = 0;
            int height = logo.getHeight();
            // Centres the logo vertically: a 20-high logo in a 30-high header gets filler (30 -
            // 20) / 2 = 5, while a taller logo starts at the top.
            if (height < g.getClipHeight()) {
                filler = (g.getClipHeight() - height) / 2;
            }
            g.drawImage(logo, width - marginX - logo.getWidth(), y + filler, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString(appName, width - marginX - g.getFont().stringWidth(appName), y + 5, Graphics.LEFT | Graphics.TOP);
        }

        x += 2 * boxPad;

        g.setColor(Theme.highlight);
        printString(title, g, 125, x, 5);

        return headerImage;
    }
}
