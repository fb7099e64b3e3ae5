package com.beltevex.lytemobile;

import com.beltevex.lytemobile.widgets.AbstractWidget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * This class displays the available components in an application
 * as a selectable list.
 * 
 */
public class Chooser extends List implements CommandListener {
	Displayable[] widgets;
	Notifier notifier;

	private Command selectCmd = new Command("Select", Command.ITEM, 8);

	/**
	 * Creates an implicit List widget.
	 * 
	 * @param title
	 *            Header for the widget
	 * @param notifier
	 *            Receiver of the selection and exit events
	 */
	public Chooser(String title, Notifier notifier) {
		super(title, IMPLICIT);
		this.notifier = notifier;
	}

	/**
	 * 
	 * Renders the components onto the List widget.
	 * 
	 */
	public void render(Displayable[] widgets) {
		// Kept so that a selected row index can be mapped back to its widget in commandAction.
		this.widgets = widgets;

		for (int i = 0; i < widgets.length; i++) {
			// Rows are appended in array order, so row i always matches widgets[i].
			append(widgets[i].getTitle(), null);
		}
		setSelectCommand(selectCmd);
		setCommandListener(this);
	}

	/**
	 * 
	 * Handles the command by notify the GUI initiator.
	 * 
	 */
	public void commandAction(Command command, Displayable displayable) {
		// A command labelled "Exit" is forwarded with code 7. Any other command, including the
		// select command, loads the selected widget with code 1.
		if (command.getLabel().equals("Exit"))
			notifier.notify((byte) 7, command);
		else {
			int i = getSelectedIndex();
			// load the selected widget
			notifier.notify(AbstractWidget.SWITCH, widgets[i]);
		}
	}
}
