/*
 * Builds a new table definition on a form and writes it to a file in the data directory. Columns
 * come from an AddColumn child widget and master data from an AddMasterDataWidget child. Both
 * reply through notify with NEWCOLUMN or NEWMASTERDATA, and each result goes into the shared
 * metaData and the columns choice group in the same order. Create runs validate, which checks the
 * name and key and fills in template defaults, then createTable, which creates the file, hands
 * metaData to Table.create and writes the magic number after the metadata. render replaces
 * metaData, so it must run before any columns are added.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.FileStore;
import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * This widget is used to create tables under the LyteMobile data directory.
 * It creates the table files and writes the magic number on its own.
 */
public class TableDesigner extends AbstractWidget implements CommandListener, Notifier {
	private Command addColCmd = new Command("AddColumn", Command.OK, 1);
	private Command createCmd = new Command("Create", Command.OK, 2);
	private Command templateCmd = new Command("AddTableProperties", Command.OK, 4);

	private TextField tableNameField = new TextField("TableName", "", 16, TextField.INITIAL_CAPS_WORD);

	/**
	 * Entries mirror the columns added to metaData in the same order, so the selected index
	 * doubles as the key column index.
	 */
	private ChoiceGroup columns = new ChoiceGroup("Choose a Unique Key", ChoiceGroup.EXCLUSIVE);

	private ChoiceGroup templateTable = new ChoiceGroup("", ChoiceGroup.MULTIPLE);

	MetaData metaData = null;

	Display display;

	boolean dirty = false;

	public TableDesigner(String title, Notifier notifier) {
		super(title, notifier);
	}

	public void render(Display display) {
		this.display = display;
		deleteAll();
		tableNameField.setString("");
		templateTable.deleteAll();
		templateTable.append("Make this a Template", null);

		columns.deleteAll();
		metaData = new MetaData();
		append(imgHeaderItem);
		append(tableNameField);
		append(templateTable);
		append(columns);
		addCommand(this.cancelCommand);
		addCommand(this.addColCmd);
		addCommand(this.createCmd);
		addCommand(this.templateCmd);
		setCommandListener(this);
	}

	private void validate() throws MobileException {
		if (tableNameField.getString().trim().equals(""))
			throw new MobileException("TableName Cannot be blank.");
		// Existing table files are listed with upper-case names, so a name clash is found
		// regardless of case.
		Vector tables = getTableList((LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir), LMGlobals.lyteTableExtension);
		// the listed file names keep their extension
		if (tables.contains(tableNameField.getString().trim().toUpperCase() + ".DAT"))
			throw new MobileException("Table Already Exists.");
		// This check must come before the key lookups below: an EXCLUSIVE choice group with at
		// least one entry always has one selected, so getSelectedIndex then returns a valid index.
		if (columns.size() == 0)
			throw new MobileException("Table Should have atleast one column");
		if (metaData.getColType(columns.getString(columns.getSelectedIndex())) == MetaData.SMALLIMAGE)
			throw new MobileException("Picture Cannot be a primary key.");
		// Index 0 is the only entry, "Make this a Template". Default master data with one "Name"
		// column of type STRING is built only when none was set through AddTableProperties.
		if (templateTable.isSelected(0)) {
			metaData.setIsTemplateTable(true);
			if (!metaData.isHasMasterData()) {
				metaData.setTableVersion(MetaData.TEMPLATE);
				MasterData masterData = new MasterData();

				MetaData masterMetaData = new MetaData();
				masterMetaData.add("Name", MetaData.STRING);
				masterData.setMetaData(masterMetaData);
				metaData.setMasterData(masterData);
				metaData.setIsTemplateTable(true);
			}
		}

		// The key is set by position, which relies on columns and metaData holding their columns
		// in the same order.
		metaData.setKey(columns.getSelectedIndex());
	}

	private Vector getTableList(String dir, String ext) {
		Vector files = new Vector();
		try {
			FileConnection fc = (FileConnection) Connector.open(dir, Connector.READ);
			// A missing directory or an IOException yields an empty list, so validate then treats
			// every name as new.
			if (!fc.exists())
				return files;
			Enumeration fileList = fc.list();
			while (fileList.hasMoreElements()) {
				String fileName = (String) fileList.nextElement();
				if (fileName.endsWith(ext)) {
					files.addElement(fileName.toUpperCase());
				}
			}
			fc.close();

		} catch (IOException ex) {
		}

		return files;
	}

