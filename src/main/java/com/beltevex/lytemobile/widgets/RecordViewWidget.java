/*
 * Shows one table record as a form of name/value items, following link columns into their linked
 * tables when expansion is on, and builds the same text as an SMS payload. render reads KEY,
 * TABLENAME and EXPAND from paramMap, plus optional SMS and HTTP keys that decide which commands
 * appear. The Send SMS and Sync commands create a widget through WidgetFactory and pass it
 * parameters. The SMS widget gets the collected payload; the send widget gets the record fetched
 * again by key. Each new widget is rendered and switched to through the notifier.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Notifier;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;

public class RecordViewWidget extends AbstractWidget implements
		CommandListener {
	Command smsCmd=new Command("Send SMS",Command.ITEM,8);
	Command syncCommand=new Command("Sync",Command.ITEM,8);
	Command detailsCmd=new Command("View Details",Command.ITEM,8);	
	private Display display;
	private StringBuffer smsPayLoad;
	private boolean expandLinks = false;

	
	public RecordViewWidget(String title,Notifier notifier){
		super(title,notifier);
	}
	

	public void render(Display display) {
		this.display = display;
		// A fresh buffer per render keeps text from an earlier record out of the payload.
		smsPayLoad = new StringBuffer();
		String key = paramMap.get("KEY").toString();
		String tablename = paramMap.get("TABLENAME").toString();
		// EXPAND must be present and hold a Boolean; a missing value fails when it is unboxed.
		expandLinks = (Boolean) paramMap.get("EXPAND");
		// Top-level lookup is by primary key, so the field name argument is not used on this path.
		renderRecord(tablename, "dummyValue", key, 1, true);
		addCommand(backCmd);
		if (paramMap.containsKey("SMS"))
				addCommand(smsCmd);
		if (paramMap.containsKey("HTTP"))	
			addCommand(syncCommand);


		setCommandListener(this);

	}
	
	public void commandAction(Command command,Displayable displayable){
		String label=command.getLabel();
		// Back does nothing when no previous widget has been set.
		if(label.equals("Back") && (getPreviousWidget()!=null)){
			notifier.notify(AbstractWidget.SWITCH,getPreviousWidget());
		}
		if(label.equals("Send SMS")){

			AbstractWidget smsWidget = null;
			smsWidget = (AbstractWidget) WidgetFactory
					.createWidget(WidgetFactory.SMSWidget, "Send As SMS",notifier);
			smsWidget.setPreviousWidget(this);
			Hashtable params = new Hashtable();
			// The buffer itself is passed, not a string copy.
			params.put("SMSCONTENT", smsPayLoad);
			smsWidget.setParameters(params);
			smsWidget.render(display);
			notifier.notify(AbstractWidget.SWITCH, smsWidget);
		}
		if(label.equals("Sync")){
		AbstractWidget syncWidget = null;
		syncWidget = (AbstractWidget) WidgetFactory
				.createWidget(WidgetFactory.HttpSendWidget, "Http Send", notifier);
		syncWidget.setPreviousWidget(this);
		Hashtable params = new Hashtable();
		String key = paramMap.get("KEY").toString();
		String tablename = paramMap.get("TABLENAME").toString();
		params.put("TABLENAME", tablename);
		Table table = Table.getHandle(tablename);
		// If the key lookup throws, RECORD is left out of the parameters and the send widget is
		// still shown.
		try {
			Record record = table.getRecord(key);
			params.put("RECORD", record);
		}
		catch (MobileException ex) {
		}
		syncWidget.setParameters(params);
		syncWidget.render(display);
		notifier.notify(AbstractWidget.SWITCH, syncWidget);	
		}
		
	}

	/**
	 * Appends the matching record(s) of a table to the form, following link
	 * columns into their linked tables when link expansion is enabled.
	 */
	public void renderRecord(String tableName, String fieldName, String fieldValue,
			int renderLevel, boolean pKey) {
	
		Table table = Table.getHandle(tableName);
		Record record = null;
		RecordsIterator recIter = null;
		int recCount;
		// Key mode yields at most one record; otherwise the whole table is scanned.
		if (pKey == true) {
			recCount = 1;
		} else {
			recIter = table.getIterator();
			recCount = recIter.getRecordCount();
		}
		boolean nextRec = true;
		while (nextRec == true) {
			record = null;
			if (pKey == false) {
				// The iterator keeps its position across passes of the outer loop, so each match
				// is rendered once and in order. Example: for rows with values a, B, a and
				// fieldValue "A", the comparison ignores case, so rows 1 and 3 render and B is
				// skipped.
				while (recIter.hasNext()) {
					record = recIter.getNext();
					recCount--;
					if (fieldValue.equalsIgnoreCase(record.get(fieldName)
							.toString())) {
						nextRec = true;
						break;
					} else
						record = null;
				}
				// An exhausted scan ends the method, including after earlier matches were
				// rendered.
				if (record == null) {
					nextRec = false;
					return;
				}
			} else {
				try {
					record = table.getRecord(fieldValue);
				} catch (MobileException ex) {
					return;
				}
				recCount--;
				// Key mode renders a single record and then stops.
				nextRec = false;
			}
			int fontStyle;
			int fontSize;
			int stringLayout;
			
			// Only the top level uses plain medium left-aligned text. Every nested level shares
			// italic small right-aligned text.
			if (renderLevel == 1) {
				fontStyle = Font.STYLE_PLAIN;
				fontSize = Font.SIZE_MEDIUM;
				stringLayout = StringItem.LAYOUT_LEFT;
			} else {
				fontStyle = Font.STYLE_ITALIC;
				fontSize = Font.SIZE_SMALL;
				stringLayout = StringItem.LAYOUT_RIGHT;
			}
			for (int i = 0; i < table.metaData.getNumCols(); i++) {
				String colName = "";
				// The tab prefix marks nested columns in both the form and the SMS payload.
				if (renderLevel > 1) {
					colName = "\t";
				}
				colName = colName.concat(table.metaData.getElement(i).getName());
				byte colType = table.metaData.getElement(i).getType();
				String colValue = "";
				// Date columns are formatted by the table; all other types use the record's string
				// form.
				if (colType == MetaData.DATE)
					colValue = table.getStringFromDate((Date) record
							.get(table.metaData.getElement(i).getName()));
				else {
					colValue = record.getAsString(table.metaData.getElement(i)
							.getName());
				}
				StringItem item = new StringItem(colName, colValue);
				item.setFont(Font.getFont(Font.FACE_PROPORTIONAL, fontStyle, fontSize));
				item.setLayout(stringLayout);
				append(item);
				smsPayLoad.append(colName);
				smsPayLoad.append(" : ");
				smsPayLoad.append(colValue);
				smsPayLoad.append('\n');
				// The column's shown value becomes the lookup value. If the link field is the
				// linked table's key, the call does a direct key fetch. Otherwise it scans for
				// every row whose link field matches. Each nested call goes one level deeper.
				if (colType == MetaData.LINK && expandLinks == true) {
					LinkElement lnElement = (LinkElement) table.metaData
							.getElement(i);
					String linkTableName = lnElement.getLinkTable();
					Table lnTable = Table.getHandle(linkTableName);
					if (lnTable.metaData.getKey() == lnTable.metaData
							.getColNum(lnElement.getLinkField())) {
						renderRecord(lnElement.getLinkTable(), lnElement
								.getLinkField(), colValue, renderLevel + 1, true);
					} else {
						renderRecord(lnElement.getLinkTable(), lnElement
								.getLinkField(), colValue, renderLevel + 1, false);
					}
				}
			}

		}

	}
}
