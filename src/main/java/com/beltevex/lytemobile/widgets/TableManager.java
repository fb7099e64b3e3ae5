/*
 * Lists the table files found in the data directory and starts table creation or deletion. render
 * reads the directory on every call, shows the names without their extension, and offers Delete
 * only when at least one table is listed. New opens a TableDesigner and Delete opens a
 * DeleteFileWidget set to the table extension. Both get this widget as their way back and are
 * given the parent notifier directly.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A Table Manager Widget that lists the tables and lets the user create new ones.
 *
 */
public class TableManager extends AbstractWidget implements CommandListener {

	private Command createTableCmd = new Command("New", Command.OK, 1);

	private Command delTableCmd = new Command("Delete", Command.OK, 2);

	private ChoiceGroup tableList = new ChoiceGroup("TableList", ChoiceGroup.EXCLUSIVE);

	Display display;

	/**
	 * @param title The title of the widget
	 * @param notifier The widget will talk to the notifier when events occur
	 *        (E.g actions, etc)
	 */
	public TableManager(String title, Notifier notifier) {
		super(title, notifier);
	}

	public void render(Display display) {

		this.deleteAll();
		append(imgHeaderItem);
		tableList.deleteAll();

		this.display = display;

		String[] tabList = initTableList();
		// With no tables, only New and Back are added here, and a note takes the place of the
		// list.
		if (tabList.length < 1) {
			append("There are no table available. To create a table, use the 'New' menu.");
			addCommand(this.createTableCmd);
		} else {

			for (int i = 0; i < tabList.length; i++)
				tableList.append(tabList[i], null);
			append(tableList);
			addCommand(this.createTableCmd);
			addCommand(this.delTableCmd);
		}

		addCommand(this.backCmd);

		setCommandListener(this);
	}

	private String[] initTableList() {
		Vector tables = new Vector();
		try {
			FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir,
					Connector.READ);
			// A missing directory or an IOException leaves the list empty, which render then shows
			// as the no-tables note.
			if (fc.exists()) {
				Enumeration fileList = fc.list();
				while (fileList.hasMoreElements()) {
					String fileName = (String) fileList.nextElement();
					if (fileName.endsWith(LMGlobals.lyteTableExtension)) {
						// The name is cut at the last '.', so "orders.dat" lists as "orders", and
						// "a.b.dat" as "a.b".
						tables.addElement(fileName.substring(0, fileName.lastIndexOf('.')));
					}
				}
			}
			fc.close();
		} catch (IOException ex) {
		}

		// The Vector is copied into an array of exactly its size, so an empty directory gives a
		// zero-length array.
		String[] tabList = new String[tables.size()];
		for (int i = 0; i < tabList.length; i++)
			tabList[i] = (String) tables.elementAt(i);

		return tabList;

	}

	public void commandAction(Command c, Displayable d) {

		if (c.getLabel().equals("New")) {
			// The designer gets the parent notifier, not this widget, so its screen switches
			// bypass the manager.
			AbstractWidget tableDesigner = new TableDesigner("New Table", notifier);
			tableDesigner.setPreviousWidget(this);
			tableDesigner.render(display);
			notifier.notify(AbstractWidget.SWITCH, tableDesigner);
		}

		if (c.getLabel().equals("Delete")) {
			AbstractWidget deleteWidget = new DeleteFileWidget("DeleteTable", notifier);
			deleteWidget.setPreviousWidget(this);
			Hashtable param = new Hashtable();
			param.put("FILEEXT", LMGlobals.lyteTableExtension);
			deleteWidget.setParameters(param);
			deleteWidget.render(display);
			notifier.notify(AbstractWidget.SWITCH, deleteWidget);
		}

		// Back returns to whichever widget was set as previous before rendering.
		if (c.getLabel().equals("Back")) {
			notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
		}

	}

}
