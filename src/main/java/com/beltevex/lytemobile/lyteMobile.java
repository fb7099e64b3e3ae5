package com.beltevex.lytemobile;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.appmetadata.AbstractApplication;
import com.beltevex.lytemobile.appmetadata.ApplicationFactory;
import com.beltevex.lytemobile.kaos.KHomeScreen;
import com.beltevex.lytemobile.kaos.KSplashScreen;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.utils.SettingsUtility;
import com.beltevex.lytemobile.widgets.AbstractWidget;
import com.beltevex.lytemobile.widgets.MessageWidget;
import com.beltevex.lytemobile.widgets.Password;
import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SplashScreen;

/**
 * lyteMobile Midlet. This is the entry point to <b>lyteMobile</b>.
 * This executes on the Mobile and displays a splash screen followed by the Applications screen.
 * Launches the Application selected by the User.
 * Also checks all configuration settings.
 * 
 * @see AbstractApplication
 */
public class lyteMobile extends MIDlet implements CommandListener, Notifier  {   
                
    /**
     * Initializes the application.
     */
    private void initialize() {
        init();
    }
    
    /**
     * Performs startup tasks for lyteMobile application. (Nothing)
     */
    public void startMIDlet() {
    }
    
    /**
     * Performs resume tasks for lyteMobile application. (Nothing)
     */    
    public void resumeMIDlet() {return;}
    
    /**
     * Switches a current displayable in a display. The <code>display</code>
     * instance is taken from <code>getDisplay</code> method. This method is
     * used by all actions in the design for switching displayable.
     *
     * @param alert                the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable      the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        // The class name suffix picks which widgets-package screens get render(display) before
        // being shown. A new widget class must be added to this list, or render is not called for
        // it.
        String classname = nextDisplayable.getClass().getName();      
        if(classname.endsWith("HttpSyncTable") || classname.endsWith("BrowseWidget") || classname.endsWith("MessageWidget") 
           || classname.endsWith("ChartWidget") || classname.endsWith("TableManager") || classname.endsWith("RadletManager")
           || classname.endsWith("GetTableNameParam") ) {
            ((com.beltevex.lytemobile.widgets.AbstractWidget)nextDisplayable).render(getDisplay());
        }
        // Screens from the kaos package are repainted on every switch. GetWebRADletsWidget and
        // KHomeScreen also get render() after the repaint.
        if( nextDisplayable instanceof com.beltevex.lytemobile.kaos.AbstractWidget ) 
            ((com.beltevex.lytemobile.kaos.AbstractWidget)nextDisplayable).repaint();
        if(  (nextDisplayable instanceof com.beltevex.lytemobile.kaos.GetWebRADletsWidget) || (nextDisplayable instanceof com.beltevex.lytemobile.kaos.KHomeScreen) )
            ((com.beltevex.lytemobile.kaos.AbstractWidget)nextDisplayable).render();
        Display display = getDisplay();
        // With a null alert the target is shown at once. Otherwise the alert is shown first, and
        // the display moves to nextDisplayable when the alert is dismissed.
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }
                
    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked             
     */
    public void commandAction(Command command, Displayable displayable) {
         if (displayable == lyteMobileSplashScreen  &&  command == SplashScreen.DISMISS_COMMAND) {
        }
        // Commands are matched by label text, so any command labelled "Exit" ends the MIDlet,
        // whichever screen raised it.
        if (command.getLabel().equals("Exit")) {
            exitMIDlet();
        }
    }

