/*
 * Loads the application on a background thread. Unless LMGlobals.launchApp is set, it reads the
 * settings and installs every application listed by ApplicationFactory when no installation value
 * is stored. It then launches LMGlobals.appToLaunch and attaches an expense help viewer. The
 * resulting launcher is kept as the screen that the MIDlet reads after joining the thread; it
 * stays null when loading is skipped or a MobileException occurs.
 */
package com.beltevex.lytemobile;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.appmetadata.AbstractApplication;
import com.beltevex.lytemobile.appmetadata.ApplicationFactory;
import com.beltevex.lytemobile.appmetadata.ExpenseHelp;
import com.beltevex.lytemobile.kaos.KHelpLauncher;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.utils.SettingsUtility;

import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class LoadApp extends Thread{

	private Displayable screen =null;
	Notifier notifier;
    Display display;

	/**
	 * A null or empty value under the installation label counts as not installed, so the install
	 * runs again.
	 */
	private boolean appsInstalled(SettingsUtility util)throws MobileException
	{
		boolean installed = false;
		String installDate = null;
		installDate = util.readSetting(LMGlobals.lmlyteMobileInstallationLabel);
		if (installDate!=null && !installDate.equalsIgnoreCase("")) {
			installed = true;
		}
		return installed;
	}
		
	private void checkAndInstallApps()throws MobileException
	{
		 SettingsUtility util = new SettingsUtility(); 
		 util.resetDataDir();
		 if (!appsInstalled(util)) {
			// The install form replaces the gauge form on the shared display while installation
			// runs.
			Form msgForm = new Form("Install");
			msgForm.append("\n\nInstalling application, this might take a while please wait.....");
			getDisplay().setCurrent(msgForm);
			
			//installing
		    String[] appNames = ApplicationFactory.getAppNameList();
		    // Each application is installed with the data directory set to its own name and the
		    // table handles cleared; the directory is reset afterwards, so the next application
		    // and the final settings write start from the reset directory.
		    for(int i=0;i<appNames.length;i++){
		      AbstractApplication app = ApplicationFactory.getApp(appNames[i]);
		      util.setRadletDataDir(appNames[i]);
		      util.createDataUtilDirs();
		      Table.clearHandles();
		      app.install();
		      util.resetDataDir();
		    } 
		   
			// Update intallation settings
			util.writeSettings(LMGlobals.lmlyteMobileInstallationLabel+Calendar.getInstance().getTime().toString());
		}
	}	
		
	public LoadApp(Notifier notifier,Display display)
	{
		this.notifier = notifier;
		this.display =display;
	}
	public void run()
	{
	 // When launchApp is set nothing is loaded and screen stays null, which ExpenseTracker reports
	 // as a start failure.
	 if (!LMGlobals.launchApp) {
	        try {
	        	 SettingsUtility util = new SettingsUtility();
	        	 util.readSettings();
	        	 
	        	 checkAndInstallApps(); //Check if the app is installed.If not install.
	             
	          RadletUtils radutil = new RadletUtils();
	          // The result is cast to KLauncher, so the application named by appToLaunch must
	          // launch as a KLauncher.
	          KLauncher launcher  =(KLauncher)radutil.launch_application(LMGlobals.appToLaunch,display, notifier,true);
	          KHelpLauncher helpViewer = new KHelpLauncher("Help", display);
	          helpViewer.setHelp(new ExpenseHelp());
	          launcher.setPreviousWidget(null);
	          launcher.setHelpLauncher(helpViewer);
	          // Assigned only after every step succeeds; a MobileException is swallowed and leaves
	          // screen null.
	          screen =launcher;
	        } 
	        catch (MobileException ex) {
			}
	    }
	}
	
	public Display getDisplay() {
        return display;
    }

  /**                         
     * Setter for property display.
     * @param display the display to use
     */
    public void setDisplay(Display display) {
        this.display = display;
    }
	
	public Notifier getNotifier() {
        return notifier;
    }

    /**
     * Setter for property notifier.
     * @param notifier object that implements notify interface
     */
    public void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }

	public Displayable getScreen() {
		return screen;
	}

	public void setScreen(Displayable screen) {
		this.screen = screen;
	}
	

}
