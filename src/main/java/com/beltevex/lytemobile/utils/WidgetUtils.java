/*
 * Builds screens for the UI: createWidget gets a Displayable from WidgetFactory and configures it,
 * and makeConfirmForm builds a plain Ok/Cancel form.
 */
package com.beltevex.lytemobile.utils;

import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.widgets.AbstractWidget;
import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

public class WidgetUtils {

    /**
     * Configures the factory's result in a fixed order (parameters, render, then the back link to
     * prevWidget) for either AbstractWidget family. Only the widgets family's render takes the
     * Display. A result of neither type is returned unconfigured.
     */
    public Displayable createWidget(Hashtable paramMap, Notifier notifier, String title, byte type, Display display, Displayable prevWidget) {
        Displayable widget = WidgetFactory.createWidget(type, title, notifier);
        if (widget instanceof AbstractWidget) {
            ((AbstractWidget) widget).setParameters(paramMap);
            ((AbstractWidget) widget).render(display);
            ((AbstractWidget) widget).setPreviousWidget(prevWidget);
        } else if (widget instanceof com.beltevex.lytemobile.kaos.AbstractWidget) {
            ((com.beltevex.lytemobile.kaos.AbstractWidget) widget).setParameters(paramMap);
            ((com.beltevex.lytemobile.kaos.AbstractWidget) widget).render();
            ((com.beltevex.lytemobile.kaos.AbstractWidget) widget).setPreviousWidget(prevWidget);
        }
        return widget;
    }

    /**
     * No CommandListener is attached here, so the caller adds one and can tell Ok from Cancel by
     * the OK and BACK command types.
     */
    public Form makeConfirmForm(String title, String message, ImageItem header) {
        Command okCmd = new Command("Ok", Command.OK, 1);
        Command cancelCmd = new Command("Cancel", Command.BACK, 1);
        Form confirmForm = new Form(title);
        confirmForm.append('\n' + message + '\n');
        confirmForm.addCommand(okCmd);
        confirmForm.addCommand(cancelCmd);
        return confirmForm;
    }
}
