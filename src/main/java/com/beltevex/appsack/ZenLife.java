/*
 * Runs as the MIDlet that starts the application and routes its screens. On first start, startApp
 * calls initialize. It fills the global settings from appName and appVersion, builds the splash
 * and message widgets, starts LoadApp, and shows a running gauge while joining it. Then it shows
 * the branding or splash screen. When the splash is dismissed, commandAction builds the home
 * screen from the loader's result, checks file read and write permission, and opens either home or
 * the password widget. Widgets call notify to switch screens, exit or open a URL.
 * switchDisplayable renders or focuses each target according to its type.
 */
package com.beltevex.appsack;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.MainClass;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.kaos.KMasterBrowser;
import com.beltevex.lytemobile.utils.SettingsUtility;
import com.beltevex.lytemobile.widgets.AbstractWidget;
import com.beltevex.lytemobile.widgets.AddMasterWidget;
import com.beltevex.lytemobile.widgets.AddWidget;
import com.beltevex.lytemobile.widgets.ChangePassword;
import com.beltevex.lytemobile.widgets.EditWidget;
import com.beltevex.lytemobile.widgets.ExportTablewidget;
import com.beltevex.lytemobile.widgets.MessageWidget;
import com.beltevex.lytemobile.widgets.Password;
import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SplashScreen;

/**
 * The Class ZenLife. The Main MIDlet Class
 */
public class ZenLife extends MIDlet implements Notifier, CommandListener, MainClass {

    /**
     * Its dismiss command starts the second half of start-up in commandAction.
     */
    private SplashScreen appSplashScreen; // The MIDlet's Splash Screen
    /**
     * Shown before the splash only when branded is true; dismissing it leads on to the splash.
     */
    private SplashScreen BrandingScreen; // Branding Screen
    private Command exitCommand; // The exit command
    private Command changePasswordCmd;
    private Command changeSettingsCmd;
    private Command aboutCmd;
    private Command helpCommand;
    private Image splashImage;
    private Image BrandImage;

