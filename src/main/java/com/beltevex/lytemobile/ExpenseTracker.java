/*
 * Runs the Expense Tracker MIDlet. On first start it shows a form with a running gauge while a
 * LoadApp thread installs and builds the launcher screen, and it waits for that thread before
 * showing the optional branding splash and then the application splash. Dismissing the application
 * splash checks the loaded screen and the file read/write permissions, adds the shared commands to
 * the launcher, and opens the password widget when a password is stored, otherwise the launcher.
 * Widgets call back through notify to switch screens, exit or open a URL, while switchDisplayable
 * renders, focuses and shows each screen, and failures go to the shared message widget.
 */
package com.beltevex.lytemobile;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.utils.SettingsUtility;
import com.beltevex.lytemobile.widgets.AbstractWidget;
import com.beltevex.lytemobile.widgets.AddMasterWidget;
import com.beltevex.lytemobile.widgets.AddWidget;
import com.beltevex.lytemobile.widgets.ChangePassword;
import com.beltevex.lytemobile.widgets.EditWidget;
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

public class ExpenseTracker extends MIDlet implements Notifier, CommandListener{
       
	private SplashScreen appSplashScreen;	
    private SplashScreen BrandingScreen;
    private Command exitCommand;
    private Command changePasswordCmd;
    private Command changeSettingsCmd;
    private Command aboutCmd,helpCommand;
    Displayable homeScreen = null;
    private Image ExpTrackerImage;
    private Image BrandImage;
    Image imgHeader = null;
    /**
     * When true, initialize shows the branding splash first, and its dismissal leads on to the
     * application splash.
     */
    private boolean branded = false; 
    private AbstractWidget passwordWidget = null;
    /**
     * Holds the LoadApp worker; makeHomeScreen and commandAction cast it back to LoadApp to read
     * the built screen, so it must only hold a LoadApp.
     */
    private Thread loadThread=null;
    /**
     * Shared with GaugeUpdater, which polls it; initialize clears it once the load thread has been
     * joined.
     */
    private boolean runguage = true;
    private Gauge gauge = new Gauge("Initializing "+LMGlobals.appToLaunch+"...", false, -1, Gauge.CONTINUOUS_RUNNING);

    /**
     * Blocks the calling thread on loadThread.join, so startApp does not return until installation
     * and launcher creation have finished.
     */
    private void initialize() {
    	// Set first because the message widget, the splash titles and LoadApp all read this name.
    	LMGlobals.appToLaunch = "ExpenseTracker";
    	try 
    	{
			ExpTrackerImage = Image.createImage("/com/beltevex/lytemobile/kaos/icons/lyteMobile_small.png");
		} 
    	catch (IOException e) 
		{
			e.printStackTrace();
		}
        // The splash waits 3000 ms and a key press cannot cut it short; its dismissal command
        // arrives in commandAction.
        appSplashScreen = new SplashScreen(getDisplay());
      	appSplashScreen.setTitle("Expense Tracker");
    	appSplashScreen.setCommandListener(this);
    	appSplashScreen.setFullScreenMode(true);
    	appSplashScreen.setImage(ExpTrackerImage);
    	appSplashScreen.setTimeout(3000);
    	appSplashScreen.setAllowTimeoutInterrupt(false);
    	// Shared static message widget used by show_message; it is rendered here once, so a later
    	// error only needs setMessage.
    	AbstractWidget.msgWidget = new MessageWidget(LMGlobals.appToLaunch, this);
    	((AbstractWidget)AbstractWidget.msgWidget).render(getDisplay());
        
    	if (LMGlobals.isPro) {
          appSplashScreen.setTitle(LMGlobals.appToLaunch+" Pro "+LMGlobals.lmVersion);
    	}
        else {
          appSplashScreen.setTitle(LMGlobals.appToLaunch + " CE "    + LMGlobals.lmVersion);
        }    
          
        // Only one loader is started; while it runs the gauge form is current, and GaugeUpdater
        // relabels the gauge after runguage is cleared.
        if(loadThread ==null)
        {
    		loadThread = new LoadApp(this,getDisplay());
    		loadThread.start();
    		Form stForm = new Form(LMGlobals.appToLaunch);
    		stForm.append("");
    		stForm.append("");
    		stForm.append(gauge);
    		getDisplay().setCurrent(stForm);
    		Thread gt = new Thread(new GaugeUpdater());
    		gt.start();	
    		try 
    		{
    			// If this join is interrupted, runguage stays true and the gauge thread keeps
    			// waiting.
    			loadThread.join();
    			runguage = false;
    		}
    		catch (InterruptedException ex) {
    		}
        }
    	// Both splash screens report DISMISS_COMMAND to commandAction, which continues startup
    	// from either one.
    	if(branded)
    		getDisplay().setCurrent(getBrandingScreen());
        else
        	getDisplay().setCurrent(appSplashScreen);
        
    }
        
