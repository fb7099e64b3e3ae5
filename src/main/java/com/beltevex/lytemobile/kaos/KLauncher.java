package com.beltevex.lytemobile.kaos;

import com.beltevex.lytemobile.Component;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.widgets.AboutWidget;
import com.beltevex.lytemobile.widgets.ChangePassword;
import com.beltevex.lytemobile.widgets.ChangeSettingsDir;
import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * This class is a KAOS List Widget implementation. It is used mainly to display
 * menu items that link to child widgets.
 */
public class KLauncher extends KList implements CommandListener {

    Displayable widgets[];

    /**
     * Indexed by the type bytes passed to render; entries of -1 mark types with no list type.
     * Example: type 2 gives 1 and type 7 gives 2. Values outside 0..19 throw
     * ArrayIndexOutOfBoundsException.
     */
    byte[] widgetMap = { 0, -1,  1, -1, -1, -1, -1,  2, -1,  3, -1,  4,  5,  6,  7,
                         0,  0,  0,  0,  3 };

    private Command launchCmd = new Command("Launch", Command.ITEM, 1);

    public KLauncher(String title, Display display, Notifier notifier) {
        super(title, display);
        this.notifier = notifier;
        imageBackground = true;
        customIcons = false;
    }

    /**
     * Special override of KList rendering which lists the titles of the given
     * child widgets and maps each widget type through widgetMap.
     */
    public void render(Displayable[] widgets, byte[] wTypes) {
        // widgets and wTypes are parallel arrays; wTypes must be at least as long as widgets.
        this.widgets = widgets;

        this.listOptions = new String[widgets.length];
        widgetTypes = new byte[widgets.length];
        for (int i = 0; i < widgets.length; i++) {
            // Entries that are not KAOS widgets are cast to the widgets-package AbstractWidget, so
            // any other Displayable throws ClassCastException.
            if (widgets[i] instanceof AbstractWidget) {
                this.listOptions[i] = ((AbstractWidget)widgets[i]).getHeaderTitle();                
            }
            else {
                this.listOptions[i] = ((com.beltevex.lytemobile.widgets.AbstractWidget)widgets[i]).getTitle();
            }
            widgetTypes[i] = widgetMap[wTypes[i]];
        }

        readyToRender = true;
        repaint();
        // Rendering again re-adds the same Command objects, which MIDP treats as no change.
        this.addCommand(launchCmd);
        this.addCommand(backCmd);
        this.setCommandListener(this);
    }

    /**
     * Creates a child widget for each Component in the Vector, the way RadletUtils does for an
     * application, and lists them.
     */
    public void render(Vector components) {
        Displayable children[] = new Displayable[components.size()];
        byte wTypes[] = new byte[children.length];
        for (int i = 0; i < children.length; i++) {
            Component comp = (Component) components.elementAt(i);
            children[i] = WidgetFactory.createWidget(comp.getType(), comp.getName(), notifier);
            wTypes[i] = comp.getType();
            if (children[i] instanceof AbstractWidget) {
                ((AbstractWidget) children[i]).setParameters(comp.getWidgetParams());
                ((AbstractWidget) children[i]).render();
                ((AbstractWidget) children[i]).setPreviousWidget(this);
            } else if (children[i] instanceof com.beltevex.lytemobile.widgets.AbstractWidget) {
                ((com.beltevex.lytemobile.widgets.AbstractWidget) children[i]).setParameters(comp.getWidgetParams());
                ((com.beltevex.lytemobile.widgets.AbstractWidget) children[i]).render(display);
                ((com.beltevex.lytemobile.widgets.AbstractWidget) children[i]).setPreviousWidget(this);
            }
        }
        render(children, wTypes);
    }

    /**
     * Handling Commands for the List Widget
     */
    public void commandAction(Command command, Displayable displayable) {
        if(command.getLabel().equals("Exit"))
            notifier.notify((byte) 2, command);
        // selectedRow is 1-based; row 1 opens widgets[0].
        if(command.getLabel().equals("Launch") && selectedRow > 0 && widgets.length > 0)
            notifier.notify((byte) 1, widgets[selectedRow-1]);
        if(command.getLabel().equals("Password")) {
                com.beltevex.lytemobile.widgets.AbstractWidget chgPassWidget = new ChangePassword("Change Password", notifier);
                chgPassWidget.setPreviousWidget(this);
                chgPassWidget.render(display);
                notifier.notify((byte) 1, chgPassWidget);
        }
        if(command.getLabel().equals("Change Settings")) {
                com.beltevex.lytemobile.widgets.AbstractWidget chgSetWidget = new ChangeSettingsDir("Change Dir", notifier);
                chgSetWidget.setPreviousWidget(this);
                chgSetWidget.render(display);
                notifier.notify((byte) 1, chgSetWidget);
        }
        if (command.getLabel().equals("About")) {
            com.beltevex.lytemobile.widgets.AbstractWidget aboutWidget = new AboutWidget("About", notifier);
            aboutWidget.setPreviousWidget(this);
            aboutWidget.render(display);
            notifier.notify((byte) 1, aboutWidget);
        }
        if (command.getLabel().equals("Back") && getPreviousWidget() != null) {
            notifier.notify((byte) 1, getPreviousWidget());
        }
        // Help does nothing until setHelpLauncher has been called.
        if (command.getLabel().equalsIgnoreCase("Help") && helpLauncher != null) {
            helpLauncher.setPreviousWidget(this);
            helpLauncher.render();
            notifier.notify((byte) 1, helpLauncher);
        }
    }

    /**
    * Handles key event processing for the KList widget.
    *
    * @param keyCode The key code of the key pressed.
    */
    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        int gameAction = this.getGameAction(keyCode);
        if (gameAction == Canvas.FIRE && selectedRow > 0 && widgets.length > 0) {
            notifier.notify((byte) 1, widgets[selectedRow-1]);
        }
        // LEFT acts as Back only when a previous widget exists.
        if (gameAction == Canvas.LEFT && this.getPreviousWidget() != null) {
            notifier.notify((byte) 1, getPreviousWidget());
        }
    }

    /**
    * Handles pointer released events; a valid click opens the selected widget.
    *
    * @param x Pointer coordinate.
    * @param y Pointer coordinate.
    */
    public void pointerReleased(int x, int y) {
        if (validClickSelection) {
            notifier.notify((byte) 1, widgets[selectedRow-1]);
        }
        else {
            super.pointerReleased(x, y);
        }
    }

    /**
    * Handles pointer pressed events; a press on the left navigation area
    * goes back to the previous widget.
    *
    * @param x Pointer coordinate.
    * @param y Pointer coordinate.
    */
    public void pointerPressed(int x, int y) {
        // leftNav holds {left, top, right, bottom} with strict bounds: for {0,10,40,50}, (20,30)
        // is inside but x=0 or x=40 is not.
        if (leftNav != null && x < leftNav[2] && x > leftNav[0] && y > leftNav[1] && y < leftNav[3]) { // back key clicked
            // A press inside the area is consumed even with no previous widget; the base class
            // does not see it.
            if (getPreviousWidget() != null) {
                notifier.notify((byte) 1, getPreviousWidget());
            }
        }
        else {
            super.pointerPressed(x, y);
        }
    }

}
