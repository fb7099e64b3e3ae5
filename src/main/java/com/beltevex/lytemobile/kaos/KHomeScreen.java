/*
 * Shows the installed applications as a selectable list and opens the other screens from its menu.
 * The constructor sets the list's look and adds the six commands. render() resets the data
 * directory, then initAppList scans the application directory to fill listOptions, and finally
 * registers this object as its own command listener. commandAction, keyPressed and pointerReleased
 * build child widgets or launch the selected app. Each new screen is handed to the notifier with
 * code 1; Exit passes code 2. The command and key handlers read listOptions, so render must run
 * before user input arrives.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.utils.SettingsUtility;
import com.beltevex.lytemobile.widgets.AboutWidget;
import com.beltevex.lytemobile.widgets.ChangePassword;
import com.beltevex.lytemobile.widgets.ChangeSettingsDir;
import com.beltevex.lytemobile.widgets.RadletDesigner;
import com.beltevex.lytemobile.widgets.RadletManager;
import com.beltevex.lytemobile.widgets.StartupRadlet;
import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class is a List Widget implementation belonging to the KAOS family
 * of widgets. This widget is used to implement the Home Screen.
 */
public class KHomeScreen extends KList implements CommandListener {

    /**
     * commandAction matches on these label strings rather than on the Command objects, so changing
     * a label silently disables its branch.
     */
    private Command launchCmd = new Command("Launch", Command.ITEM, 1);
    private Command rdltDsgnCmd = new Command("Applications", Command.ITEM, 2);
    private Command storeCmd = new Command("Store", Command.ITEM, 3);    
    private Command settingsCmd = new Command("Settings", Command.ITEM, 4);
    private Command aboutCmd = new Command("About", Command.ITEM, 5);    
    private Command exitCmd = new Command("Exit", Command.EXIT, 1);

    private boolean firstRun = true;
    /**
     * Stays null until render sets it; paint prints it only while the list is empty.
     */
    private String altText = null;

