/*
 * Runs a two-step designer screen for one application. Step 1 takes a name, checks that no
 * application file with that name exists, and creates the application's data directories. Step 2
 * lists the widgets held in three hashtables (table widgets by table name, column widgets by
 * LinkElement, grouped widgets by name) and the added reports. Sub-screens opened from the menu
 * report back through notify, which merges new widgets, replaces all three tables after grouping,
 * or appends a report, and then re-renders. Unsaved edits set the dirty flag so Cancel can ask for
 * confirmation, and Save writes the application file.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.reports.AbstractReport;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.utils.SettingsUtility;
import com.beltevex.lytemobile.utils.WidgetUtils;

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
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Two-step application designer: first asks for the application name, then lets table widgets, column widgets, grouped
 * widgets and summary reports be added to the application before saving it.
 */
public class RadletDesigner extends AbstractWidget implements CommandListener, Notifier {

	/**
	 * commandAction dispatches on these label strings, so changing a label's text without changing
	 * the matching equals check there disables that command.
	 */
	private Command addWdgCmd = new Command("Add Widget", Command.OK, 1);
	private Command grpWdgCmd = new Command("Group Widgets", Command.OK, 2);
	private Command removeWdgCmd = new Command("Remove Widget", Command.OK, 2);
	private Command createCmd = new Command("Save", Command.OK, 3);
	private Command tablesCmd = new Command("Tables", Command.OK, 4);
	private Command sumReportsCmd = new Command("AddSummary", Command.OK, 5);

	/**
	 * Limited to 16 characters; prepareForStep2 trims it and uses its lower-cased form in the
	 * application file name.
	 */
	private TextField radletNameField = new TextField("Name*", "", 16, TextField.INITIAL_CAPS_WORD);
	private TextField radletDescField = new TextField("Description", "", 16, TextField.INITIAL_CAPS_WORD);
	/**
	 * Filled by the refresh methods, one line per widget.
	 */
	private StringItem tabwidgetsString = new StringItem("Table Widgets:", "");
	private StringItem colwidgetsString = new StringItem("Column Widgets:", "");
	private StringItem grpwidgetsString = new StringItem("Grouped Widgets:", "");
	/**
	 * Rebuilt on every step-2 render; row i corresponds to widgetMapping.elementAt(i).
	 */
	private ChoiceGroup widgetsCG = new ChoiceGroup("Widgets", Choice.EXCLUSIVE);

	Display display;
	/**
	 * Table name to a Vector of Byte widget codes; addWidgets never adds the same code twice for
	 * one table.
	 */
	Hashtable tableWidgets = null;
	/**
	 * LinkElement to a Vector of Byte widget codes, with the same no-duplicate rule as
	 * tableWidgets.
	 */
	Hashtable columnWidgets = null;
	/**
	 * Group name to a Vector whose elements 0 and 1 are strings; only the text after each string's
	 * first comma is shown.
	 */
	Hashtable complexWidgets = null;
	Vector reports = null;
	/**
	 * 1 while the name is entered, 2 while widgets are edited; RadletManager sets 2 directly when
	 * it reopens an existing application.
	 */
	int step = 1;

	/**
	 * Holds byte[3] {kind 1 or 2, key position in enumeration, position in that key's widget
	 * vector} or byte[2] {3, key position} for grouped widgets.
	 */
	Vector widgetMapping;

	String radletname = null;

	/**
	 * Set by addWidgets and removeWidget, cleared only by a successful Save.
	 */
	boolean dirty = false;
	Form confirmForm = null;

	public RadletDesigner(String title, Notifier notifier) {
		super(title, notifier);
		tableWidgets = new Hashtable();
		columnWidgets = new Hashtable();
		complexWidgets = new Hashtable();
		reports = new Vector();
	}

