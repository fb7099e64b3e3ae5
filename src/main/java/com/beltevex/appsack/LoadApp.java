/*
 * Prepares the application's launcher screen on a background thread. run reads the settings,
 * installs the application's data on first start, builds a launcher through RadletUtils, attaches
 * a help viewer and keeps the launcher in screen. A caller is expected to join the thread and then
 * read getScreen(). A null result means a MobileException stopped loading, or LMGlobals.launchApp
 * was set and nothing ran.
 */
package com.beltevex.appsack;

import com.beltevex.appsack.appmetadata.AbstractApplication;
import com.beltevex.appsack.appmetadata.ApplicationFactory;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.kaos.KHelpLauncher;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.utils.SettingsUtility;

import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class LoadApp extends Thread {
    private Displayable screen = null;

    /**
     * Decides first start from one setting: only a non-null, non-empty installation value counts
     * as installed.
     */
    private boolean appsInstalled(SettingsUtility util) throws MobileException {
        boolean installed = false;
        String installDate = null;

        installDate = util.readSetting(LMGlobals.lmlyteMobileInstallationLabel);

        if (installDate != null && !installDate.equalsIgnoreCase("")) {
            installed = true;
        }
        return installed;
    }

    private void checkAndInstallApps() throws MobileException {
        SettingsUtility util = new SettingsUtility();
        // The data directory is reset before the check and again after install. Only the install
        // runs with setRadletDataDir applied, so the installation setting is read and written
        // outside the application's own directory.
        util.resetDataDir();
        if (!appsInstalled(util)) {
            Form msgForm = new Form("Install");
            msgForm.append("\n\nInstalling application, this might take a while please wait.....");
            // Puts a wait message on the display before the install, which can take a while.
            getDisplay().setCurrent(msgForm);

            AbstractApplication app = ApplicationFactory.getApp();
            util.setRadletDataDir(LMGlobals.appToLaunch);
            util.createDataUtilDirs();
            app.install();
            util.resetDataDir();
            // Stores the installation label together with the current time. A later appsInstalled
            // call then reads a non-empty value and skips the install.
            util.writeSettings(LMGlobals.lmlyteMobileInstallationLabel + Calendar.getInstance().getTime().toString());
        }
    }

    public LoadApp(Notifier notifier, Display display) {
        this.notifier = notifier;
        this.display = display;
    }

    /**
     * The whole chain shares one try block, so any MobileException ends it with screen still null.
     */
    public void run() {
        if (!LMGlobals.launchApp) {
            try {
                SettingsUtility util = new SettingsUtility();
                util.readSettings();

                checkAndInstallApps();

                RadletUtils radutil = new RadletUtils();
                // The cast relies on launch_application returning a KLauncher for the application
                // in LMGlobals.appToLaunch.
                KLauncher launcher = (KLauncher) radutil.launch_application(LMGlobals.appToLaunch, display, notifier, true);

                KHelpLauncher helpViewer = new KHelpLauncher("Help", display);
                helpViewer.setHelp(ApplicationFactory.getAppHelp(LMGlobals.appToLaunch));

                // A null previous widget marks the launcher as the top of the navigation chain.
                launcher.setPreviousWidget(null);
                launcher.setHelpLauncher(helpViewer);

                screen = launcher;
            } catch (MobileException ex) {
            }
        }
    }

    public Display getDisplay() {
        return display;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }
    Display display;

    public Notifier getNotifier() {
        return notifier;
    }

    public void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }
    Notifier notifier;

    public Displayable getScreen() {
        return screen;
    }

    public void setScreen(Displayable screen) {
        this.screen = screen;
    }
}
