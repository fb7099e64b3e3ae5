/*
 * Stand-in for the NetBeans MIDP component library's SplashScreen (not served by any registry):
 * a Canvas that paints its image and title centred on a white screen. Once shown, it sends
 * DISMISS_COMMAND to its CommandListener after the timeout, or on a key press when timeout
 * interrupts are allowed; at most once per showing.
 */
package org.netbeans.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {

    /** The command sent to the listener when the splash screen is dismissed. */
    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

    private final Display display;
    private CommandListener listener;
    private Image image;
    private int timeout;
    private boolean allowTimeoutInterrupt;
    private Timer timer;
    private boolean dismissed;

    public SplashScreen(Display display) {
        this.display = display;
    }

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    /** Milliseconds the screen stays up once shown; 0 or less means until a key press. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Whether a key press dismisses the screen before the timeout. */
    public void setAllowTimeoutInterrupt(boolean allow) {
        this.allowTimeoutInterrupt = allow;
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setColor(0x000000);
        String title = getTitle();
        Font font = g.getFont();
        int imageHeight = (image == null) ? 0 : image.getHeight() + 4;
        int titleHeight = (title == null) ? 0 : font.getHeight();
        int y = (h - imageHeight - titleHeight) / 2;
        if (image != null) {
            g.drawImage(image, w / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += imageHeight;
        }
        if (title != null) {
            g.drawString(title, w / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected synchronized void showNotify() {
        dismissed = false;
        if (timeout > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    dismiss();
                }
            }, timeout);
        }
    }

    protected synchronized void hideNotify() {
        dismissed = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected void keyPressed(int keyCode) {
        if (allowTimeoutInterrupt) {
            dismiss();
        }
    }

    /** Sends DISMISS_COMMAND on the UI thread, only the first time per showing. */
    private void dismiss() {
        synchronized (this) {
            if (dismissed) {
                return;
            }
            dismissed = true;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        final CommandListener l = listener;
        if (l == null) {
            return;
        }
        Runnable send = new Runnable() {
            public void run() {
                l.commandAction(DISMISS_COMMAND, SplashScreen.this);
            }
        };
        if (display != null) {
            display.callSerially(send);
        } else {
            send.run();
        }
    }
}
