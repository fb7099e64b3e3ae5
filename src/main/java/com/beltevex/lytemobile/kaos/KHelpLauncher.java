/*
 * Shows the entries of an AppHelp menu as a list and opens the text of the chosen entry in a
 * shared MessageWidget. The list options are reloaded from the help object on each paint. The fire
 * key, the View command or a valid tap all open the entry through doFire. The left key or the Back
 * command returns to the previous widget. Each switch is handed to the notifier with code 1.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lytemobile.appmetadata.AppHelp;
import com.beltevex.lytemobile.widgets.MessageWidget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class KHelpLauncher extends KList implements CommandListener {

  private Command viewCmd = new Command("View", Command.OK, 1);

  private AppHelp help = null;
  MessageWidget helpmsgWidget = null;

  public KHelpLauncher(String title, Display display) {
    super(title, display);
  }

  public AppHelp getHelp() {
    return help;
  }

  public void setHelp(AppHelp help) {
    this.help = help;
  }

  public KHelpLauncher(String title, Display display, String scrollerText) {
    super(title, display);
    this.scrollerText = scrollerText;
  }

  /**
   * Options are reloaded on every paint, so a later setHelp shows up on the next repaint; with no
   * help set, the current options stay.
   */
  public void paint(Graphics g) {
    initList();
    this.setCustomIcons(KMasterBrowser.tags);
    customIcons = true;
    this.readyToRender = true;
    super.paint(g);
  }

  public void render() {
    repaint();
    this.addCommand(backCmd);
    this.removeCommand(viewCmd);
    this.addCommand(viewCmd);
    // Registering this as listener sends both Back and View to commandAction.
    this.setCommandListener(this);
  }

  private void doFire() {
    // selectedRow counts from 1, so row 1 opens menu entry 0; zero or rows past the end do
    // nothing.
    if ((selectedRow > 0) && (selectedRow <= this.listOptions.length)) {
      // The message widget is built once and reused for later entries.
      if (helpmsgWidget == null) {
        helpmsgWidget = new MessageWidget("Help", notifier);
      }
      helpmsgWidget.setMessage(help.getMenuContents(this.selectedRow - 1));
      helpmsgWidget.setPreviousWidget(this);
      notifier.notify((byte) 1, helpmsgWidget);
    }
  }

  public void keyPressed(int keyCode) {

    // Once a command has cleared takeAction, key presses are ignored.
    if (!takeAction) {
      return;
    }

    int gameAction = this.getGameAction(keyCode);
    if (gameAction == FIRE) {
      doFire();
    }
    else if (gameAction == LEFT) {

      notifier.notify((byte) 1, getPreviousWidget());
    }

    else {
      super.keyPressed(keyCode);
    }
    this.repaint();
  }

  private void initList() {
    if (this.help != null) {
      this.listOptions = this.help.getMenu();
    }
  }

  public void commandAction(Command command, Displayable displayable) {

    // Commands are matched by label text, so renaming a label breaks its branch.
    if (command.getLabel().equals("Back")) {
      takeAction = false;
      if (getPreviousWidget() != null) {
        notifier.notify((byte) 1,
                        getPreviousWidget());
      }
    }

    if (command.getLabel().equals("View")) {
      takeAction = false;
      doFire();
    }
  }

  public void pointerReleased(int x, int y) {
    releaseX = x;
    releaseY = y;

    super.pointerReleased(x, y);
    // This is read only after the superclass has handled the release.
    if (validClickSelection) {
      doFire();
    }
  }

  public void pointerPressed(int x, int y) {
    pressX = x;
    pressY = y;

    super.pointerPressed(x, y);
    this.repaint();
  }

}