    /**
     * Loaded once for the whole class. A failed load is swallowed and leaves a null entry. The
     * array is shared as every home screen's customIconList.
     */
    protected static Image tags[] = new Image[3];    
    static {
        try {
            tags[0] = Image.createImage( AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/bluetag.png"));
            tags[1] = Image.createImage( AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/greentag.png"));
            tags[2] = Image.createImage( AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/redtag.png"));
        }
        catch (Exception e) {
        }
    }

    public KHomeScreen(String title, Display display, Notifier notifier) {
        super(title, display);
        this.notifier = notifier;
        imageBackground = true; customIcons = true;
        customIconList = tags;
        scrollerStart = 100; separator = true;
        try {
            // If the header icon cannot be loaded, listHeader is left as it was and construction
            // continues.
            this.listHeader = Image.createImage( AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/apps.png"));
        }
        catch (Exception e) {
        }
        this.addCommand(launchCmd);
        this.addCommand(rdltDsgnCmd);
        this.addCommand(storeCmd);
        this.addCommand(settingsCmd);
        this.addCommand(aboutCmd);
        this.addCommand(exitCmd);
    }

    /**
     * Retrieves the list of all RADlets that are currently available in the
     * mobileapps directory.
     */
    private String[] initAppList() {
        firstRun = false;
        String[] appList;
        Vector apps = new Vector();
        try {
            // If the directory is missing, nothing is added and an empty array is returned.
            FileConnection fc = (FileConnection)Connector.open(LMGlobals.lyteMobileDir+LMGlobals.lyteMobileAppDir, Connector.READ);
            if (fc.exists()) {
                Enumeration e = fc.list();
                while (e.hasMoreElements()) {
                    String fileName = (String)e.nextElement();
                    // Only names ending in lyteAppExtension count as applications; other files are
                    // skipped.
                    if (fileName.endsWith(LMGlobals.lyteAppExtension)) {
                        FileConnection appfc = (FileConnection)Connector.open(LMGlobals.lyteMobileDir+LMGlobals.lyteMobileAppDir+fileName, Connector.READ);
                        DataInputStream dis = appfc.openDataInputStream();
                        String str = dis.readUTF();
                        str = dis.readUTF();
                        str = dis.readUTF();
                        if (str.startsWith("Name:")) {
                            apps.addElement(str.substring(str.lastIndexOf(':')+1));
                        }
                        else {
                            apps.addElement(fileName.substring(0, fileName.lastIndexOf('.')));
                        }
                        dis.close();
                        appfc.close();
                    }
                }
            }
            fc.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        // Copies the Vector into an array in the order the directory listing produced.
        appList = new String[apps.size()];
        for (int i = 0; i < appList.length; i++) {
            appList[i] = (String)apps.elementAt(i);
        }
        return appList;
    }

    /**
    * Paints the KList widget.
    *
    * @param g The Graphics object to be used for painting the KList widget.
    */
    public void paint(Graphics g) {
        super.paint(g);
        // The hint text replaces the list only when there are no options and render has set
        // altText.
        if ((listOptions == null || listOptions.length < 1) && altText != null) {
            printParagraph(altText, g, maxX-marginX);
        }
    }

    /**
     * Renders the Home Screen with the list of available applications.
     */
    public void render() {
        // Set before the scan so that an empty result paints this hint instead of a blank screen.
        altText = "There are no Applications. Create new Applications or install ready to use apps from the store. Check Menu for details.";

        SettingsUtility su = new SettingsUtility();
        su.resetDataDir();

        // Rescanned on every render, so apps added or removed since the last call show up.
        listOptions = initAppList();

        readyToRender = true;
        repaint();
        // Registered only after listOptions is filled, because the handlers index into it.
        this.setCommandListener(this);
    }

    /**
     * Handling Commands for the List Widget
     */
    public void commandAction(Command command, Displayable displayable) {
        // The branches are independent ifs, not else-ifs. A label matches at most one of them, so
        // at most one action runs per command.
        if(command.getLabel().equals("Exit"))
            notifier.notify((byte) 2, command);
        if (command.getLabel().equals("Settings")) {
                // Each child's previous widget is the settings menu, so Back from a child returns
                // there rather than to the home screen. Children are rendered before being listed
                // so that their titles exist.
                AbstractWidget settingsMenu = new KLauncher("Settings", display, notifier);
                settingsMenu.setPreviousWidget(this);
                com.beltevex.lytemobile.widgets.AbstractWidget chgPassWidget = new ChangePassword("Password", notifier);
                chgPassWidget.setPreviousWidget(settingsMenu);
                chgPassWidget.render(display);
                com.beltevex.lytemobile.widgets.AbstractWidget chgSetWidget = new ChangeSettingsDir("Default Dir", notifier);
                chgSetWidget.setPreviousWidget(settingsMenu);
                chgSetWidget.render(display);
                com.beltevex.lytemobile.widgets.AbstractWidget defAppWidget = new StartupRadlet("Default App", notifier);
                defAppWidget.setPreviousWidget(settingsMenu);
                defAppWidget.render(display);
                Displayable dis[] = new Displayable[3];
                dis[0] = chgPassWidget;
                dis[1] = chgSetWidget;
                dis[2] = defAppWidget;
                // wTypes[2] stays 0. KLauncher.render maps each type through widgetMap, and 0 maps
                // to 0.
                byte wTypes[] = new byte[3];
                wTypes[0] = WidgetFactory.ChangePassWord;
                wTypes[1] = WidgetFactory.ChangeDirs;
                // Disables icons for the settings list before it is rendered.
                settingsMenu.noIcons = true;
                ((KLauncher)settingsMenu).render(dis, wTypes);
                notifier.notify((byte) 1, settingsMenu);
        }
        if (command.getLabel().equals("Store")) {
                AbstractWidget storeMenu = new KLauncher("Stores", display, notifier);                
                try {
                    ((KList)storeMenu).setListHeader( Image.createImage( AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/store.png")));
                    Image ic[] = new Image[2];
                    ic[0] = Image.createImage( AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/global.png"));
                    ic[1] = Image.createImage( AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/local.png"));
                    ((KLauncher)storeMenu).setCustomIcons(ic);
                    ((KList)storeMenu).customIcons = true;
                }
                catch (Exception e) {
                }
                storeMenu.setPreviousWidget(this);                
                AbstractWidget localappStore = new GetWebRADletsWidget("Search Local", display, notifier, true);
                localappStore.setPreviousWidget(storeMenu);
                AbstractWidget appStore = new GetWebRADletsWidget("Go Online", display, notifier, false);
                appStore.setPreviousWidget(storeMenu);
                // "Go Online" is listed first and "Search Local" second. The boolean passed to
                // GetWebRADletsWidget is true for the local search.
                Displayable dis[] = new Displayable[2];
                dis[0] = appStore;
                dis[1] = localappStore;
                byte wTypes[] = new byte[2];
                // These constants only select list types through KLauncher's widgetMap; they do
                // not decide which widget opens.
                wTypes[0] = WidgetFactory.ChangePassWord;
                wTypes[1] = WidgetFactory.ChangeDirs;
                ((KLauncher)storeMenu).render(dis, wTypes);
                notifier.notify((byte) 1, storeMenu);
        }
        if (command.getLabel().equals("Applications")) {
                com.beltevex.lytemobile.widgets.AbstractWidget radlets;
                // With no apps installed, the menu entry opens the designer so a first application
                // can be created. Otherwise it opens the manager.
                if (this.listOptions.length < 1) {
                    radlets = new RadletDesigner("New Application", notifier);
                }
                else {
                    radlets = new RadletManager("Applications", notifier);
                }
                radlets.setPreviousWidget(this);
                radlets.render(display);
                notifier.notify((byte) 1, radlets);
        }
        if (command.getLabel().equals("About")) {
            com.beltevex.lytemobile.widgets.AbstractWidget aboutWidget = new AboutWidget("About", notifier);
            aboutWidget.setPreviousWidget(this);
            aboutWidget.render(display);
            notifier.notify((byte) 1, aboutWidget);
        }
        // Launch is ignored when the list is empty, because launchApp would otherwise index an
        // empty array.
        if (command.getLabel().equals("Launch") && listOptions.length > 0) {
            this.launchApp();
        }
    }

    /**
    * Handles key event processing for the KList widget.
    *
    * @param keyCode The key code of the key pressed.
    */
    public void keyPressed(int keyCode) {
        // The parent runs first so any selection move is applied before FIRE is checked.
        super.keyPressed(keyCode);
        int gameAction = this.getGameAction(keyCode);
        if (gameAction == Canvas.FIRE && listOptions.length > 0) {
            launchApp();
        }
    }

    private void launchApp() {
        // selectedRow is 1-based: row 1 selects listOptions[0]. The launched name is the displayed
        // label, which may come from a "Name:" entry rather than the file name.
        String selectedApp = listOptions[selectedRow-1];
        RadletUtils util = new RadletUtils();
        try {
            // The result of launch_application is expected to be a KLauncher. On MobileException
            // nothing is shown and the home screen stays current.
            KLauncher launcher = (KLauncher)util.launch_application(selectedApp, display, notifier);
            launcher.setPreviousWidget(this);
            notifier.notify((byte) 1, launcher);
        }
        catch (MobileException ex) {
        }
    }

        /**
         * Handles pointer released events; a valid click launches the
         * selected application.
         *
         * @param x Pointer coordinate.
         * @param y Pointer coordinate.
         */
        public void pointerReleased(int x, int y) {
            // A release that KList marks as a valid click launches the selected row. Any other
            // release goes to the parent for its own handling.
            if (validClickSelection) {
                launchApp();
            }
            else {
            super.pointerReleased(x, y);
            }
        }
}
