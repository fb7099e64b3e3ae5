/*
 * Base form for every screen here. Screens report to a Notifier by passing one of the event codes
 * with an object, such as the screen to show or a result. The class also holds the shared
 * commands, an optional parameter table, a back-link screen, a static message screen and a header
 * image drawn from the form's width and title.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.lyteImageUtils;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

public abstract class AbstractWidget extends Form implements Widget {

    /**
     * These commands are static and shared by all screens, and handlers tell them apart by label
     * rather than by identity.
     */
    protected static Command backCmd = new Command("Back", Command.BACK, 2);
    protected static Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    protected static Command okCommand = new Command("Ok",Command.OK ,1);

    /**
     * SWITCH carries the Displayable to show. NEWCOLUMN carries an Element, or null on cancel, and
     * NEWMASTERDATA carries a MasterData or null.
     */
    public static final byte SWITCH = 1;
    public static final byte EXIT   = 2;
    public static final byte NEWCOLUMN = 10;
    public static final byte NEWWIGETSET = 11;
    public static final byte NEWMASTERDATA = 12;
    public static final byte PARAMTABLELIST = 13;
    public static final byte TEMPLATEAPP = 14;
    public static final byte PICTURECAPTURED = 15;
    public static final byte GROUPWIDGETS = 16;
    public static final byte CONTACTLISTSELECTION =17;
    public static final byte ADDTOLINKTABLE = 18;
    public static final byte NEWREPORT =19;
    public static final byte GOTOURL = 20;

    /**
     * Stays null until setParameters is called, so subclasses test it before reading keys.
     */
    Hashtable paramMap;
    Notifier notifier;
    private Displayable previousWidget;
    /**
     * Error paths in subclasses cast this to MessageWidget, so it must hold one before any such
     * path runs.
     */
    public static Displayable msgWidget = null;

    public AbstractWidget(String title, Notifier notifier) {
        super(title);
        this.notifier = notifier;
    }

    public void setParameters(Hashtable paramMap) {
        this.paramMap = paramMap;
    }

    public abstract void render(Display display);

    public Displayable getPreviousWidget() {
        return previousWidget;
    }

    public void setPreviousWidget(Displayable previousWidget) {
        this.previousWidget = previousWidget;
    }

    public Displayable getMessageWidget() {
        return msgWidget;
    }

    /**
     * The first item after the header image, for Display.setCurrentItem.
     */
    public Item getFirstItem() {
        // Item 0 is taken to be the header. A form of 3 items gives item 1 and a form of 1 item
        // gives item 0, while an empty form makes get throw.
        return get(size() > 1 ? 1 : 0);
    }

    /**
     * Field initializers run after super(title), so getTitle already returns the constructor's
     * title here.
     */
    protected Image imgHeader = new lyteImageUtils().createHeader(this.getWidth(), this.getTitle());
    protected ImageItem imgHeaderItem = new ImageItem("", imgHeader, ImageItem.LAYOUT_LEFT, "");
    /**
     * Call this after setTitle so the header shows the new title, then append the new
     * imgHeaderItem, since the old item is not replaced on the form.
     */
    protected void createImagesAgain(){
        imgHeader = new lyteImageUtils().createHeader(this.getWidth(), this.getTitle());
        imgHeaderItem =new ImageItem("", imgHeader, ImageItem.LAYOUT_LEFT, "");
    }

}
