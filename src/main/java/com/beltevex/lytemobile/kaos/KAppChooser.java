/*
 * A full-screen list of application names that launches the chosen application and routes menu
 * commands to other widgets through the shared notifier. render must run before the list is
 * usable, because it supplies the names, sets readyToRender and attaches the Launch command. Rows
 * are one-based: selectedRow 1 maps to listOptions[0]. Fire keys, valid taps and the Launch
 * command all end in doFire. Any handled command clears takeAction, after which keyPressed ignores
 * keys.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Component;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.utils.SettingsUtility;
import com.beltevex.lytemobile.widgets.AboutWidget;
import com.beltevex.lytemobile.widgets.ChangePassword;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class KAppChooser extends KList implements CommandListener {
  // map the widget to icons
  byte widgetMap[] = { 0, -1, 1, -1, -1, -1, -1, 2, -1, 3,
                       -1, 4, 5, 6, 7, 0, 0, 0, 0, 3 };

  /**
   * commandAction matches on the label text "Launch", so the label and that check must stay in
   * step.
   */
  private Command launchCmd = new Command("Launch",Command.ITEM,1);

  /**
   * Read only by optimizeOpenTable, which expects Component elements in the same one-based row
   * order as the list.
   */
  Vector appComponents;
  Displayable[] displayables;


  public KAppChooser(String title,Display display,Notifier notifier){
    super(title,display);
    // notifier is static on AbstractWidget, so this assignment is seen by every widget using that
    // field.
    AbstractWidget.notifier = notifier;
    this.imageBackground = true;

    //Load icon mapping
    setCustomIcons(KMasterBrowser.tags);
    this.customIcons = true;
  }

  /**
   * @param apps String[] - names of the applications to list
   */
  public void render(String [] apps){
    if(apps==null){
      System.out.println("APP Null");
    }else{
      System.out.println("Not Null");
    }
    
    // With null or empty input, listOptions keeps whatever it held before.
    if(apps != null && apps.length > 0){
      this.listOptions = new String[apps.length];
      // Replaces the array allocated just above, so listOptions refers to the caller's own array.
      listOptions = apps;
      
    }
    this.readyToRender = true;
    this.addCommand(launchCmd);
    this.setCommandListener(this);
  }


  public void paint(Graphics g){
    //resetDataDir
    SettingsUtility utils = new SettingsUtility();
    // The data directory is reset on every repaint, before the list is drawn.
    utils.resetDataDir();
    super.paint(g);
  }

  private void doFire(){
    // Zero means no application row is selected, so nothing is launched.
    if(selectedRow > 0){
      try {
        RadletUtils radutil = new RadletUtils();
        // Row 2 launches listOptions[1]; a name such as "Payroll" is passed on as "payroll".
        String appName = listOptions[selectedRow - 1].toLowerCase();
        System.out.println(appName);
        // If launching throws MobileException, the catch skips the launch and the chooser stays on
        // screen.
        KLauncher launcher = (KLauncher)radutil.launch_application(appName, display, notifier,false);
         launcher.setPreviousWidget(this);
         notifier.notify((byte) 1, launcher);
       } catch (MobileException ex) {
         //Do not launch the radlet
       }
    }
  }

  /**
   * commandAction - method
   * Action when command is fired
   * @param c Command - command fired
   * @param d Dsiplayable - screen handle
   */
  public void commandAction(Command c,Displayable d){
    // Exit also matches the case-insensitive check further down, so it notifies twice: first code
    // 2 with the command, then code 1 with null.
    if (c.getLabel().equals("Exit")) {
      this.takeAction = false;
      notifier.notify((byte) 2, c);
    }
    if(c.getLabel().equals("Launch")) {
      this.takeAction = false;
      doFire();
    }
    if(c.getLabel().equals("Password")){
      this.takeAction = false;
      com.beltevex.lytemobile.widgets.AbstractWidget chgPassWidget = new ChangePassword("Change Password", notifier);
      chgPassWidget.setPreviousWidget(this);
      chgPassWidget.render(display);
      notifier.notify((byte) 1, chgPassWidget);
     }
    if(c.getLabel().equals("About")){
      this.takeAction = false;
      // Print about
      com.beltevex.lytemobile.widgets.AbstractWidget aboutWidget = new AboutWidget("About", notifier);
      aboutWidget.setPreviousWidget(this);
      aboutWidget.render(display);
      notifier.notify((byte) 1, aboutWidget);
    }
    if(c.getLabel().equals("Back")){
      this.takeAction = false;
      notifier.notify((byte) 1, this.getPreviousWidget());
    }
    if (c.getLabel().equalsIgnoreCase("Exit")) {
      this.takeAction = false;
      notifier.notify((byte) 1, null);
    }
    if (c.getLabel().equalsIgnoreCase("Help")) {
      this.takeAction = false;
      helpLauncher.setPreviousWidget(this);
      helpLauncher.render();
      notifier.notify((byte) 1, helpLauncher);
    }
  }

  public void keyPressed(int key) {
    if(!this.takeAction)
      return;
    super.keyPressed(key);
    int action = getGameAction(key);
    if(action == Canvas.FIRE){
      doFire();
    }else if(action == Canvas.LEFT && this.getPreviousWidget() != null){
      notifier.notify((byte) 1, this.getPreviousWidget());
    }
  }
  public void pointerReleased(int x,int y){
    // The coordinates are stored before the superclass runs, so its tap handling can use them.
    releaseX = x;
    releaseY = y;
    super.pointerReleased(x, y);
    // validClickSelection is read after super.pointerReleased has handled this release.
    if(this.validClickSelection){
      doFire();
    }
  }

  public void pointerPressed(int x,int y){
    pressX = x;
    pressY = y;
    super.pointerPressed(x, y);
  }

  private void optimizeOpenTable(){
    // Open the table of the selected component to warm the cache
    if(selectedRow > 0 && appComponents.size() > 0){
      Hashtable parms = ((Component)appComponents.elementAt(selectedRow - 1)).getWidgetParams();
      String tName =(String)parms.get("TABLENAME");
      // Only text before the first dash is kept, so "orders-east" opens "orders"; a leading dash
      // leaves the name unchanged.
      if(tName != null && tName.indexOf("-") > 0){
        System.out.println("Optimizing ..."+tName);
        tName = tName.substring(0, tName.indexOf("-"));
      }
      final String tableName = tName;
      if(tableName != null && !tableName.equalsIgnoreCase("")){
        // The returned handle is discarded; the call is made only to open the table ahead of use.
        Table.getHandle(tableName);
      }
    }
  }

}