	/**
	 * Clears the form and rebuilds it for the current step, then registers this as the listener
	 * for every command.
	 */
	public void render(Display display) {
		this.display = display;
		deleteAll();
		append(imgHeaderItem);
		if (step == 1) {
			// Step 1 always starts with an empty name, so going back to step 1 loses any earlier
			// entry.
			radletNameField.setString("");
			append(radletNameField);
			addCommand(okCommand);
		} else {
			append(new StringItem("Application:", radletname));
			populateWidgetChoiceGroup();

			if (widgetsCG.size() > 0) {
				append(widgetsCG);
			} else {
				append("There are no widgets in this application. Add widgets from the menu.");
			}
			if (reports.size() > 0) {
				append(new StringItem("Reports:", ""));
				for (int i = 0; i < reports.size(); i++) {
					append(((AbstractReport) reports.elementAt(i)).getReportName());
				}
			}
			addCommand(createCmd);
			addCommand(addWdgCmd);
			addCommand(grpWdgCmd);
			addCommand(removeWdgCmd);
			addCommand(tablesCmd);
			addCommand(sumReportsCmd);
		}
		// Cancel is offered in both steps; its handling depends on step, newRadlet and dirty.
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * This method sets up a on screen mapping between the StringItems in the widgethashtable and the position of the item in the widgetsCG
	 */

	private void populateWidgetChoiceGroup() {
		// A fresh mapping is built alongside the rows so that row indices and map entries stay
		// aligned.
		widgetMapping = new Vector();

		widgetsCG.deleteAll();
		Enumeration keys = null;
		// Populate the strings
		if (tableWidgets != null) {
			keys = tableWidgets.keys();
		}
		// j counts keys, not widgets; for example, table A with two widgets and table B with one
		// give maps {1,0,0}, {1,0,1}, {1,1,0}.
		int j = 0;
		while (keys.hasMoreElements()) {
			String tableName = (String) keys.nextElement();
			Vector widgets = (Vector) tableWidgets.get(tableName);

			for (int i = 0; i < widgets.size(); i++) {
				byte widget = ((Byte) widgets.elementAt(i)).byteValue();
				// widgetStrings is indexed by the stored widget code to get the displayed label.
				widgetsCG.append(RadletUtils.widgetStrings[widget] + " " + tableName, null);
				byte[] map = new byte[3];
				map[0] = 1; // the widget type
				map[1] = (byte) j;
				map[2] = (byte) i;
				widgetMapping.addElement(map);
			}
			j++;

		}

		if (columnWidgets != null) {
			keys = columnWidgets.keys();
		}
		j = 0;
		while (keys.hasMoreElements()) {
			LinkElement element = (LinkElement) keys.nextElement();
			Vector widgets = (Vector) columnWidgets.get(element);

			for (int i = 0; i < widgets.size(); i++) {
				byte widget = ((Byte) widgets.elementAt(i)).byteValue();
				widgetsCG.append(RadletUtils.widgetStrings[widget] + " " + element.getLinkTable() + " " + element.getLinkField(), null);
				byte[] map = new byte[3];
				map[0] = 2; // the widget type
				map[1] = (byte) j;
				map[2] = (byte) i;
				widgetMapping.addElement(map);
			}
			j++;

		}

		if (complexWidgets != null) {

			keys = complexWidgets.keys();

		}
		int i = 0;
		while (keys.hasMoreElements()) {
			String wName = (String) keys.nextElement();
			Vector widgets = (Vector) complexWidgets.get(wName);
			String tabWidgets = (String) widgets.elementAt(0);
			// If there is no comma, indexOf returns -1 and the +1 makes the substring start at 0,
			// so the whole string is kept.
			tabWidgets = tabWidgets.substring(tabWidgets.indexOf(",") + 1);
			String colWidgets = (String) widgets.elementAt(1);
			colWidgets = colWidgets.substring(colWidgets.indexOf(",") + 1);
			widgetsCG.append(tabWidgets + " " + colWidgets, null);
			// Grouped rows store no position, because removeWidget drops the whole group entry.
			byte[] map = new byte[2];
			map[0] = 3;
			map[1] = (byte) i++;
			widgetMapping.addElement(map);

		}

	}

	/**
	 * Builds one line per widget, as label then table name, for the table-widget text item.
	 */
	private void refreshTableWidgets() {
		StringBuffer widgetsSB = new StringBuffer();
		Enumeration tableKeys = null;
		// Populate the strings
		if (tableWidgets != null) {
			tableKeys = tableWidgets.keys();
		}
		while (tableKeys.hasMoreElements()) {
			String tableName = (String) tableKeys.nextElement();
			Vector widgets = (Vector) tableWidgets.get(tableName);

			for (int i = 0; i < widgets.size(); i++) {
				byte widget = ((Byte) widgets.elementAt(i)).byteValue();
				widgetsSB.append(RadletUtils.widgetStrings[widget] + " " + tableName + '\n');

			}
		}
		tabwidgetsString.setText(widgetsSB.toString());
	}

	private void refreshColWidgets() {
		StringBuffer widgetsSB = new StringBuffer();
		Enumeration columnKeys = null;
		// Populate the strings
		if (columnWidgets != null) {
			columnKeys = columnWidgets.keys();
		}
		while (columnKeys.hasMoreElements()) {
			LinkElement element = (LinkElement) columnKeys.nextElement();
			Vector widgets = (Vector) columnWidgets.get(element);

			for (int i = 0; i < widgets.size(); i++) {
				byte widget = ((Byte) widgets.elementAt(i)).byteValue();
				widgetsSB.append(RadletUtils.widgetStrings[widget] + " " + element.getLinkTable() + " " + element.getLinkField() + '\n');

			}
		}
		colwidgetsString.setText(widgetsSB.toString());
	}

	/**
	 * Writes two lines per group: the table part and the column part.
	 */
	private void refreshGrpwidgets() {
		StringBuffer widgetsSB = new StringBuffer();
		Enumeration complexKeys = null;
		// Populate the strings

		if (complexWidgets != null) {
			complexKeys = complexWidgets.keys();
		}
		while (complexKeys.hasMoreElements()) {
			String wName = (String) complexKeys.nextElement();
			Vector widgets = (Vector) complexWidgets.get(wName);
			String tabWidgets = (String) widgets.elementAt(0);
			tabWidgets = tabWidgets.substring(tabWidgets.indexOf(",") + 1);
			String colWidgets = (String) widgets.elementAt(1);
			colWidgets = colWidgets.substring(colWidgets.indexOf(",") + 1);
			widgetsSB.append(tabWidgets + '\n');
			widgetsSB.append(colWidgets + '\n');

		}
		grpwidgetsString.setText(widgetsSB.toString());
	}

	private void refresh() {
		refreshTableWidgets();
		refreshColWidgets();
		refreshGrpwidgets();
	}

	/**
	 * Validates the name and prepares storage; the step advances only after every check and
	 * directory creation has succeeded, so any failure leaves the screen at step 1.
	 */
	private void prepareForStep2() throws MobileException {
		radletname = radletNameField.getString().trim();
		if (radletname.equals(""))
			throw new MobileException("Application name cannot be empty.");
		// check if by that name already exist
		// if exist throw mobile exception
		try {
			// The file path is application directory plus lower-cased name plus extension, so
			// names differing only in case collide.
			FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAppDir + radletname.toLowerCase()
					+ LMGlobals.lyteAppExtension, Connector.READ);
			if (fc.exists()) {
				fc.close();
				// The connection is closed before throwing so the file handle is not left open.
				throw new MobileException("Application by that name already exists. Specify a different name.");
			}
			fc.close();
			// create the data directories of the application

			SettingsUtility util = new SettingsUtility();
			util.setRadletDataDir(radletname);
			util.createDataUtilDirs();
		} catch (IOException ex) {
			throw new MobileException(ex.getMessage());
		}

		// okCommand is removed here because the step-2 render adds its own commands but never
		// removes this one.
		removeCommand(okCommand);
		step = 2;

	}

