package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.SettingsUtility;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * 
 * This Widget is Used for Viewing and Changing Application Directory Settings.
 *
 */

public class ChangeSettingsDir extends AbstractWidget implements
		CommandListener {

	TextField dir = new TextField("Settings Dir:", "", 32, TextField.ANY);
	ChoiceGroup cgRoots;

	private Vector mobileRoots;

	public ChangeSettingsDir(String title, Notifier notifier) {

		super(title, notifier);
		cgRoots = new ChoiceGroup("Roots", ChoiceGroup.POPUP);

	}

	public void render(Display display) {
		this.deleteAll();
		this.append(imgHeaderItem);
		mobileRoots = new SettingsUtility().initMobileRoots();

		cgRoots.deleteAll();

		// Defaults to the first root when none is a prefix of the current directory. If several
		// roots match, the last one wins.
		int curentRoot = 0;
		for (int i = 0; i < mobileRoots.size(); i++) {
			cgRoots.append((String) mobileRoots.elementAt(i), null);
			if (LMGlobals.lyteMobileDir.startsWith((String) mobileRoots
					.elementAt(i))) {
				curentRoot = i;

			}
		}
		cgRoots.setSelectedIndex(curentRoot, true);

		String root = cgRoots.getString(cgRoots.getSelectedIndex());
		String lmDir = LMGlobals.lyteMobileDir;

		// Keeps the root's last character, so with root "E:/" (length 3) the field starts at the
		// "/" of the remaining path.
		lmDir = lmDir.substring(root.length() - 1);

		// Drops the last lyteCubeDirName and what follows. The current directory must contain that
		// name, or substring gets -1 and throws.
		lmDir = lmDir.substring(0, lmDir.lastIndexOf(LMGlobals.lyteCubeDirName));

		dir.setString(lmDir);

		this.append(cgRoots);
		this.append(dir);
		this.append(LMGlobals.lyteCubeDirName);

		this.addCommand(okCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);

	}

	public void commandAction(Command command, Displayable displayable) {

		if (command.getLabel().equals("Ok")) {
			try {

				// On success the message returns to the previous widget; on failure it returns to
				// this form so the entry can be corrected.
				this.accept_settings();
				((MessageWidget) msgWidget).setMessage("Settings Changed.");
				((MessageWidget) msgWidget)
						.setPreviousWidget(this.getPreviousWidget());
				notifier.notify(AbstractWidget.SWITCH, msgWidget);

			} catch (MobileException ex) {

				((MessageWidget) msgWidget).setMessage(ex.getMessage());
				((MessageWidget) msgWidget).setPreviousWidget(this);
				notifier.notify(AbstractWidget.SWITCH, msgWidget);

			}

		}

		if (command.getLabel().equals("Cancel")) {
			if (this.getPreviousWidget() != null) {
				notifier
						.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
			}
		}

	}

	private void accept_settings() throws MobileException {
		boolean saveSettings = false;
		String newAppDir = "";

		newAppDir = newAppDir
				.concat(cgRoots.getString(cgRoots.getSelectedIndex()));

		// Normalised: one leading slash removed and a trailing slash ensured, so " /Data" becomes
		// "data/" followed by lyteCubeDirName; "/" (the root itself) becomes "", as the root ends in "/".
		String dirName = dir.getString().trim().toLowerCase();

		if (dirName.startsWith("/")) {

			dirName = dirName.substring(dirName.indexOf("/") + 1);

		}

		if (dirName.length() > 0 && !dirName.endsWith("/")) {

			dirName = dirName.concat("/");

		}

		dirName = dirName.concat(LMGlobals.lyteCubeDirName);

		newAppDir = newAppDir.concat(dirName);

		if (LMGlobals.lyteMobileDir.equals(newAppDir)) {

			// Nothing to change.

		} else {

			saveSettings = true;
		}

		if (saveSettings) {

			SettingsUtility util = new SettingsUtility();
			util
					.createSettingsDirs(
							cgRoots.getString(cgRoots.getSelectedIndex()),
							dirName);

			// Stored as "LMDir:" followed by the full path, root included.
			util.writeSettings(new StringBuffer().append(LMGlobals.lmDirLabel).append(
					newAppDir).toString());

			// The global changes only once the folder is made and stored, so a write that throws
			// leaves the old folder in use.
			LMGlobals.lyteMobileDir = newAppDir;
			util.checkAndCreateDirs();

		}

	}

}