	public void commandAction(Command c, Displayable d) {

		if (c.getLabel().equals("AddColumn")) {
			AbstractWidget colWidget = new AddColumn("AddColumn", this);
			colWidget.render(display);
			notifier.notify(AbstractWidget.SWITCH, colWidget);
		}

		if (c.getLabel().equals("Create")) {
			try {
				validate();
				createTable();
				((MessageWidget) msgWidget).setMessage("Table Created Successfully. Now " + tableNameField.getString()
						+ "can be used for a widget.");
				((MessageWidget) msgWidget).setPreviousWidget(this.getPreviousWidget());
				notifier.notify(AbstractWidget.SWITCH, msgWidget);

			} catch (MobileException ex) {
				((MessageWidget) msgWidget).setMessage(ex.getMessage());
				((MessageWidget) msgWidget).setPreviousWidget(this);
				notifier.notify(AbstractWidget.SWITCH, msgWidget);
			}
		}

		if (c.getLabel().equals("AddTableProperties")) {
			AbstractWidget masterWidget = new AddMasterDataWidget("TableProperties", this);
			masterWidget.render(display);
			notifier.notify(AbstractWidget.SWITCH, masterWidget);
		}

		if (c.getLabel().equals("Cancel")) {
			notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
		}

	}

	private void createTable() throws MobileException {
		// The file name is the lower-cased table name plus the table extension, so "Stock" becomes
		// "stock" followed by the extension.
		String tableName = tableNameField.getString().trim().toLowerCase();

		try {
			FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir
					+ tableName + LMGlobals.lyteTableExtension, Connector.READ_WRITE);
			// The empty file is created and closed before FileStore and Table.create are given the
			// same name.
			fc.create();
			fc.close();
			// Now create the LyteStore FS
			FileStore fs = new FileStore(tableName + LMGlobals.lyteTableExtension);
			Table table = new Table(tableName);
			table.fs = fs;
			table.create(metaData);
			// Now write the Magic Number
			fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + tableName
					+ LMGlobals.lyteTableExtension, Connector.READ_WRITE);

			// The magic number goes right after the metadata: the table's data offset plus, when
			// master data exists, the master data's own offset. With offsets 120 and 40, the int
			// is written at byte 160.
			int offset = metaData.getDataOffset();
			if (metaData.isHasMasterData())
				offset += metaData.getMasterData().getDataOffset();

			// openOutputStream with an offset starts writing at that byte, so the bytes
			// Table.create wrote before it stay in place.
			OutputStream os = fc.openOutputStream(offset); // skip the metadata
			DataOutputStream dos = new DataOutputStream(os);
			dos.writeInt(metaData.MAGICNUMBER);
			dos.flush();
			dos.close();
			os.close();
			fc.close();

		} catch (MobileException ex) {
			// Both kinds of failure are rewrapped with a "Cannot create Table!" prefix, so
			// commandAction shows them on one message form.
			throw new MobileException("Cannot create Table!" + ex.getMessage());
		} catch (IOException ex) {
			throw new MobileException("Cannot create Table!" + ex.getMessage());
		}
	}

	private void addColumn(Object obj) throws MobileException {
		if (obj == null)
			return;

		for (int i = 0; i < columns.size(); i++)
			if (columns.getString(i).equalsIgnoreCase(((Element) obj).getName())) {
				throw new MobileException("Column with that name exists.");

			}

		// LinkElement is tested first, so links go through addLink with their target table and
		// field.
		if (obj instanceof LinkElement) {
			LinkElement element = (LinkElement) obj;
			metaData.addLink(element.getName(), element.getLinkTable(), element.getLinkField());
			columns.append(element.getName(), null);
		} else if (obj instanceof Element) {
			Element element = (Element) obj;
			metaData.add(element.getName(), element.getType());
			columns.append(element.getName(), null);
		}

		dirty = true;

	}

	private void addMasterData(Object obj) {
		if (obj == null)
			return;
		if (obj instanceof MasterData) {
			metaData.setMasterData((MasterData) obj);
			// An object that is not a MasterData changes nothing in metaData but still sets dirty.
			metaData.setTableVersion(MetaData.PROPERTIES);
		}
		dirty = true;

	}

	public void notify(byte evt, Object obj) {
		switch (evt) {
		case AbstractWidget.SWITCH:
			notifier.notify(AbstractWidget.SWITCH, obj);
			break;
		case AbstractWidget.NEWCOLUMN:
			try {
				addColumn(obj);
				// After a column is added, control returns to this form; a duplicate name shows
				// the message widget with this form as the way back.
				notifier.notify(AbstractWidget.SWITCH, this);
			} catch (MobileException ex) {
				((MessageWidget) msgWidget).setMessage(ex.getMessage());
				((MessageWidget) msgWidget).setPreviousWidget(this);
				notifier.notify(AbstractWidget.SWITCH, msgWidget);
			}
			break;

		case AbstractWidget.NEWMASTERDATA:

			addMasterData(obj);
			notifier.notify(AbstractWidget.SWITCH, this);
			break;

		default:
			break;
		}

	}

}