	/**
	 * Checks the confirm form first. Otherwise it tests each label with separate ifs, so every
	 * command needs a distinct label. Ok acts only in step 1.
	 */
	public void commandAction(Command command, Displayable displayable) {

		if (displayable == confirmForm) {
			if (command.getLabel().equals("Ok")) {
				try {
					SettingsUtility util = new SettingsUtility();
					util.deleteCurrentWKSpace();

					// Ok on the unsaved-work prompt discards the workspace and leaves the
					// designer.
					notifier.notify(AbstractWidget.SWITCH, getPreviousWidget());
				} catch (MobileException ex) {
					((MessageWidget) msgWidget).setMessage("Delete Application Failed. " + ex.getMessage());
					((MessageWidget) msgWidget).setPreviousWidget(this);
					notifier.notify(AbstractWidget.SWITCH, msgWidget);
				}
			}
			if (command.getLabel().equals("Cancel")) {
				notifier.notify(AbstractWidget.SWITCH, this);
			}
		} else {

			if (command.getLabel().equals("AddSummary")) {
				// This designer is passed as the notifier, so the new report comes back through
				// notify as NEWREPORT.
				AbstractWidget sumRep = new SumReportWidget("Add Report", this);
				sumRep.render(display);
				sumRep.setPreviousWidget(this);
				notifier.notify(AbstractWidget.SWITCH, sumRep);

			}
			if (command.getLabel().equals("Tables")) {
				// The outer notifier is passed here, so the table manager does not report back to
				// this designer.
				AbstractWidget tableManager = new TableManager("Tables", notifier);
				tableManager.render(display);
				tableManager.setPreviousWidget(this);
				notifier.notify(AbstractWidget.SWITCH, tableManager);
			}

			if (command.getLabel().equals("Ok") && step == 1) // move to step2
			{
				try {
					prepareForStep2();
					render(display);
				} catch (MobileException ex) {
					((MessageWidget) msgWidget).setMessage(ex.getMessage());
					((MessageWidget) msgWidget).setPreviousWidget(this);
					notifier.notify(AbstractWidget.SWITCH, msgWidget);
				}
			}
			if (command.getLabel().equals("Add Widget")) {
				// Chosen widgets come back through notify as NEWWIGETSET.
				AbstractWidget radletWdg = new AddWidgetsRadlet("AddWidgets", this);
				radletWdg.setPreviousWidget(this);
				radletWdg.render(display);
				notifier.notify(AbstractWidget.SWITCH, radletWdg);
			}
			if (command.getLabel().equals("Remove Widget")) {
				// Remove the widgets selected by selectedItem.
				// Get the index of selected
				removeWidget();
			}
			if (command.getLabel().equals("Save")) {
				try {
					// At least one widget of any kind is required; reports alone are not enough.
					if (tableWidgets.isEmpty() && columnWidgets.isEmpty() && complexWidgets.isEmpty()) {
						throw new MobileException("No Widgets in Application.");
					}
					RadletUtils util = new RadletUtils();
					// delete radlet
					try {
						// Any existing file is removed first, and a failure is ignored because a
						// new application has no file yet.
						new SettingsUtility().deleteRADletFile(radletname);
					} catch (MobileException ex) {
					}
					// The file is written from the widgets collected in this session, so it
					// replaces the deleted one.
					util.createRadletFile(radletname, complexWidgets, tableWidgets, columnWidgets, reports);
					dirty = false;
					// Resets the data directory after the write and before leaving.
					new SettingsUtility().resetDataDir();
					notifier.notify(AbstractWidget.SWITCH, getPreviousWidget());

				} catch (MobileException ex) {
					((MessageWidget) msgWidget).setMessage(ex.getMessage());
					((MessageWidget) msgWidget).setPreviousWidget(this);
					notifier.notify(AbstractWidget.SWITCH, msgWidget);
				}

			}
			if (command.getLabel().equals("Cancel")) {
				// Only a new design in step 2 owns a workspace to clean up; reopened applications
				// and step 1 simply go back.
				if (step == 2 && newRadlet) {
					try {
						// With unsaved changes, the decision passes to the confirm form, whose Ok
						// or Cancel is handled at the top of this method.
						if (dirty) {
							confirmForm = new WidgetUtils().makeConfirmForm("Cancel", "Your Work is not saved. Do you want to quit?",
									imgHeaderItem);
							confirmForm.setCommandListener(this);
							notifier.notify(AbstractWidget.SWITCH, confirmForm);
							// the confirm form decides whether the workspace is discarded
							return;
						}
						// No unsaved changes, so the new design's workspace is deleted without
						// asking.
						SettingsUtility util = new SettingsUtility();
						util.deleteCurrentWKSpace();

					} catch (MobileException ex) {
						((MessageWidget) msgWidget).setMessage(ex.getMessage());
						((MessageWidget) msgWidget).setPreviousWidget(getPreviousWidget());
						notifier.notify(AbstractWidget.SWITCH, msgWidget);

					}
				}

				notifier.notify(AbstractWidget.SWITCH, getPreviousWidget());

			}
			if (command.getLabel().equals("Group Widgets")) {
				// The live hashtables are passed in; the grouping screen replies with GROUPWIDGETS
				// carrying the three tables that replace these fields.
				GroupWidgetsWidget groupWidget = new GroupWidgetsWidget("Group Widgets", this);
				Hashtable param = new Hashtable();
				param.put("TABLEWIDGETS", tableWidgets);
				param.put("COLUMNWIDGETS", columnWidgets);
				param.put("COMPLEXWIDGETS", complexWidgets);
				groupWidget.setPreviousWidget(this);
				groupWidget.setParameters(param);
				groupWidget.render(display);
				notifier.notify(AbstractWidget.SWITCH, groupWidget);

			}
		}
	}