  public void startMIDlet() {
		
  }

  public void resumeMIDlet() {
		
  }
  
  /**
   * Central screen switch: widget classes matched by name are rendered first and AbstractWidget
   * screens are made current. For password, change-password, add, edit and add-master widgets the
   * first input item is focused and the method returns, so any alert passed in is not shown for
   * them. All other screens reach the final setCurrent, which shows the alert first when one is
   * given.
   */
  public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
    // Callers must pass a non-null nextDisplayable, because its class name is read next.
    if (nextDisplayable == null && alert == null) return;
  	String classname = nextDisplayable.getClass().getName();
  	
  	// Matching is by suffix of the fully qualified name, so any class ending in one of these names
  	// is rendered, and the cast requires it to be an AbstractWidget.
  	if ((classname.endsWith("HttpSyncTable")) || 
  		(classname.endsWith("BrowseWidget")) ||
  		(classname.endsWith("MessageWidget")) ||
  		(classname.endsWith("ChartWidget")) ||
  		(classname.endsWith("TableManager")) ||
  		(classname.endsWith("RadletManager")) ||
  		(classname.endsWith("GetTableNameParam")) ||
  		(classname.endsWith("AddWidget")))       //Add Record is AddWidget
     	((AbstractWidget)nextDisplayable).render(getDisplay());
        // setCurrentItem() also makes the item's screen current, so these branches return early
        // and never show the alert. MicroEmulator's setCurrentItem() does nothing, hence setCurrent.
        if (nextDisplayable instanceof AbstractWidget) getDisplay().setCurrent(nextDisplayable);
        if (nextDisplayable instanceof Password) {
    		//Login screen: focus the first input item.
    		getDisplay().setCurrentItem(((Password)nextDisplayable).getFirstItem());
    		return;
    	}
       if (nextDisplayable instanceof ChangePassword){
        	getDisplay().setCurrentItem(((ChangePassword)nextDisplayable).getFirstItem());
        	return;
       }
       // This branch takes keys again and repaints, then falls through to setCurrent() below.
       if (nextDisplayable instanceof com.beltevex.lytemobile.kaos.AbstractWidget){
          	((com.beltevex.lytemobile.kaos.AbstractWidget)nextDisplayable).setTakeAction(true);
          	((com.beltevex.lytemobile.kaos.AbstractWidget)nextDisplayable).repaint();
       }
     if (nextDisplayable instanceof AddWidget){
        	getDisplay().setCurrentItem(((AddWidget)nextDisplayable).getFirstItem());   
        	return;
     }
        if (nextDisplayable instanceof EditWidget){
        	getDisplay().setCurrentItem(((EditWidget)nextDisplayable).getFirstItem());   
        	return;
        }
        if (nextDisplayable instanceof AddMasterWidget){
        	getDisplay().setCurrentItem(((AddMasterWidget)nextDisplayable).getFirstItem());   
        	return;
         }
    
