/*
 * Confirms and deletes one table record, including the image files its small-image columns point
 * to. render only shows the prompt. On Ok, commandAction reads TABLENAME and KEY from paramMap,
 * removes the images, deletes the record and saves the table. It then sets the static reload flags
 * of KTable and KSumReportViewer so those views re-read their data, and switches two widgets back.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.kaos.KTable;
import com.beltevex.lytemobile.utils.lyteImageUtils;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;

/**
 * This Widget is used for Deleting the Table Entry.
 * 
 */
public class DeleteWidget extends AbstractWidget implements CommandListener{

	 private String tableName = null;	
	 private Command okCmd = new Command("Ok", Command.OK, 4);

	public DeleteWidget(String title, Notifier notifier) {
		super(title, notifier);
		
	}

	public void render(Display display) {

		this.deleteAll();
		
		StringItem item = new StringItem("Are you Sure?", "");
		item.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		this.append(imgHeaderItem);
		this.append(item);
		this.addCommand(okCmd);
		this.addCommand(backCmd);
		this.setCommandListener(this);

	}



	public void commandAction(Command command, Displayable displayable) {
		// backCmd comes from the superclass, and this label check is what matches it.
		if(command.getLabel().equals("Back")){
			if(this.getPreviousWidget() != null)
				notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
		}
		
		if(command.getLabel().equals("Ok")){
			String key = null;
			// Without paramMap, key stays null and tableName keeps any earlier value.
			if(paramMap != null){
				tableName = paramMap.get("TABLENAME").toString();
				key = paramMap.get("KEY").toString();
			}
			
			Table table = Table.getHandle(tableName);
			try {
				
				lyteImageUtils imageUtils = new lyteImageUtils();

                // The record is fetched before deletion because the image file names are stored in
                // its columns.
                Record rec = table.getRecord(key);
                
                // remove the image files referenced by image columns (type 11)
                for (int i = 0; i < table.metaData.getNumCols(); i++)
                {
                        Element element = table.metaData.getElement(i);
                        if (element.getType() == MetaData.SMALLIMAGE)
                        {
                        	String fileName = rec.getAsString(element.getName());
                        	imageUtils.deleteImage(fileName);
                        	
                        }
                }
				
                // deleteRecord changes the table in memory and save stores it; a MobileException
                // from either step goes to the message widget.
                table.deleteRecord(key);
				table.save();
				KTable.reload = true;
				com.beltevex.lytemobile.kaos.KSumReportViewer.reload = true;
				// Goes to the previous widget's own previous one, skipping the screen that opened
				// this prompt; that opener must be a kaos AbstractWidget for the cast to hold.
				if(this.getPreviousWidget() != null)
					notifier.notify(AbstractWidget.SWITCH, ((com.beltevex.lytemobile.kaos.AbstractWidget)this.getPreviousWidget()).getPreviousWidget());
			} catch (MobileException ex) {
				((MessageWidget) msgWidget).setMessage("Delete Record Failed. " + ex.getMessage());
				((MessageWidget) msgWidget).setPreviousWidget(this.getPreviousWidget());
				// On failure, the message widget leads back to the opener rather than to this
				// prompt.
				notifier.notify(AbstractWidget.SWITCH, msgWidget);
			}
		}
	}

}
