/*
 * Lists the application files found in the application directory and offers New, Create Again,
 * Share and Delete on the selected entry. Each render resets the data directory and clears table
 * handles before showing the list. New opens a designer at step 1. Create Again reads the stored
 * name from the file and opens a designer at step 2 as an existing application. Delete points the
 * data directory at the chosen application and asks through a confirm form before removing its
 * workspace and file.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.SettingsUtility;
import com.beltevex.lytemobile.utils.WidgetUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class RadletManager extends AbstractWidget implements CommandListener {

	private Command createRadletCmd = new Command("New", Command.OK, 1);
	private Command editRadletCmd = new Command("Create Again", Command.OK, 2);
	private Command delRadletCmd = new Command("Delete", Command.OK, 3);
	private Command shareRadletCmd = new Command("Share", Command.OK, 4);

	private ChoiceGroup radletList = new ChoiceGroup("Application List", Choice.EXCLUSIVE);

	Display display;
	Form confirmForm;

	String radletName = "";

	public RadletManager(String title, Notifier notifier) {
		super(title, notifier);
	}

	/**
	 * Set to 1 when the Delete confirm form is shown, so commandAction knows what the form's Ok
	 * means.
	 */
	byte confirmFor = 0;

	public void render(Display display) {
		deleteAll();
		append(imgHeaderItem);
		radletList.deleteAll();
		this.display = display;

		// Each render rescans the directory, so added or deleted applications show up.
		String[] radList = initAppList();
		append("Create , Edit and Delete Applications here.\n\n");

		new SettingsUtility().resetDataDir();

		Table.clearHandles();
		if (radList.length < 1) {
			append("There are no Applications available. Create new Application in few mins using the 'New' menu.");
			addCommand(createRadletCmd);
		} else {
			for (int i = 0; i < radList.length; i++) {
				radletList.append(radList[i], null);
			}
			append(radletList);
			addCommand(createRadletCmd);
			addCommand(shareRadletCmd);
			addCommand(editRadletCmd);
			addCommand(delRadletCmd);
		}
		addCommand(backCmd);
		setCommandListener(this);
	}

	/**
	 * Returns each file name ending in the application extension, cut at its first dot. An
	 * IOException yields whatever was collected before it, possibly an empty array.
	 */
	private String[] initAppList() {

		Vector apps = new Vector();
		try {
			FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAppDir, Connector.READ);
			if (fc.exists()) {
				Enumeration fileList = fc.list();
				while (fileList.hasMoreElements()) {
					String fileName = (String) fileList.nextElement();
					if (fileName.endsWith(LMGlobals.lyteAppExtension)) {

						// Cuts at the first dot; for example, "my.app" followed by the extension
						// lists as "my".
						apps.addElement(fileName.substring(0, fileName.indexOf(".")));
					}
				}
			}
			fc.close();
		} catch (IOException ex) {

		}
		String[] appList = new String[apps.size()];
		for (int i = 0; i < appList.length; i++) {
			appList[i] = (String) apps.elementAt(i);

		}
		return appList;
	}

	public void commandAction(Command c, Displayable d) {
		if (d == confirmForm && confirmFor == 1) {
			if (c.getLabel().equals("Ok")) {
				try {

					SettingsUtility util = new SettingsUtility();
					// Removes the workspace of the data directory set in the Delete branch, then
					// the application file.
					util.deleteCurrentWKSpace();

					// delete the app unit

					util.deleteRADletFile(radletName);

					// Re-rendering before the message means that going back from it shows the
					// updated list.
					render(display);
					((MessageWidget) msgWidget).setMessage("Application deletion successful. ");
					((MessageWidget) msgWidget).setPreviousWidget(this);
					notifier.notify(AbstractWidget.SWITCH, msgWidget);
				} catch (MobileException ex) {
					((MessageWidget) msgWidget).setMessage("Delete Application Failed. " + ex.getMessage());
					((MessageWidget) msgWidget).setPreviousWidget(this);
					notifier.notify(AbstractWidget.SWITCH, msgWidget);
				}
			}
			if (c.getLabel().equals("Cancel")) {
				notifier.notify(AbstractWidget.SWITCH, this);
			}
		}
		if (c.getLabel().equals("Back") && getPreviousWidget() != null) {
			notifier.notify(AbstractWidget.SWITCH, getPreviousWidget());
		}
		if (c.getLabel().equals("Create Again")) {
			// get the choice selected
			if (radletList.size() < 1) {
				return;
			}
			// The chosen list entry is the file-name form; the display name read from the file may
			// replace it below.
			radletName = radletList.getString(radletList.getSelectedIndex());
			// load the radlet_designer
			try {

				FileConnection appfc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAppDir + radletName + LMGlobals.lyteAppExtension,
						Connector.READ);

				DataInputStream dis = appfc.openDataInputStream();
				// The first two UTF strings are skipped; a third string such as "Name:Sales"
				// yields "Sales" (text after the last colon). A read failure keeps the list name.
				String line = dis.readUTF();
				line = dis.readUTF();
				line = dis.readUTF();
				if (line.startsWith("Name:")) {
					radletName = line.substring(line.lastIndexOf(':') + 1);
				}
				dis.close();
				appfc.close();

			} catch (IOException ex) {
			}

			SettingsUtility util = new SettingsUtility();
			// The data directory must point to this application before the designer edits it.
			util.setRadletDataDir(radletName);
			RadletDesigner design = new RadletDesigner(radletName, notifier);
			design.setRadletname(radletName);
			design.newRadlet = false;
			design.step = 2;
			design.render(display);
			design.setPreviousWidget(this);
			notifier.notify(AbstractWidget.SWITCH, design);
		}
		if (c.getLabel().equals("Share")) {
			if (radletList.size() < 1) {
				return;
			}
			radletName = radletList.getString(radletList.getSelectedIndex());

			AbstractWidget shareWidget = new ShareRadlet(radletName, notifier);
			Hashtable param = new Hashtable();
			param.put("RADLETNAME", radletName);
			shareWidget.setParameters(param);
			shareWidget.setPreviousWidget(this);
			shareWidget.render(display);
			notifier.notify(AbstractWidget.SWITCH, shareWidget);
		}

		if (c.getLabel().equals("New")) {
			RadletDesigner radletDesigner = new RadletDesigner("New Application", notifier);
			radletDesigner.render(display);
			// The designer returns to the manager's own previous widget, so Save or Cancel skips
			// this list.
			radletDesigner.setPreviousWidget(getPreviousWidget());
			notifier.notify(AbstractWidget.SWITCH, radletDesigner);
		}

		if (c.getLabel().equals("Delete")) {
			// create confirm_delete form
			if (radletList.size() < 1) {
				return;
			}
			radletName = radletList.getString(radletList.getSelectedIndex());
			SettingsUtility util = new SettingsUtility();
			// The data directory is set before confirmation so that Ok deletes this application's
			// workspace.
			util.setRadletDataDir(radletName);

			confirmForm = new WidgetUtils().makeConfirmForm("Delete App", "Are you sure you want to delete the application "
					+ radletName + "?", imgHeaderItem);
			confirmForm.setCommandListener(this);
			confirmFor = 1;

			notifier.notify(AbstractWidget.SWITCH, confirmForm);
		}

	}
}