    // Reached by screens without a focus case, including the kaos widgets re-enabled just above.
    Display display = getDisplay();
    if (alert == null) {
      display.setCurrent(nextDisplayable);
    }
    else {
      display.setCurrent(alert, nextDisplayable);
    }
  }

  /**
   * Commands are created once and reused, so the same instance is added to screens and can be
   * compared by identity.
   */
  public Command getExitCommand() {
    if(exitCommand==null) {
      exitCommand = new Command("Exit", Command.EXIT, 0);
    }
    return exitCommand;
  }
  
  public Command getChangePasswordCmd() {
	  	if (changePasswordCmd == null) {
            changePasswordCmd = new Command("Password", Command.ITEM , 4);
        }
        return changePasswordCmd;
	}
  public Command getChangeSettingsCmd() {
	  	if (changeSettingsCmd == null) {
          changeSettingsCmd = new Command("Change Settings", Command.ITEM, 0);
	  	}
	  	return changeSettingsCmd;
	}
  public Command getAboutCmd() {
	  	if (aboutCmd == null) {
          aboutCmd = new Command("About", Command.ITEM, 5);
	  	}
	  	return aboutCmd;
	}
  /**
   * Takes the launcher built by LoadApp as home, and clearing its previous widget makes it the
   * root of back navigation. It must run only after the loader has produced a non-null screen.
   */
  private void makeHomeScreen() {
	    homeScreen = ((com.beltevex.lytemobile.LoadApp)loadThread).getScreen();
	  	((com.beltevex.lytemobile.kaos.AbstractWidget)homeScreen).setPreviousWidget(null);  
	  	homeScreen.addCommand(getExitCommand());
	  	homeScreen.addCommand(getAboutCmd());
        homeScreen.addCommand(getChangePasswordCmd());
        homeScreen.addCommand(getHelpCommand());
   }

  /**
   * Only dismissal of the two splash screens is handled here; other commands and other
   * displayables are ignored.
   */
  public void commandAction(Command command, Displayable displayable) {

  	if (displayable == BrandingScreen) {
        if (command == SplashScreen.DISMISS_COMMAND) {
        	switchDisplayable(null,appSplashScreen);   
        }
  	}
  	else if (displayable == appSplashScreen) {
  		if (command == SplashScreen.DISMISS_COMMAND) {
  			try	{
  			  String err = "Not able to start " + LMGlobals.appToLaunch + ". Make sure the applictaion is granted read/write permissions(always allowed).";
  			  // The thread was normally joined already in initialize; joining again covers a
  			  // loader that is still running.
  			  if(loadThread.isAlive())
  			  {
  				  loadThread.join();
                }	
  			  // A null screen means LoadApp skipped loading or hit a MobileException, so startup
  			  // stops with the permission message.
  			  if(((LoadApp)loadThread).getScreen() == null)
  				  throw new MobileException(err);
  			  // Must come before getPasswordWidget, because the password widget records homeScreen
  			  // as its previous widget when it is first created.
  			  makeHomeScreen(); 
  			  if(!checkReadWriteSettings())
  				  throw new MobileException(err);
  			  String storedPass = (new SettingsUtility()).readSetting(LMGlobals.lmPasswordLabel);  			   
  			  // An empty stored password means none is set, so the launcher opens directly.
  			  if (storedPass.length() != 0) {
  				  switchDisplayable(null, getPasswordWidget());
  			  }
  			  else {
  				  switchDisplayable(null,homeScreen);
  			  }
  		  } catch(MobileException me) {
  	   		  // Errors go to the message widget with no previous widget to return to.
  	   		  show_message(me.getMessage(), null);
  	      } catch(InterruptedException ex){
  	    	  show_message(ex.getMessage(),null);
  	      }
  		} 
  	}
  }
		
  /**
   * Built on first use with a 2000 ms timeout that cannot be interrupted; its image is null if
   * /BrandImage.jpg fails to load.
   */
  public SplashScreen getBrandingScreen() {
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
  	
  public Image getBrandImage() {
    if (BrandImage == null) {
      try {
        BrandImage = Image.createImage("/BrandImage.jpg");
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    return BrandImage;
  }
  
  public Command getHelpCommand() {
	    if (helpCommand == null) {
	      helpCommand = new Command("Help",Command.HELP, 0);
	    }
	    return helpCommand;
	  }


  /**
   * Created once and linked back to the home screen; render runs on every call, so the widget is
   * redrawn each time it is shown.
   */
  private Displayable getPasswordWidget() {
    if (passwordWidget == null) {
      passwordWidget = new Password("Password", this);
      passwordWidget.setPreviousWidget(homeScreen);
    }
    passwordWidget.render(getDisplay());
    return passwordWidget;
  }

  /**
     * Getter for property display.
     * @return Value of property display.
     */
    public Display getDisplay() {
        // Always true for this class, so the Display bound to this MIDlet is returned.
        if (this instanceof MIDlet) {
            return Display.getDisplay(this);
        } else {
            return null;
        }
    }

  /**
     *  This method will exit the MIDlet
     */
    
    public void exitMIDlet() {
        // Clears the screen, runs the empty destroyApp hook, then tells the platform the MIDlet
        // has ended.
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
      }

    public void startApp() {
      // The launcher's widgets are made during initialize and need the Display set first.
      WidgetFactory.setDisplay(getDisplay());
      // A resume after a pause keeps the screen the user left.
      if (appSplashScreen == null) initialize();
    }

    public void pauseApp() {
        
    }

    public void destroyApp(boolean unconditional) {
        
    }
    
    /**
     * Sets the text and the screen to return to before switching; the widget's class name ends
     * with MessageWidget, so switchDisplayable renders it again.
     */
    private void show_message(String alertMessage, Displayable nextDisplayable) {
  		((MessageWidget)AbstractWidget.msgWidget).setMessage(alertMessage);
  		((MessageWidget)AbstractWidget.msgWidget).setPreviousWidget(nextDisplayable);
  		switchDisplayable(null, AbstractWidget.msgWidget);
  	}

    /**
     * This method is called by all widgets to communicate with the
     * MIDlet.
     * @param evt one of the event values
     * @param obj any object that is needed for that widget to execute.
     */
    public void notify(byte evt, Object obj) {
        // The three event checks are separate ifs, so each event value is tested against every
        // case; SWITCH with a Displayable moves to that screen, and with null it quits.
        if (evt == AbstractWidget.SWITCH) {
            // Quit: set current screen to null,
            // call destroyApp, and call notifyDestroyed.
            if (obj == null) {
                getDisplay().setCurrent(null);
                destroyApp(true);
                notifyDestroyed();
                exitMIDlet();
            }//if ends
            else {
                // Widget  knows who to return to, pass through
                switchDisplayable(null, (Displayable)obj);
            }
        }// evt quit ends

        if (evt == AbstractWidget.EXIT) {
            // Exit the MIDlet
        	exitMIDlet();
        }//if evt exit ends

        // Asks the platform to open the string in obj; a ConnectionNotFoundException is swallowed,
        // so nothing is shown when the URL cannot be handled.
        if(evt == AbstractWidget.GOTOURL) {
        try {
            platformRequest((String) obj);
        } catch(ConnectionNotFoundException ex){ }
    }//if evt url ends
    }
    /**
     * Only a status of 1, meaning allowed, passes. Write is checked only when read returned 1:
     * read 1 and write 0 gives false, and read 0 skips the write check and also gives false.
     */
    private boolean checkReadWriteSettings()
    {
    	boolean allowed = false;
    	int rwStatus = -1;
        rwStatus= checkPermission("javax.microedition.io.Connector.file.read");
        if (rwStatus == 1) {
            rwStatus= checkPermission("javax.microedition.io.Connector.file.write");
        }
        if (rwStatus == 1) {
            allowed = true;
        }
        return allowed;
    }
    
    class GaugeUpdater implements Runnable {
    	// Waits while the loading thread runs, then relabels the gauge.
		public void run() {
			try {
				// Polls every 500 ms instead of being signalled, so the relabel can trail the end
				// of loading by up to half a second.
				while(runguage){
					Thread.sleep(500);// Wait for 500ms
				}
				gauge.setLabel("Starting...");
			} catch (InterruptedException e) {
				// An interrupt is turned into an unchecked exception, which ends this thread.
				throw new RuntimeException(e.getMessage());
			}
		
		}
    }
}
