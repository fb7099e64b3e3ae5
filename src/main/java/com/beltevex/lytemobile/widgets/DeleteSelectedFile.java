/*
 * Asks the user to confirm deletion of one file, whose full URL comes in paramMap as "FILENAME",
 * and then deletes it. render shows the file's short name. Ok deletes the file and returns to the
 * previous widget, while a failure shows a message widget that leads back here.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.Notifier;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class DeleteSelectedFile extends AbstractWidget implements CommandListener {

	String tableName = "";

	public DeleteSelectedFile(String title, Notifier notifier) {
		super(title, notifier);

	}

	public void render(Display display) {

		this.deleteAll();
		if (paramMap != null) {
			// Without paramMap, the name from the last render is kept.
			tableName = (String) paramMap.get("FILENAME");

		}
		
		this.append(imgHeader);
		this.append("Delete ");
		String fileName = tableName.substring(tableName.lastIndexOf('/')+1);
		// The extension is dropped only when the first dot is at index 2 or later, so "ab.txt"
		// shows "ab" while "a.txt" and ".cfg" are shown whole.
		if (fileName.indexOf(".")>1)
			fileName = fileName.substring(0, fileName.lastIndexOf('.'));

		this.append(fileName);
		this.append("Permananetly? ");
		this.addCommand(okCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);

	}



	private void deleteFile() throws MobileException {
		// A null or empty name means nothing is deleted, and Ok simply returns to the previous
		// widget.
		if (tableName != null && !tableName.equalsIgnoreCase("")) {
			try {
				FileConnection fc = (FileConnection) Connector.open(tableName, Connector.READ_WRITE);
				if (!fc.exists()) {
					throw new MobileException("File doesnot exist");
				}
				fc.delete();
				fc.close();
			} catch (IOException ex) {
				throw new MobileException("Cannot delete file " + ex.getMessage());
			}
		}
	}

	public void commandAction(Command cmd, Displayable disp) {
		if (cmd.getLabel().equalsIgnoreCase("Ok")) {
			try {
				this.deleteFile();
				notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
			} catch (MobileException ex) {
				((MessageWidget) msgWidget).setMessage(ex.getMessage());
				((MessageWidget) msgWidget).setPreviousWidget(this);
				notifier.notify(AbstractWidget.SWITCH, msgWidget);
			}
		}
		if (cmd.getLabel().equalsIgnoreCase("Cancel")) {
			notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
		}
	}
}