	/**
	 * Element 0 is the widget code. Element 1 is a String[] of table names for table-level codes,
	 * or a LinkElement for column-level codes. Codes outside both sets are ignored. dirty is set
	 * even if nothing new is added.
	 */
	private void addWidgets(Vector newWidgets) throws MobileException {
		if (newWidgets == null)
			return;
		dirty = true;
		/**
		 * newWidgets - a vector containing 2 elements. The first is the byte for the widget type selected, one of the
		 * RadletUtils widget constants.
		 **/
		byte widget = ((Byte) newWidgets.elementAt(0)).byteValue();
		switch (widget) {
			case RadletUtils.BROWSEWIDGET:
			case RadletUtils.ADDWIDGET:
			case RadletUtils.HTTPWIDGET:
			case RadletUtils.CHARTWIDGET:
			case RadletUtils.MASTERRECBRWSRWIDGET:
				// Each listed table receives the widget; for example, a browse widget with
				// {"A","B"} is added under both A and B.
				String[] tableNames = (String[]) newWidgets.elementAt(1);
				if (tableNames == null)
					return; // Tablenames has the names of the table to add
				// the
				// widget
				for (int i = 0; i < tableNames.length; i++) {
					if (!tableWidgets.containsKey(tableNames[i])) {
						Vector widgets = new Vector();
						widgets.addElement(new Byte(widget));
						tableWidgets.put(tableNames[i], widgets);
						refreshTableWidgets();
					} else {
						Vector widgets = (Vector) tableWidgets.get(tableNames[i]);
						// Byte equality is by value, so an already present code is skipped.
						if (!widgets.contains(new Byte(widget))) {
							widgets.addElement(new Byte(widget));
							refreshTableWidgets();
						}
					}
				}
				break;
			case RadletUtils.GROUPCOLUMNWIDGET:
			case RadletUtils.CALENDARWIDGET:
				LinkElement element = (LinkElement) newWidgets.elementAt(1);
				if (element == null)
					return;
				if (!columnWidgets.containsKey(element)) {
					Vector widgets = new Vector();
					widgets.addElement(new Byte(widget));
					columnWidgets.put(element, widgets);
					refreshColWidgets();
				} else {
					Vector widgets = (Vector) columnWidgets.get(element);
					if (!widgets.contains(new Byte(widget))) {
						widgets.addElement(new Byte(widget));
						refreshColWidgets();
					}
				}
		}
	}