    /**
     * Returns an initiliazed instance of lyteMobileImage component.
     * @return the initialized component instance
     */
    public Image getLyteMobileImage() {
        // The image is loaded only once. If loading throws, the field stays null and the next call
        // tries again; meanwhile the splash screen gets a null image.
        if (lyteMobileImage == null) {
            try {
                lyteMobileImage = Image.createImage("/lyteMobile_small.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lyteMobileImage;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        // This and the getters below create their Command on first use and return the same
        // instance afterwards.
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of changePasswordCmd component.
     * @return the initialized component instance
     */
    public Command getChangePasswordCmd() {
        if (changePasswordCmd == null) {
            changePasswordCmd = new Command("Password", Command.ITEM, 0);
        }
        return changePasswordCmd;
    }

    /**
     * Returns an initiliazed instance of changeSettingsCmd component.
     * @return the initialized component instance
     */
    public Command getChangeSettingsCmd() {
        if (changeSettingsCmd == null) {
            changeSettingsCmd = new Command("Change Settings", Command.ITEM, 0);
        }
        return changeSettingsCmd;
    }

    /**
     * Returns an initiliazed instance of aboutCmd component.
     * @return the initialized component instance
     */
    public Command getAboutCmd() {
        if (aboutCmd == null) {
            aboutCmd = new Command("About", Command.OK, 0);
        }
        return aboutCmd;
    }

    /**
     * Returns an initiliazed instance of lyteMobileSplashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getLyteMobileSplashScreen() {
        if (lyteMobileSplashScreen == null) {
            lyteMobileSplashScreen = new SplashScreen(getDisplay());
            lyteMobileSplashScreen.setTitle("splashScreen");
            lyteMobileSplashScreen.setCommandListener(this);
            lyteMobileSplashScreen.setFullScreenMode(true);
            lyteMobileSplashScreen.setImage(getLyteMobileImage());
            // The timeout is in milliseconds, so 3000 gives three seconds.
            lyteMobileSplashScreen.setTimeout(3000);
            // This replaces the "splashScreen" title set above. For example, appToLaunch
            // "ExpenseTracker", version "1.0" and isPro false give "ExpenseTracker CE 1.0".
            if(LMGlobals.isPro == true)
            {
                lyteMobileSplashScreen.setTitle( LMGlobals.appToLaunch + " Pro "+ LMGlobals.lmVersion );
            }
            else 
                lyteMobileSplashScreen.setTitle( LMGlobals.appToLaunch + " CE "+ LMGlobals.lmVersion );
        }
        return lyteMobileSplashScreen;
    }

/**
 * Initializes the instance of <code>lyteMobile</code> application class.
 */
private void init() {
    // One MessageWidget is shared by both widget hierarchies through their static msgWidget
    // fields. It must exist before initialize_LM runs, because its error paths call show_message.
    AbstractWidget msgWdg = (AbstractWidget) WidgetFactory.createWidget(WidgetFactory.MessageWidget, LMGlobals.appToLaunch, this);
    AbstractWidget.msgWidget = msgWdg;
    com.beltevex.lytemobile.kaos.AbstractWidget.msgWidget = msgWdg;
    initialize_LM();
}

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay () {
        // This is always true for this class, so the MIDlet's Display is returned and null is
        // never reached.
        if (this instanceof MIDlet)
            return Display.getDisplay(this);
        return null;
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // Pro or non-ad builds terminate at once. Otherwise adEndScreen is shown with no previous
        // widget, so its timeout ends the MIDlet (notify 1 with null).
        if (LMGlobals.isPro || LMGlobals.notAdModel)
        {
            getDisplay ().setCurrent (null);
            destroyApp(true);
            notifyDestroyed() ;
        }
        else // Show End Screen - Ad's For CE Model
        {
            adEndScreen.setPreviousWidget(null);
            switchDisplayable (null, adEndScreen);
        }
    }
    
   /**
    * Called when MIDlet is started.
    * Initializes lyteMobile and shows the splash screen.
    */
    public void startApp() {
        // A resume after a pause keeps the screen the user left.
        if (splashScreen != null) return;
        // The splash duration is in milliseconds: three seconds, the same as in
        // getLyteMobileSplashScreen.
        long timeout = 3000;       

        // initialize must run before the splash because it sets homeScreen, which is handed to the
        // splash screen below; the widgets it makes need the Display set first. A start that
        // failed leaves its message on screen, whose Ok ends the MIDlet.
        WidgetFactory.setDisplay (getDisplay ());
        initialize ();// Initialize lyteMobile.        
        if (homeScreen == null) return;
        String title = "";
       if(LMGlobals.isPro == true) {
           title = LMGlobals.appToLaunch + " Pro "+ LMGlobals.lmVersion ;
       } else
           title = LMGlobals.appToLaunch + " CE "+ LMGlobals.lmVersion ;
        // The ads are fetched while the splash shows; the splash waits for them and, when they
        // came, shows the start ad before homeScreen. exitMIDlet shows the end ad.
        adStartScreen = new KSplashScreen (title, getDisplay (), null, "", timeout, null);
        adEndScreen = new KSplashScreen (title, getDisplay (), null, "", timeout, null);
        ((KSplashScreen) adStartScreen).setShowGotoURL (true);
        ((KSplashScreen) adEndScreen).setShowGotoURL (true);
        Adproxy ads = new Adproxy ();
        ads.setStartAD (adStartScreen);
        ads.setEndAD (adEndScreen);
        adsThread = ads;
        adsThread.start ();
        // The current splashScreen field is passed into its own constructor. On the first start it
        // is still null.
        splashScreen = new KSplashScreen (title, getDisplay (), splashScreen, "/lyteMobile_small.png", timeout, adsThread);
        ((KSplashScreen) splashScreen).setAdWidget (adStartScreen);
        splashScreen.setPreviousWidget (homeScreen);
        switchDisplayable (null, splashScreen);
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }
    
    /**
     * Shows customized text to the user.
     * @param alertMessage Message to be shown by the widget.
     * @param nextDisplayable  Displayable to render widget.
     */
    private void show_message(String alertMessage, Displayable nextDisplayable) {
        ((MessageWidget) AbstractWidget.msgWidget).setMessage (alertMessage);
        ((MessageWidget) AbstractWidget.msgWidget).setPreviousWidget (nextDisplayable);
        // The message widget's previous widget is nextDisplayable, which every caller in this
        // class passes as null.
        switchDisplayable (null, AbstractWidget.msgWidget);
    }
    
    /**
     * Implementation of notify method of Notifier interface. 
     * @param evt Event code: 1 switches to a screen (or exits when obj is null), 2 exits, 14 returns from saved Properties, 20 opens a platform request.
     * @param obj  Screen to show, or URL for a platform request.
     */
    public void notify (byte evt, Object obj) {
        // Event 1 with a null object ends the MIDlet directly, bypassing exitMIDlet and its ad end
        // screen. Event 2 goes through exitMIDlet.
        if (evt == AbstractWidget.SWITCH) {
            if (obj == null) {
                getDisplay ().setCurrent (null);
                destroyApp(true);
                notifyDestroyed();
                return;
            }

            // Print preferred screen
            switchDisplayable (null, (Displayable) obj);
        }

        if (evt == AbstractWidget.EXIT)
            exitMIDlet ();

        // 14: the Properties of a template instance were saved from its grid; back to that grid
        if (evt == AbstractWidget.TEMPLATEAPP)
            switchDisplayable (null, ((AbstractWidget) getDisplay ().getCurrent ()).getPreviousWidget ());

        if (evt == AbstractWidget.GOTOURL)
        {
            try {
                // obj must be a String URL, or a ClassCastException is thrown. A
                // ConnectionNotFoundException is ignored, so an unsupported request has no visible
                // effect.
                platformRequest ((String) obj);
            } catch (ConnectionNotFoundException ex) {}
        }
    }
    
    /**
     * The version is the three characters right after "<LyteApp". For example, "<LyteApp1.0>" is
     * longer than 9 characters and yields "1.0". Shorter lines count as invalid. A non-numeric
     * version throws NumberFormatException, which reaches the catch-all in initialize_LM.
     */
    private boolean validAppVersion(String line) 
    {
       boolean valid = true;
       String ver = "";
       if(line.length() > new String("<LyteApp>").length() ) {
           ver = line.substring(new String("<LyteApp").length(), new String("<LyteApp").length() +3 );
       }   
        if (ver.equalsIgnoreCase("")) {
           valid = false;
        } else { 
            float appVersion = Float.parseFloat(ver);
            float nowVersion = Float.parseFloat(LMGlobals.lmVersion);
        
            // Exact float equality is required, so any difference, older or newer, marks the file
            // invalid.
            if (appVersion != nowVersion) {
                valid = false;
            }
        }
        return valid;
    }
    
        private void initialize_LM()
        {
            try { 
                // Without launchApp, the home screen lists the apps, and a StartApp setting may
                // replace it with a launcher. With launchApp, only LMGlobals.appToLaunch runs.
                if(!LMGlobals.launchApp) {    
                    SettingsUtility util = new SettingsUtility();
                    util.readSettings();
                    
                    homeScreen = new KHomeScreen("lyteMobile", getDisplay (), this);
                    ((com.beltevex.lytemobile.kaos.AbstractWidget)homeScreen).render();

                    SettingsUtility setUtil = new SettingsUtility();
                    String defStartApp = setUtil.readSetting(LMGlobals.lmStartRadlet);

                    // An empty StartApp keeps the home screen. Otherwise the launcher becomes
                    // homeScreen, with the plain home screen as its previous widget. A
                    // MobileException from the launch is ignored and leaves the home screen in
                    // place.
                    if( !defStartApp.equals("") )
                    {
                        RadletUtils radutil = new RadletUtils();

                        try {
                            com.beltevex.lytemobile.kaos.KLauncher launcher = 
                                (com.beltevex.lytemobile.kaos.KLauncher)radutil.launch_application(defStartApp, getDisplay(), this);
                            launcher.setPreviousWidget( homeScreen );
                            homeScreen = launcher;
                        } catch (MobileException ex) {}
                    }
                }
                else {
                    try {
                     // An unknown name gives null here, and the next line then fails into the
                     // catch-all Exception handler below.
                     AbstractApplication absapp = ApplicationFactory.getApp(LMGlobals.appToLaunch);
                     LMGlobals.lyteCubeDirName = absapp.getAppDir();
                     
                     SettingsUtility util = new SettingsUtility();
                     util.readSettings();
                     // For "ExpenseTracker", the file is mobileapps/ExpenseTracker.mobile under
                     // lyteMobileDir.
                     String appURL = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAppDir+ LMGlobals.appToLaunch +LMGlobals.lyteAppExtension;

                        javax.microedition.io.file.FileConnection fc = (javax.microedition.io.file.FileConnection)
                                javax.microedition.io.Connector.open(appURL, Connector.READ_WRITE);

                        // A missing file means a first run. The connection is closed, then install
                        // builds the tables, the radlet file and any seed data.
                        if(!fc.exists())
                        {
                            fc.close();
                            absapp.install();
                        }
                        else {
                            java.io.DataInputStream dis = fc.openDataInputStream();
                            // The first UTF string is skipped; the version tag is read from the
                            // second.
                            String line = dis.readUTF();
                            line = dis.readUTF();
                            dis.close();

                            // On a version mismatch only the radlet file is deleted and recreated.
                            // Existing tables and their rows are kept.
                            if( ! validAppVersion(line) )
                            {
                                fc.delete();
                                fc.close();
                                absapp.createRadlet();
                            }
                        }
                    }
                    catch (java.io.IOException ex) {
                        // An I/O failure is only printed, and the launch below still runs.
                        ex.printStackTrace();
                    }

                    RadletUtils util =new RadletUtils();                    
                    
                    homeScreen = util.launch_application(LMGlobals.appToLaunch, getDisplay(), this);
                    
                    homeScreen.addCommand(getChangePasswordCmd());
                    homeScreen.addCommand(getAboutCmd());
                    homeScreen.addCommand(getExitCommand());
                }
                
                try {
                    String storedPass="";
                    
                    SettingsUtility setUtil = new SettingsUtility();                
                    storedPass = setUtil.readSetting(LMGlobals.lmPasswordLabel);
                    
                    // getPasswordWidget reads homeScreen before it is overwritten here, so the
                    // Password widget's previous widget is the launched screen or the home screen.
                    if( storedPass.length() != 0 ) {
                        homeScreen = getPasswordWidget();
                    }                
                }catch (MobileException ex) {                    
                    show_message(ex.getMessage(),null);
                }                
                
            }
            catch (SecurityException sec)
            {
                show_message("Security Exception. Make sure Read/Write permissions(always allowed) are granted to "+LMGlobals.appToLaunch+".", null);
            }
            catch (Exception ex)
            {
                // Any other failure is shown in the shared message widget using the exception's
                // message.
                show_message(ex.getMessage(), null);
            }
        }
    
    /** Create widget and set necessary details like previous screen & command listener that gets control on certain actions performed.
     */
    private Displayable getPasswordWidget() {
        // The widget is created once and keeps the homeScreen from that first call as its previous
        // widget. It is rendered again on every call.
        if (passwordWidget == null) {
            passwordWidget = new Password("Password", this);
            passwordWidget.setPreviousWidget(homeScreen);
        }
        passwordWidget.render(getDisplay());
        return passwordWidget;
    }
    
    private Command gotoCmd = new Command("Go", Command.OK, 1);
    private SplashScreen lyteMobileSplashScreen;
    private Command exitCommand;
    private Command changePasswordCmd;
    private Command changeSettingsCmd;
    private Command aboutCmd;
    private Image lyteMobileImage;
    private Thread adsThread = null;

    // Housekeepers
    private Displayable homeScreen = null;    
    private com.beltevex.lytemobile.widgets.AbstractWidget passwordWidget = null;
    Image imgHeader = null;
 
    private com.beltevex.lytemobile.kaos.AbstractWidget splashScreen;

    private com.beltevex.lytemobile.kaos.AbstractWidget adStartScreen;
    private com.beltevex.lytemobile.kaos.AbstractWidget adEndScreen;    

}
