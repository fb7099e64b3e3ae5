/*
 * Shows one table record, found by its key value, as labelled fields on a canvas and splits the
 * columns into pages when they do not fit the screen. paint draws columns from the current page's
 * first row until the next line would pass the clip height, then records where drawing stopped;
 * keyPressed uses that to open or revisit pages and repaints. Link columns can be expanded to
 * print the linked record under them. The edit and delete widgets are built on the first paint and
 * reused; the SMS widget is built once but gets fresh text on each send.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.widgets.AddToEventList;
import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class KRecordViewer extends AbstractWidget implements CommandListener {

	Table table;
	MetaData md;
	/**
	 * Width passed to printString for every column label; the value then gets the rest of the line
	 * after padX.
	 */
	int labelLength = 50;
	PageView currentPage = null;
	/**
	 * PageView objects in the order they were opened; pagePtr is the 1-based position of
	 * currentPage here, which is why newPage sets it to the new size.
	 */
	private Vector pages = new Vector();
	int pagePtr=0;
	/**
	 * Column number where the last paint stopped, or -1 once the final column fit, which makes
	 * DOWN do nothing.
	 */
	int lastRowRendered=0;
	/**
	 * Counts image columns drawn on this paint; each number appears in the label and keys
	 * imageFilesHash, so number key n opens the n-th image.
	 */
	int imageItems = 0;
	Hashtable imageFilesHash = new Hashtable();
	String keyValue;
	Command editCmd = new Command("Edit", Command.ITEM, 1);
	Command detailCmd = new Command("Expand",Command.ITEM,2);
	Command smsCmd  = new Command ("Send SMS",Command.ITEM,3);
	Command deleteCmd = new Command ("Delete",Command.ITEM,4);
	Command evtCmd = new Command ("Add As Event",Command.ITEM,5);
	Displayable smsWidget = null;
	Displayable deleteWidget = null;
	Displayable editWidget = null;
	/**
	 * printDetail is set by the Expand command; hasDetail is set when a LINK column is painted and
	 * decides whether Expand is offered.
	 */
	private boolean printDetail = false;
	private boolean hasDetail = false;
	
	public KRecordViewer(String title, Display display,AbstractWidget prevWidget,String tableName,String keyValue) {
		super(title, display);
		paintBackground = true;
		previousWidget = prevWidget;
		table = Table.getHandle(tableName);
		this.keyValue = keyValue;
		md = table.metaData;
	}

	/**
	 * Prints each column of the record that the link value points to, reading the key with
	 * getAsString on the link column; maxFldlen of -1 is replaced by the remaining line width.
	 */
	private void processDetail(Element element,Record record,Graphics g,int maxFldlen)
	{
		String linkTable = ((LinkElement)element).getLinkTable();
		Table lnTable = Table.getHandle(linkTable);
		
		// A linked table with a single column has nothing beyond the key to show.
		if (lnTable.metaData.getNumCols() > 1) {
			// Any failure, such as no linked record for the key, ends output quietly and keeps the
			// lines already drawn.
			try {
				Record lnRec = lnTable.getRecord(record.getAsString(element.getName()));
				for (int j = 0; j < lnTable.metaData.getNumCols(); j++) {
					Element lnElement = lnTable.metaData.getElement(j);
					
					// The line break comes before the image check, so a skipped image column still
					// advances one line.
					newLine(g);
					
					// image columns of the linked table are not shown
					if (lnElement.getType() == MetaData.SMALLIMAGE) continue;
					
					printString(lnElement.getName(),g,maxFldlen);
					
					if (maxFldlen == -1) maxFldlen = maxX - (x+ marginX);
					
					if (lnElement.getType() == MetaData.LARGETEXT) printParagraph(lnRec.get(lnElement.getName()).toString(),g,maxFldlen);
					else if (lnElement.getType() == MetaData.DATE) printString(lnRec.get(lnElement.getName()).toString(),g,maxFldlen);
					else printString(lnRec.getAsString(lnElement.getName()),g,maxFldlen);
												
				}
				
			} catch (Exception ex) {				
			}
		}
	}
	
	/**
	 * Nothing is drawn until readyToRender is set; x, y and maxX are reset so each paint lays out
	 * from the top.
	 */
	protected void paint(Graphics g) {
		
		if (!readyToRender) return;
		imageItems = 0;
		g.setColor(0x00FFFFFF);
		g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());
		x = marginX;
		y = marginY;
		maxX = g.getClipWidth();
		g.setColor(0x00000000);
		super.paint(g);
		y += marginY;
		
		int maxFieldLength =-1;
		boolean alternate=false;
		int j=1;
		
		// The first paint opens page one; later paints start at the first row of whatever page
		// keyPressed selected.
		if(currentPage==null)
			newPage(j);
		else
			j = currentPage.getFirstRow();
			
		Record record = null;
		try
		{
			record=table.getRecord(keyValue);
		}
		catch(MobileException ex)
		{
			// If the record cannot be read, control returns to the previous widget instead of
			// drawing.
			notifier.notify((byte) 1, previousWidget);
			return;
		}
		
		// Clearing hasDetail here lets the loop recompute it; once expanded, it stays as it was.
		if(!printDetail)
			hasDetail=false;
		
		for(int i=1;i<=md.getNumCols();i++)
		{
			// Columns before the page's first row are skipped, although the loop still counts from
			// 1.
			if (i < j ) continue;
			
			if (alternate)
				g.setColor(Theme.ALT1);
			else
				g.setColor(Theme.ALT2);	
				
			g.fillRect(x,y,(maxX - (x + marginX)),g.getFont().getHeight());
			g.setColor(Theme.foreground);
						
			Element element = md.getElement(i-1);	
			// Image labels get a running number, for example a second image column shows
			// "Photo(2)" and key 2 opens it.
			if (element.getType() == MetaData.SMALLIMAGE) {
				printString(element.getName() + "(" + String.valueOf(++imageItems)+")",g,labelLength);
			} else printString(element.getName(),g,labelLength);
			x += padX;
			if (maxFieldLength == -1) maxFieldLength = maxX - (x+ marginX);
			
			if (element.getType() == MetaData.AUTOINC) {
				g.setColor(Theme.lightColor);
				printString(record.get(element.getName()).toString(),g,maxFieldLength);
			} else if (element.getType() == MetaData.LINK) {
				g.setColor(Theme.lightColor);
				printString(record.getAsString(element.getName()),g,maxFieldLength);
				if (printDetail) processDetail(element,record,g,maxFieldLength);				
				hasDetail = true;				
			} else if (element.getType() == MetaData.LARGETEXT) {
				printParagraph(record.get(element.getName()).toString(),g,maxFieldLength);
			} else if (element.getType() == MetaData.SMALLIMAGE) {
				String imageFile = record.get(element.getName()).toString();
				// The file name is stored under the same number shown in the label for
				// showPicture.
				imageFilesHash.put(new Integer(imageItems),imageFile);
				printThumbNail(imageFile,g);				
			} else if (element.getType() == MetaData.DATE) {				
				printString(record.get(element.getName()).toString(),g,maxFieldLength);				
			} else printString(record.getAsString(element.getName()),g,maxFieldLength);
			
			newLine(g);
			alternate = alternate ? false : true;						
			
			// For 10 columns where row 4 fills the screen, rows 1 to 3 raise j to 4, row 4 is
			// drawn and the loop breaks with j still 4.
			if ((y + g.getFont().getHeight()) > g.getClipHeight()) break;
			else j++;			
			
		} // for

		// If every column fit, j ends past the last column (11 for 10 columns) and paging stops;
		// otherwise lastRowRendered keeps j, and DOWN opens a page starting at j+1.
		if(j>=md.getNumCols())
		{
			currentPage.setLastRow(j);
			lastRowRendered=-1;
		}
		else
		{
			currentPage.setLastRow(j>1?j-1:1);
			lastRowRendered = j;
		}
		

		// Built once and kept, so FIRE and the Edit and Delete commands reuse the same widgets.
		if(deleteWidget==null)
		{
			deleteWidget = WidgetFactory.createWidget(WidgetFactory.DeleteWidget,"Delete Record",notifier);
			((com.beltevex.lytemobile.widgets.AbstractWidget)deleteWidget).setParameters(paramMap);
			((com.beltevex.lytemobile.widgets.AbstractWidget)deleteWidget).render(display);
			((com.beltevex.lytemobile.widgets.AbstractWidget)deleteWidget).setPreviousWidget(this);
		}
		
		if(editWidget==null)
		{
			editWidget = WidgetFactory.createWidget(WidgetFactory.EditWidget,"Edit Record",notifier);
			((com.beltevex.lytemobile.widgets.AbstractWidget)editWidget).setParameters(paramMap);
			((com.beltevex.lytemobile.widgets.AbstractWidget)editWidget).render(display);
			((com.beltevex.lytemobile.widgets.AbstractWidget)editWidget).setPreviousWidget(this);
		}
		
		addCommand(editCmd);
		addCommand(deleteCmd);
		addCommand(smsCmd);
		addCommand(evtCmd);
		addCommand(backCmd);
				
		// Expand is offered only when a link column exists and detail is not yet shown.
		if (hasDetail && !printDetail) addCommand(detailCmd);
		
		setCommandListener(this);
	}
	
	/**
	 * LEFT goes back, DOWN and UP page, FIRE opens the edit widget; number keys are checked after
	 * and apart from these game actions.
	 */
	public void keyPressed(int keyCode) {

		int gameAction = getGameAction(keyCode);
		if(gameAction == LEFT)
		{
			if(previousWidget != null) notifier.notify((byte) 1, previousWidget);
		}	
		
		
		else if(gameAction == DOWN) {	// Paging system			
			
			if(lastRowRendered == -1) return;
			else
			{
				// At the newest page a new one is opened after the last rendered row; otherwise
				// pagePtr advances and the page at its 0-based index is reused.
				if(pagePtr == pages.size())
					newPage(lastRowRendered+1);
				else
					currentPage = (PageView)pages.elementAt(++pagePtr-1);
				repaint();
			}							
		}	
		
		else if (gameAction  == UP) {
						
			// With three pages and pagePtr 3, UP sets pagePtr to 2 and shows the page at index 1;
			// at pagePtr 1 nothing changes.
			if (pagePtr > 1) currentPage = (PageView)pages.elementAt((--pagePtr > 1)?pagePtr - 1 : 0);
			repaint();
		}
		
		else if(gameAction == FIRE)
		{
			display.setCurrent(editWidget);
		}
				
		// number keys 1..n open the corresponding image
		if (keyCode > KEY_NUM0 && keyCode <= KEY_NUM0 + imageItems) showPicture(keyCode  - KEY_NUM0);		
	}
	
	private void newPage(int firstRow) {
		currentPage = new PageView(firstRow);
		pages.addElement(currentPage);
		pagePtr = pages.size();
	}
		
	
	/**
	 * Looks up the file by the number shown in the label and opens it in a picture viewer that
	 * returns here.
	 */
	private void showPicture(int imageNo) {
		
		String imgFile = (String)imageFilesHash.get(new Integer(imageNo));
		AbstractWidget picView = new KPictureViewer("Image",display, this,imgFile);
		picView.render();
			
		display.setCurrent(picView);
	}	
	
	/**
	 * Builds "name : value" pairs joined by " , ", such as "Item : x , Qty : 3"; dates are
	 * formatted through getDateString, and a failed read yields an empty string.
	 */
	private String getRecordAsString()
	{		
			StringBuffer smsPayLoad = new StringBuffer();
			try {
				Record record = table.getRecord(keyValue);				
				for (int i = 0; i < md.getNumCols(); i++) {
					
					Element e = md.getElement(i);
					smsPayLoad.append(e.getName());
					smsPayLoad.append(" : ");
					if (e.getType() == MetaData.DATE)
						smsPayLoad.append(record.getDateString(((Date)record.get(e.getName())).getTime()));
					else
						smsPayLoad.append(record.getAsString(e.getName()));
					if(i<md.getNumCols() - 1 ) smsPayLoad.append(" , ");
				}
		
			} catch (MobileException e) {
				
			}
			
		return smsPayLoad.toString();
	}
	
	/**
	 * Each label is tested separately and case-insensitively, except Back, which must match
	 * exactly.
	 */
	public void commandAction(Command command, Displayable displayable) {

		String label = command.getLabel();
		
		if (label.equalsIgnoreCase("Send SMS")) {

			// Created once; the record text is rebuilt on every send so it reflects current data.
			if(smsWidget==null)
				smsWidget = WidgetFactory.createWidget(WidgetFactory.SMSWidget,"Send As SMS",notifier);
			Hashtable smsParamMap = new Hashtable();
			smsParamMap.put("SMSCONTENT", getRecordAsString());
			((com.beltevex.lytemobile.widgets.AbstractWidget)smsWidget).setParameters(smsParamMap);
			((com.beltevex.lytemobile.widgets.AbstractWidget)smsWidget).render(display);
			((com.beltevex.lytemobile.widgets.AbstractWidget)smsWidget).setPreviousWidget(this);			
			display.setCurrent(smsWidget);
		}

		if (label.equalsIgnoreCase("Delete")) {			
			display.setCurrent(deleteWidget);
		}

		if (label.equalsIgnoreCase("Expand") && hasDetail) {			
			printDetail = true;
			render();
			repaint();
		}
		
		
		if (label.equalsIgnoreCase("Edit")) {			
			display.setCurrent(editWidget);
		}
		
		if (label.equalsIgnoreCase("Add As Event")) {
			// A new event widget is built for every request and shown through the notifier.
			com.beltevex.lytemobile.widgets.AbstractWidget evtWidget = new AddToEventList("Add to Phone Event",notifier);
			Hashtable param = new Hashtable();
			param.put("TABLENAME", table.tableName);
			param.put("KEYVALUE", keyValue);
			evtWidget.setParameters(param);
			evtWidget.setPreviousWidget(this);
			evtWidget.render(display);
			notifier.notify((byte) 1,evtWidget);
		}
		
		if (command.getLabel().equals("Back")) {
			if (this.getPreviousWidget() != null) notifier.notify((byte) 1,this.getPreviousWidget());
		}	
		
	} // commandAction
		
} // EOF KRecordViewer