    private void initialize() {
        // These globals must be set before the message widget and LoadApp read them. The directory
        // name is lower-cased with a trailing slash, so "ZenLife" becomes "zenlife/".
        LMGlobals.appToLaunch=appName;
        LMGlobals.lmVersion=appVersion;
        LMGlobals.lyteCubeDirName=appName.toLowerCase()+"/";
        // Initialize resource instances.
        try {
            // A failed load is only printed, and splashImage stays null.
            splashImage = Image.createImage("/lyteMobile_small.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        appSplashScreen = new SplashScreen(getDisplay());
        appSplashScreen.setTitle("Expense Tracker");
        appSplashScreen.setCommandListener(this);
        appSplashScreen.setFullScreenMode(true);
        appSplashScreen.setImage(splashImage);

        // Shown for 3000 ms, and a key press cannot cut the timeout short.
        appSplashScreen.setTimeout(3000);
        appSplashScreen.setAllowTimeoutInterrupt(false);

        // Builds the single shared message widget that show_message reuses for every error.
        AbstractWidget.msgWidget = new MessageWidget(LMGlobals.appToLaunch, this);
        ((AbstractWidget) AbstractWidget.msgWidget).render(getDisplay());
        // Replaces the title set above with name, edition and version, for example a name followed
        // by " CE 2.6" when isPro is false.
        if (LMGlobals.isPro == true) {
            appSplashScreen.setTitle(LMGlobals.appToLaunch + " Pro " + LMGlobals.lmVersion);
        } else {
            appSplashScreen.setTitle(LMGlobals.appToLaunch + " CE " + LMGlobals.lmVersion);
        }
        // loadThread is null only on the first initialize, so the loader and gauge start once.
        if (loadThread == null) {
            loadThread = new LoadApp(this, getDisplay());
            loadThread.start();

            Form stForm = new Form(LMGlobals.appToLaunch);

            stForm.append("");
            stForm.append("");
            stForm.append(gauge);
            getDisplay().setCurrent(stForm);
            // The updater polls runguage every 500 ms until the join below clears it.
            Thread gt = new Thread(new GaugeUpdater());
            gt.start();
            try {
                // Blocks until the loader finishes. Clearing runguage afterwards lets the updater
                // leave its loop and relabel the gauge.
                loadThread.join();
                runguage = false;
            } catch (InterruptedException ex) {
            }
        }
        if (branded == true) {
            getDisplay().setCurrent(getBrandingScreen());
        } else {
            getDisplay().setCurrent(appSplashScreen);
        }
    }

    public void startMIDlet() {
    }

    public void resumeMIDlet() {
    }

    /**
     * Both-null calls are ignored. lytemobile widgets are rendered with the display. Every kaos
     * widget is marked to take action and repainted, but only a KMasterBrowser is rendered again.
     * Form-like widgets end with focus on their first item; all others go through setCurrent, with
     * the alert first when one is given.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        if (nextDisplayable == null && alert == null) { // both null ->
            // ignore
            return;
        }
        nextDisplayable.getClass().getName();
        if (nextDisplayable instanceof AbstractWidget) {
            ((AbstractWidget) nextDisplayable).render(getDisplay());
        }

        // Two different AbstractWidget classes share this simple name, so the kaos one is fully
        // qualified.
        if (nextDisplayable instanceof com.beltevex.lytemobile.kaos.AbstractWidget) {
            if (nextDisplayable instanceof KMasterBrowser) {
                ((com.beltevex.lytemobile.kaos.AbstractWidget) nextDisplayable).render();
            }
            ((com.beltevex.lytemobile.kaos.AbstractWidget) nextDisplayable).setTakeAction(true);
            ((com.beltevex.lytemobile.kaos.AbstractWidget) nextDisplayable).repaint();

        }
        // For these form-like widgets, setCurrentItem makes the widget current and focuses its
        // first item. They return early, so a passed alert is not shown for them. MicroEmulator's
        // setCurrentItem does nothing, hence setCurrent.
        if (nextDisplayable instanceof AbstractWidget) getDisplay().setCurrent(nextDisplayable);
        if (nextDisplayable instanceof Password) {
            getDisplay().setCurrentItem(((Password) nextDisplayable).getFirstItem());
            return;
        } else if (nextDisplayable instanceof ChangePassword) {
            getDisplay().setCurrentItem(((ChangePassword) nextDisplayable).getFirstItem());
            return;
        } else if (nextDisplayable instanceof AddWidget) {
            getDisplay().setCurrentItem(((AddWidget) nextDisplayable).getFirstItem());
            return;
        } else if (nextDisplayable instanceof EditWidget) {
            getDisplay().setCurrentItem(((EditWidget) nextDisplayable).getFirstItem());
            return;
        } else if (nextDisplayable instanceof AddMasterWidget) {
            getDisplay().setCurrentItem(((AddMasterWidget) nextDisplayable).getFirstItem());
            return;
        } else if (nextDisplayable instanceof ExportTablewidget) {
            getDisplay().setCurrentItem(((ExportTablewidget) nextDisplayable).getFirstItem());
            return;
        }

        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     *
     * @return the initiliazed component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of changePasswordCmd component.
     *
     * @return the initiliazed component instance
     */
    public Command getChangePasswordCmd() {
        if (changePasswordCmd == null) {
            changePasswordCmd = new Command("Password", Command.ITEM, 4);
        }
        return changePasswordCmd;
    }

    /**
     * Returns an initiliazed instance of changeSettingsCmd component.
     *
     * @return the initiliazed component instance
     */
    public Command getChangeSettingsCmd() {
        if (changeSettingsCmd == null) {
            changeSettingsCmd = new Command("Change Settings", Command.ITEM, 0);
        }
        return changeSettingsCmd;
    }

    /**
     * Returns an initiliazed instance of aboutCmd component.
     *
     * @return the initiliazed component instance
     */
    public Command getAboutCmd() {
        if (aboutCmd == null) {
            aboutCmd = new Command("About", Command.ITEM, 5);
        }
        return aboutCmd;
    }

    /**
     * Must run only after the loader finished with a non-null screen, which commandAction checks
     * first. Re-adding a command already on a Displayable has no effect in MIDP, so repeated
     * dismissals add no duplicates.
     */
    private void makeHomeScreen() {
        homeScreen = ((LoadApp) loadThread).getScreen();
        ((com.beltevex.lytemobile.kaos.AbstractWidget) homeScreen).setPreviousWidget(null);
        homeScreen.addCommand(getExitCommand());
        homeScreen.addCommand(getAboutCmd());
        homeScreen.addCommand(getChangePasswordCmd());
        homeScreen.addCommand(getHelpCommand());

    }

    /**
     * Only SplashScreen.DISMISS_COMMAND on the branding or splash screen is handled; every other
     * command is ignored here.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == BrandingScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
                switchDisplayable(null, appSplashScreen);
            }
        } else if (displayable == appSplashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
                try {

                    String err = "Not able to start " + LMGlobals.appToLaunch + "." +
                            " Make sure the applictaion is granted read/write permissions(always allowed).";
                    // The loader has normally finished already, because initialize joined it. The
                    // extra join covers a thread that is still alive.
                    if (loadThread.isAlive()) {
                        loadThread.join();
                    }
                    // A null screen means loading failed. The "1" and "2" suffixes tell a loading
                    // failure apart from a permission failure.
                    if (((LoadApp) loadThread).getScreen() == null) {
                        throw new MobileException(err + "1");
                    } else {
                        makeHomeScreen();
                        if (checkReadWriteSettings()==false) {
                            throw new MobileException(err + "2");
                        }

                        // Check for password
                        SettingsUtility util = new SettingsUtility();
                        String storedPass = util.readSetting(LMGlobals.lmPasswordLabel);

                        // An empty stored password skips the login and opens the home screen
                        // directly.
                        if (storedPass.length() == 0) {
                            // switch to main screen
                            switchDisplayable(null, homeScreen);
                        } else {
                            // show password widget to validate login
                            switchDisplayable(null, getPasswordWidget());
                        }
                    }
                } catch (MobileException me) {
                    // Errors go to the shared message widget with no previous widget to return to.
                    show_message(me.getMessage(), null);
                } catch (InterruptedException ex) {
                    show_message(ex.getMessage(), null);
                }
            }
        }
    }

    /**
     * Returns an initiliazed instance of SplashScreen component.
     *
     * @return the initiliazed component instance
     */
    public SplashScreen getBrandingScreen() {
        // Created once: 2000 ms timeout, not interruptible, with this MIDlet as listener.
        if (BrandingScreen == null) {
            BrandingScreen = new SplashScreen(getDisplay());
            BrandingScreen.setTitle(LMGlobals.appToLaunch);
            BrandingScreen.setCommandListener(this);
            BrandingScreen.setImage(getBrandImage());

            BrandingScreen.setTimeout(2000);
            BrandingScreen.setAllowTimeoutInterrupt(false);
        }
        return BrandingScreen;
    }

    /**
     * Returns an initiliazed instance of BrandImage component.
     *
     * @return the initiliazed component instance
     */
    public Image getBrandImage() {
        if (BrandImage == null) {
            try {
                BrandImage = Image.createImage("/BrandImage.jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return BrandImage;
    }

    /**
     * Returns an initiliazed instance of helpCommand component.
     *
     * @return the initiliazed component instance
     */
    public Command getHelpCommand() {
        if (helpCommand == null) {
            helpCommand = new Command("Help", Command.HELP, 0);
        }
        return helpCommand;
    }

    /**
     * Created once with homeScreen as its previous widget, so homeScreen must be set first, which
     * makeHomeScreen does. The widget is rendered again on every call.
     */
    private Displayable getPasswordWidget() {
        if (passwordWidget == null) {
            passwordWidget = new Password("Password", this);
            passwordWidget.setPreviousWidget(homeScreen);
        }
        passwordWidget.render(getDisplay());
        return passwordWidget;
    }

    public Display getDisplay() {
        // The test always holds because this class extends MIDlet, so the display of this MIDlet
        // is always returned.
        if (this instanceof MIDlet) {
            return (javax.microedition.lcdui.Display.getDisplay(this));
        } else {
            return (null);
        }
    }

    /**
     * Clears the current screen, runs destroyApp and then tells the platform, through
     * notifyDestroyed, that the MIDlet has ended.
     */
    public void exitMIDlet() {
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started; initializes the MIDlet.
     */
    @Override
    public void startApp() {
        // The launcher's widgets are made during initialize and need the Display set first.
        WidgetFactory.setDisplay(getDisplay());
        // A resume after a pause keeps the screen the user left.
        if (appSplashScreen == null) {
            initialize();
        }
    }

    @Override
    public void pauseApp() {
    }

    @Override
    public void destroyApp(boolean unconditional) {
    }

    /**
     * The previous widget set here is where the message widget leads back to.
     */
    private void show_message(String alertMessage, Displayable nextDisplayable) {
        ((MessageWidget) AbstractWidget.msgWidget).setMessage(alertMessage);
        ((MessageWidget) AbstractWidget.msgWidget).setPreviousWidget(nextDisplayable);
        switchDisplayable(null, AbstractWidget.msgWidget);
    }

    /**
     * For SWITCH, a null object means exit and any other object is the next screen. EXIT quits,
     * and GOTOURL passes the string in obj to platformRequest.
     */
    public void notify(byte evt, Object obj) {
        if (evt == AbstractWidget.SWITCH) {
            if (obj == null) {
                getDisplay().setCurrent(null);
                destroyApp(true);
                notifyDestroyed();
                exitMIDlet();
            } else {
                switchDisplayable(null, (Displayable) obj);
            }
        }

        if (evt == AbstractWidget.EXIT) {
            exitMIDlet();
        }

        if (evt == AbstractWidget.GOTOURL) {
            try {
                platformRequest((String) obj);
            } catch (ConnectionNotFoundException ex) {
            }
        }
    }

    /**
     * MIDP checkPermission returns 1 for allowed, 0 for denied and -1 when the user would be
     * asked. Both permissions must return 1. For example, read returning -1 gives false without
     * checking write.
     */
    private boolean checkReadWriteSettings() {
        boolean allowed = false;
        int rwStatus = -1;

        rwStatus = checkPermission("javax.microedition.io.Connector.file.read");
        if (rwStatus == 1) {
            rwStatus = checkPermission("javax.microedition.io.Connector.file.write");
        }
        if (rwStatus == 1) {
            allowed = true;
        }

        return allowed;
    }

    /**
     * Exits MIDlet.
     */
    public void exitApp() {
        exitMIDlet();
    }

    /**
     * Waits until the UI thread clears runguage, then relabels the gauge; the gauge itself
     * animates on its own.
     */
    class GaugeUpdater implements Runnable {

        public void run() {

            try {

                while (runguage) {
                    Thread.sleep(500);

                }

                gauge.setLabel("Starting...");

            } catch (InterruptedException e) {
                // An interruption ends this thread by turning it into a RuntimeException.
                throw new RuntimeException(e.getMessage());
            }

        }
    }

    // The application name and version
    String appName = "ZenLife";
    /**
     * initialize copies these into LMGlobals, where the version also appears in the splash title.
     */
    String appVersion = "2.6";
    /**
     * The home screen
     */
    Displayable homeScreen = null;
    Image imgHeader = null;
    private boolean branded = false;
    /**
     * Used in password verification /setup
     */
    private AbstractWidget passwordWidget = null;
    /**
     * Declared as Thread but always created as LoadApp, which commandAction and makeHomeScreen
     * cast it back to.
     */
    private Thread loadThread = null;
    /**
     * The shared flag through which the UI thread stops GaugeUpdater's polling loop.
     */
    private boolean runguage = true;
    /**
     * Indefinite and continuously running, so it animates without any value updates.
     */
    private Gauge gauge = new Gauge("Initializing " + LMGlobals.appToLaunch + "...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
}