	/**
	 * Callback for child screens: null objects are ignored, and other types are forwarded to the
	 * outer notifier as a switch target.
	 */
	public void notify(byte type, Object obj) {
		if (obj == null)
			return;
		switch (type) {
			case AbstractWidget.NEWWIGETSET:
				try {
					// An empty selection changes nothing and does not switch back here.
					if (((Vector) obj).size() > 0) {
						addWidgets((Vector) obj);
						render(display);
						notifier.notify(AbstractWidget.SWITCH, this);
					}
				} catch (MobileException ex) {
					((MessageWidget) msgWidget).setMessage(ex.getMessage());
					((MessageWidget) msgWidget).setPreviousWidget(this);
					notifier.notify(AbstractWidget.SWITCH, msgWidget);
				}
				break;
			case AbstractWidget.GROUPWIDGETS:
				if (obj != null) {
					// Elements 0, 1 and 2 must be table, column and grouped widgets, in that
					// order.
					tableWidgets = (Hashtable) ((Vector) obj).elementAt(0);
					columnWidgets = (Hashtable) ((Vector) obj).elementAt(1);
					complexWidgets = (Hashtable) ((Vector) obj).elementAt(2);
					refresh();
					render(display);
				}

				notifier.notify(AbstractWidget.SWITCH, this);
				break;
			case AbstractWidget.NEWREPORT:
				if (obj != null) {
					// Reports are only appended; the shown code never removes them.
					reports.addElement(obj);
					refresh();
					render(display);
				}
				notifier.notify(AbstractWidget.SWITCH, this);
				break;
			default:
				notifier.notify(AbstractWidget.SWITCH, obj);
				break;
		}

	}

