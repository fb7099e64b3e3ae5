/*
 * Builds a form that lists the installed apps in a popup, with "<None>" first, and preselects the
 * one named by the stored start-app setting. On Ok, it writes the chosen name back through
 * SettingsUtility. Because render refills selectRadlet each time it is shown, the index that
 * setStartupApp reads always refers to the latest listing. commandAction routes by label and
 * reports the outcome through the message widget.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.SettingsUtility;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Lets the user choose which installed app starts by default, stored in settings as
 * "StartApp:<name>".
 */
public class StartupRadlet extends AbstractWidget implements CommandListener {

    Display display;
    ChoiceGroup selectRadlet = new ChoiceGroup("Application", Choice.POPUP);

    public StartupRadlet(String title, Notifier notifier) {
        super(title, notifier);
    }

    public void render(Display display) {
        // The whole form is rebuilt on each render, so the header, prompt and popup each appear
        // once.
        deleteAll();
        append(imgHeaderItem);
        append("Select the default Start app.");
        // Clearing first keeps repeated renders from adding the same entries again.
        selectRadlet.deleteAll();
        // Entry 0 is always "<None>", so installed app i sits at index i + 1.
        selectRadlet.append("<None>", null);
        int selIndex = 0;
        SettingsUtility settings;
        String defApp = "";
        // If the setting cannot be read, defApp stays "" and "<None>" remains selected.
        try {
            settings = new SettingsUtility();
            defApp = settings.readSetting(LMGlobals.lmStartRadlet);
        } catch (MobileException ex) {
        }
        String[] radlets = initAppList();
        for (int i = 0; i < radlets.length; i++) {
            selectRadlet.append(radlets[i], null);
            // The comparison ignores case. If no app matches, index 0 ("<None>") is selected.
            if (defApp.equalsIgnoreCase(radlets[i])) {
                selIndex = i + 1;
            }
        }
        selectRadlet.setSelectedIndex(selIndex, true);

        append(selectRadlet);
        addCommand(backCmd);
        addCommand(okCommand);
        setCommandListener(this);
    }

    /**
     * Reads the popup's current selection, so render must have filled the list first. A failure
     * from SettingsUtility reaches commandAction as a MobileException.
     */
    private void setStartupApp() throws MobileException {
        SettingsUtility util = new SettingsUtility();
        String radletName = "";
        // Choosing "<None>" writes "StartApp:" with an empty name.
        if (selectRadlet.getSelectedIndex() != 0) {
            radletName = selectRadlet.getString(selectRadlet.getSelectedIndex());
        }
        // The key prefix and the app name are passed as one concatenated string, not as separate
        // arguments.
        util.writeSettings(LMGlobals.lmStartRadlet + radletName);
    }

    /**
     * Returns the names of *.mobile files in mobileapps/, cut at the first dot. A missing
     * directory or an I/O error gives an empty array.
     */
    private String[] initAppList() {
        Vector apps = new Vector();
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir
                    + LMGlobals.lyteMobileAppDir,
                    Connector.READ);
            if (fc.exists()) {
                Enumeration fileList = fc.list();
                while (fileList.hasMoreElements()) {
                    String fileName = (String) fileList.nextElement();
                    if (fileName.endsWith(LMGlobals.lyteAppExtension)) {
                        apps.addElement(fileName.substring(0, fileName.indexOf(".")));
                    }
                }

            }
            fc.close();
        } catch (IOException ex) {
        }

        // Copying into an array lets render index the names directly. No apps gives a zero-length
        // array and a popup holding only "<None>".
        String[] appList = new String[apps.size()];
        for (int i = 0; i < appList.length; i++) {
            appList[i] = (String) apps.elementAt(i);
        }
        return appList;
    }

    public void commandAction(Command c, Displayable d) {
        // Dispatch is by label text, so these strings must match the labels of backCmd and
        // okCommand added in render.
        if (c.getLabel().equals("Back")) {
            notifier.notify(AbstractWidget.SWITCH, getPreviousWidget());
        }
        if (c.getLabel().equals("Ok")) {
            try {
                // On success, the message screen leads back to this screen's predecessor. On
                // failure, it leads back here so the user can choose again.
                setStartupApp();
                ((MessageWidget) msgWidget).setMessage("Default start application has been set.");
                ((MessageWidget) msgWidget).setPreviousWidget(getPreviousWidget());
                notifier.notify(AbstractWidget.SWITCH, msgWidget);
            } catch (MobileException ex) {
                ((MessageWidget) msgWidget).setMessage(ex.getMessage());
                ((MessageWidget) msgWidget).setPreviousWidget(this);
                notifier.notify(AbstractWidget.SWITCH, msgWidget);
            }
        }
    }
}