	/**
	 * Finds the selected row's map entry, then walks the chosen hashtable's keys to the recorded
	 * position. This relies on the keys enumerating in the same order as when the rows were built;
	 * the rows are rebuilt by render after each change made through notify or here.
	 */
	private void removeWidget() {
		int index = widgetsCG.getSelectedIndex();
		if (index < 0)
			return;
		dirty = true;
		byte[] map = (byte[]) widgetMapping.elementAt(index);
		Hashtable tab = null;

		if (map[0] == 1) {
			tab = tableWidgets;
		}
		if (map[0] == 2) {
			tab = columnWidgets;
		}
		if (map[0] == 3) {
			tab = complexWidgets;
		}
		int keyIndex = map[1];
		Enumeration keys = tab.keys();
		Object key;
		int i = 0;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			if (i == keyIndex) {
				if (map.length == 3) {
					Vector widgets = (Vector) tab.get(key);
					// Removes by stored position and drops the key once its vector is empty, so
					// the table never keeps an empty widget list.
					widgets.removeElementAt(map[2]);
					if (widgets.size() < 1)
						tab.remove(key);
				} else if (map.length == 2) {
					tab.remove(key);
				}
			}
			i++;
		}
		// Re-rendering rebuilds both the rows and widgetMapping, keeping them aligned for the next
		// removal.
		render(display);

	}

	public void setRadletname(String radletname) {
		this.radletname = radletname;
	}

	/**
	 * True for designs started with New; RadletManager sets it to false for reopened applications,
	 * which skips workspace cleanup on Cancel.
	 */
	public boolean newRadlet=true;

}
