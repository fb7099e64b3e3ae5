/*
 * Builds a data-entry form for one table and saves what the user enters as a new record. render
 * reads the table's metadata and appends one input item per column after the header item, choosing
 * the item kind from the column type. The Ok command walks the same columns in the same order and
 * reads the items back by position, so the layout render builds must match what commandAction
 * expects. Image columns are filled by a capture widget that reports back through notify. Link
 * columns can open a nested AddWidget, and when that nested form saves, the matching choice list
 * here is refilled.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.kaos.KTable;
import com.beltevex.lytemobile.utils.CapturedImage;
import com.beltevex.lytemobile.utils.lyteImageUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class AddWidget extends AbstractWidget implements CommandListener,ItemCommandListener,Notifier{

	/**
	 * Read from the TABLENAME parameter on each render and used again when saving and when naming
	 * captured image files.
	 */
	String tableName = null;
	private Command okCmd = new Command("Ok",Command.OK,1);
	/**
	 * Maximum number of characters each text field accepts.
	 */
	private final int textBoxLen = 150;
	Display display;
	/**
	 * Maps an image column's label, with the trailing asterisk if it is the key, to the form index
	 * of its ImageItem; that column's Change link sits at the next index.
	 */
	Hashtable imgItemTable = new Hashtable();
	lyteImageUtils imageUtils = new lyteImageUtils();
	/**
	 * Set from the ADDTOLINK parameter; when true, each link column gets an Add command that opens
	 * a nested form for the linked table.
	 */
	boolean addToLinkTables = false;
	/**
	 * Set from the CALLEDFROMADD parameter; when true this form is nested, and a successful save
	 * reports back to the parent form instead of switching away.
	 */
	boolean calledFromAddTable = false;
	/**
	 * Keyed by the upper-cased link table name; each value is a Vector holding the form index of
	 * the link choice group and its LinkElement, which goes to the nested form and later comes
	 * back through ADDTOLINKTABLE.
	 */
	Hashtable addlinkTablesHash = new Hashtable();
	Element detailElement   = null;
	/**
	 * Caches the Add command per column index.
	 */
	Hashtable linkCmds = new Hashtable();

	public AddWidget(String title, Notifier notifier) {
		super(title, notifier);
	}

	public void render(Display display) {
		this.display = display;

		String colName = null;
		TextField item = null;
		ChoiceGroup cg = null;
		DateField df = null;
		Element element;

		// When no parameters are set, the table name from an earlier render is kept.
		if(paramMap != null)
			tableName = paramMap.get("TABLENAME").toString();

		if(paramMap != null)
		{
			if(paramMap.containsKey("ADDTOLINK") && paramMap.get("ADDTOLINK").toString().equalsIgnoreCase("true"))
			    addToLinkTables = true;
			
			if(paramMap.containsKey("CALLEDFROMADD") && paramMap.get("CALLEDFROMADD").toString().equalsIgnoreCase("true"))
			    calledFromAddTable = true;
		}
		
		Table table = Table.getHandle(tableName);

		// Clearing first lets render run again without duplicating items; the header is always
		// item 0, which is why saving starts reading at index 1.
		deleteAll();
		append(imgHeaderItem);

		for(int i = 0; i < table.metaData.getNumCols();i++)
		{

			item = null;
			cg = null;

			element = table.metaData.getElement(i);
			colName = element.getName();

			// The key column is marked with a trailing asterisk, so its label, and every map key
			// or file name built from that label, differs from the plain column name.
			if(i == table.metaData.getKey())
				colName = colName.concat("*");

			switch(element.getType())
			{
			case MetaData.BOOLEAN:
				cg = new ChoiceGroup(colName,ChoiceGroup.POPUP);
				cg.append("True", null);
				cg.append("False", null);
				append(cg);
				break;

			case MetaData.DATE:
				df = new DateField(colName,DateField.DATE);
				// New dates default to today.
				df.setDate(new java.util.Date());
				append(df);
				break;

			case MetaData.LINK:
				cg = new ChoiceGroup(colName,ChoiceGroup.POPUP);
				LinkElement lnElement = (LinkElement) element;
				String linkTable = lnElement.getLinkTable();
				String linkField = lnElement.getLinkField();

				Table lnTable = Table.getHandle(linkTable);
				
				// For a table that is not a template, every record's link field value becomes a
				// choice.
				if(lnTable.metaData.getTableVersion() != MetaData.TEMPLATE)
				{
    				RecordsIterator recIter = lnTable.getIterator();

    				while(recIter.hasNext())
    				{
    					Record rec = recIter.getNext();
    					cg.append(rec.get(linkField).toString(), null);
    				}
				}
				else
				{
				    // Detail tables: collect the link values from the master data of each matching data file.
				    try
                    {
                        FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir,Connector.READ);
                        if(fc.exists())
                        {                    
                            Enumeration fileList = fc.list();
                            while (fileList.hasMoreElements())
                            {
                                String fileName = (String) fileList.nextElement();
                                if(fileName.endsWith(LMGlobals.lyteTableExtension))
                                {
                                    fileName = fileName.substring(0,fileName.indexOf(LMGlobals.lyteTableExtension));
                                    // Only data files whose name without the extension starts with
                                    // the link table name, ignoring case, and is longer than it
                                    // are read; for link table "Orders", "ORDERS2" matches but
                                    // "Orders" itself does not.
                                    if(fileName.toUpperCase().startsWith(linkTable.toUpperCase()) && fileName.length() > linkTable.length())
                                    {                   
                                        Table detailTable = Table.getHandle(fileName);
                                        
                                        MasterData detMaster = detailTable.metaData.getMasterData();
                                        Record rec = detMaster.getRecord();
                                        // Each matching detail table contributes the link field of
                                        // its master data record, trimmed, and only when it is not
                                        // empty.
                                        String val = rec.getAsString(linkField);
                                        val = val.trim();
                                        if( val != null && !val.equals(""))                            
                                            cg.append(val, null);
                                    }                               
                                }
                            }
                        }
                        else
                        {
                            // A missing data directory is raised as an IOException and caught
                            // below, so the choice group then holds only the placeholder added
                            // next.
                            fc.close();
                            throw new IOException("Does not exist.");
                        }
                        fc.close();
                    }
                    catch (IOException ex)
                    {
                  
                    }
				}
				
				// The placeholder keeps the popup from being empty; saving then stores "<Empty>"
				// as the link value.
				if(cg.size() < 1)
				{
				    cg.append("<Empty>", null);
				    cg.setSelectedIndex(0, true);
				}

				append(cg);
				if(addToLinkTables)
				{
                    // size() - 1 is the index of the choice group just appended; only the first
                    // link column pointing at a given table is stored, so a save from the nested
                    // form refreshes that column's choice group.
                    if(!addlinkTablesHash.containsKey(linkTable.toUpperCase()))
                    {
                        Vector details = new Vector();
                        details.addElement(new Integer(this.size() - 1));
                        details.addElement(element);
                        addlinkTablesHash.put(linkTable.toUpperCase(), details);
                    }    
                    
                    // One command per link column, kept so that rendering again adds no other.
                    if(!linkCmds.containsKey(new Integer(i)))
                        linkCmds.put(new Integer(i), new Command("Add "+linkTable,Command.OK,2));
                    addCommand((Command) linkCmds.get(new Integer(i)));

				}
				break;
				
			case MetaData.SMALLIMAGE:
				// The thumbnail and its Change link take two form items, which is why size() - 2
				// below is the ImageItem's index; its alt text starts as "No Image" and later
				// holds the captured file name.
				Image img = imageUtils.dummyThumbnail();
				ImageItem thumbNail = new ImageItem(colName,img,Item.LAYOUT_LEFT,"No Image");
				append(thumbNail);
				
				StringItem imageHyperLink = new StringItem(colName, "Change Image", Item.HYPERLINK);
				imageHyperLink.setItemCommandListener(this);		
				imageHyperLink.setDefaultCommand(new Command("Change", Command.OK, 1));
				append(imageHyperLink);			
				
				imgItemTable.put(colName,new Integer(this.size() - 2));
				break;

			default:
				String value2 = "";
				// Integer columns get a numeric field and float columns a decimal field; every
				// other type accepts any text.
				int type = TextField.ANY;
				
				if(element.getType() == MetaData.INTEGER)
					type = TextField.NUMERIC;
				if(element.getType() == MetaData.FLOAT)
					type = TextField.DECIMAL;

				item = new TextField(colName,value2,textBoxLen,type);
				append(item);
			}
		}

		addCommand(okCmd);
		addCommand(backCmd);

		// Ok, Back and every Add command are routed to commandAction below.
		this.setCommandListener(this);
	}

	/**
	 * Dispatches on the command label: Back, any label starting with "Add", and Ok.
	 */
	public void commandAction(Command command, Displayable displayable) {

	    if(command.getLabel().equals("Back") && this.getPreviousWidget() != null)
     	 {
		 	notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
     	 }
	    
	    if(command.getLabel().startsWith("Add"))
	    {
	        String label = command.getLabel();
	        // The link table name is the label text after "Add", trimmed; "Add Customers" gives
	        // "Customers", which is upper-cased to find the stored link details.
	        String linktableName = label.substring(label.indexOf("Add") + "Add".length()).trim();
        	
        	// The nested form gets this widget as its notifier and previous widget, so its save
        	// comes back to notify as ADDTOLINKTABLE.
        	AbstractWidget addWidget = new AddWidget("Add to "+linktableName,this);
        	Hashtable newparamMap = new Hashtable();
        	newparamMap.put("TABLENAME", linktableName);
        	newparamMap.put("CALLEDFROMADD", "true");
        	newparamMap.put("LINKELEMENTDETAILS", addlinkTablesHash.get(linktableName.toUpperCase()));
        	
        	addWidget.setParameters(newparamMap);
        	addWidget.setPreviousWidget(this);
        	addWidget.render(display);
        	
        	notifier.notify(AbstractWidget.SWITCH, addWidget);
	    }
	    
		if(command.getLabel().equals("Ok"))
		{
			try
			{

				Table table = Table.getHandle(tableName);

				Record record = new Record(table.metaData);

				Item item = null;
				// j walks form items while i walks columns: j starts at 1 to skip the header and
				// moves one extra step for each image column.
				int j = 1;
				for(int i = 0; i < table.metaData.getNumCols();i++)
				{
					item = this.get(j++);

					// Items are told apart by the end of their class name.
					if(item.getClass().getName().endsWith("TextField"))
					{
						String value = "";
						value = ((TextField)item).getString();

						// A blank key column stops the save with an error; any other blank text
						// field gets a type default from getDefaultString.
						if(value.trim().equalsIgnoreCase(""))
						{
							if(i == table.metaData.getKey())
								throw new MobileException("Key column Cannot be blank.");
							else
							{
								Element element = table.metaData.getElement(i);

								value = getDefaultString(element.getType());
							}
						}
						// Record fields are numbered from 1, so column i is stored at i+1 after
						// table.getObject converts the text to the column's type.
						record.set(i+1, table.getObject(i,value));	// put values in the record.
					}

					if(item.getClass().getName().endsWith("ChoiceGroup"))
					{
						String value = "";

						if(((ChoiceGroup)item).getSelectedIndex() != -1)
							value = ((ChoiceGroup)item).getString(((ChoiceGroup)item).getSelectedIndex());

						// An empty selected string ends the command without saving and without any
						// message.
						if(value.trim().equalsIgnoreCase(""))
						{
							return;
						}
						record.set(i+1, table.getObject(i,value)); // put values in the record.
					}

					if(item.getClass().getName().endsWith("DateField"))
					{
						Date value = ((DateField)item).getDate();
						record.set(i+1, value);	// put values in the record.
					}

					if(item.getClass().getName().endsWith("ImageItem"))
					{
					    ImageItem imageItem = (ImageItem)item;
					    // Skips the Change link item that follows each thumbnail.
					    j++;

					    String filePath = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + LMGlobals.lyteMobilephotosDir;

						// The alt text holds the file name set by notify, resolved inside the
						// photos directory.
						String oldFile= filePath + imageItem.getAltText();
						String newFile = "";
						
						if(!oldFile.trim().equalsIgnoreCase(""))
						{						   
						    // The new name is tableName, "__", the column index, "_", then the key
						    // value. For example, table "Items", column 3, key "A1" gives
						    // "Items__3_A1". A key column after this one is not in the record yet,
						    // so it is set from its form item (image columns take two items).
						    int keyItem = 1 + table.metaData.getKey();
						    for(int k = 0; k < table.metaData.getKey(); k++)
						        if(table.metaData.getElement(k).getType() == MetaData.SMALLIMAGE) keyItem++;
						    if(table.metaData.getKey() > i)
						        record.set(table.metaData.getKey() + 1, table.getObject(table.metaData.getKey(), ((TextField)get(keyItem)).getString()));
							try
							{
								// Rename file to tablename__columnindex_pkey
								FileConnection fc = (FileConnection) Connector.open(oldFile,Connector.READ_WRITE);
								if(fc.exists())
								{
									// No file here means no picture was taken: the record keeps no name.
									newFile = newFile.concat(tableName+"_"+"_"+new Integer(i).toString()+"_"+record.getAsString(table.metaData.getElement(table.metaData.getKey()).getName()));
									// FileConnection.rename takes a bare name, so the file stays
									// in the photos directory.
									fc.rename(newFile);
								}
								fc.close();
							}
							catch (IOException ex)
							{
								ex.printStackTrace();
							}
						}					    
						// The record stores the new file name, or an empty string when no file was
						// renamed.
						record.set(i+1, newFile);
					}
				}

                // Records are refused once the table already holds maxRecCount records, unless
                // isPro or notAdModel is set.
                if(!LMGlobals.isPro && !LMGlobals.notAdModel && LMGlobals.maxRecCount <= table.getRecCount())
				{
					throw new MobileException("This is a trial version. The no of records per table is limited to " + LMGlobals.maxRecCount +".Please purchase the pro version of lyteMobile to continue using.");
				}
				
				table.addRecord(record);

				table.save();	// records are changed and so they should be saved.
				
				KTable.reload = true; // When we add a record we have to reload the table to reflect the new added record.
				
				// A nested form hands the link details it was given back to its parent, which
				// refills that choice group and shows itself; this form does not switch away on
				// its own.
				if(calledFromAddTable)
				{
					if(paramMap != null && paramMap.containsKey("LINKELEMENTDETAILS"))
					{
					    Vector elementdetails = (Vector)paramMap.get("LINKELEMENTDETAILS");
					    
					    ((Notifier)this.getPreviousWidget()).notify(AbstractWidget.ADDTOLINKTABLE, elementdetails);
					}
					
					return;
				}
				
				if(this.getPreviousWidget() != null)
				{
				    // Resetting the alt text to "NoImage" means a later save normally finds no
				    // file under that name and stores an empty image name.
				    clearImages();
					notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
				}
			}
			catch (MobileException ex)
			{
				((MessageWidget)msgWidget).setMessage("Add Record Failed. "+ex.getMessage());
				((MessageWidget)msgWidget).setPreviousWidget(this.getPreviousWidget());
				// The message widget's back target is this form's previous widget, not this form.
				notifier.notify(AbstractWidget.SWITCH, msgWidget);
			}
		}
	}
	
	/**
	 * Resets every image column's thumbnail to the dummy image and its alt text to "NoImage",
	 * finding each ImageItem by the index saved in imgItemTable.
	 */
	private void clearImages()
	{
	    for(int i =0; i< imgItemTable.size(); i++)
	    {
	        Enumeration keys = imgItemTable.keys();
	        while(keys.hasMoreElements())
	        {
	            ImageItem imgItem = (ImageItem)this.get( (Integer) imgItemTable.get(keys.nextElement().toString()));
	            imgItem.setImage(imageUtils.dummyThumbnail());
	            imgItem.setAltText("NoImage");
	        }
	    }	    
	}

	/**
	 * Handles an image column's Change link: it opens the capture widget with FILENAME set to the
	 * table name, an underscore and the column label, and with this form as notifier so the result
	 * comes back to notify.
	 */
	public void commandAction(Command command, Item item) 
	{
		if(command.getLabel().equalsIgnoreCase("Change"))
		{
			Hashtable param = new Hashtable();
			param.put("FILENAME",tableName+"_"+item.getLabel());
			param.put("COLUMNNAME",item.getLabel());
			VideoCaptureWidget videoWidget = new VideoCaptureWidget("Picture", this);
			videoWidget.setParameters(param);
			videoWidget.setPreviousWidget(this);
			videoWidget.render(display);
			notifier.notify(AbstractWidget.SWITCH, videoWidget);			
		}
	}
			
	public void notify(byte evt, Object obj) 
	{
		switch ( evt )
		{

		// The form is shown again first, even when the capture returned nothing.
		case AbstractWidget.PICTURECAPTURED:
			notifier.notify(AbstractWidget.SWITCH, this);
			
			if(obj != null)
			{
			    CapturedImage newImage = (CapturedImage)obj;
				// colName is the label sent as COLUMNNAME, so it matches the imgItemTable key,
				// asterisk included.
				ImageItem imgItem = (ImageItem)this.get( (Integer) imgItemTable.get(newImage.colName));
							
				Image thumbNail;
				try
				{
					Image img = imageUtils.loadImage(newImage.imageFileName);									
					thumbNail = imageUtils.createThumbnail(img);					
					imgItem.setImage(thumbNail);
					// The alt text carries the file name to the Ok handler, which renames that
					// file.
					imgItem.setAltText(newImage.imageFileName);  
				}
				catch(Exception ex)
				{
					// When the image cannot be loaded, the item keeps its previous thumbnail and
					// alt text.
					thumbNail = new lyteImageUtils().dummyThumbnail();
				}
			}
			break;
			
		case AbstractWidget.ADDTOLINKTABLE:
			
			// Index 0 is the choice group's form index and index 1 its LinkElement, as stored in
			// addlinkTablesHash.
			Vector elementdetails = (Vector)obj;
			
			int itemno = ((Integer)elementdetails.elementAt(0)).intValue();
			ChoiceGroup cg = (ChoiceGroup)this.get(itemno);
			cg.deleteAll();
			
			LinkElement lnElement = (LinkElement)elementdetails.elementAt(1);
			String linkTable = lnElement.getLinkTable();
			String linkField = lnElement.getLinkField();
			
			Table lnTable = Table.getHandle(linkTable);
			
			// The list is rebuilt only from the link table's own records, without the
			// template-file scan used in render.
			RecordsIterator recIter = lnTable.getIterator();

			while(recIter.hasNext())
			{
				Record rec = recIter.getNext();
				cg.append(rec.get(linkField).toString(), null);
			}
			
			if(cg.size() < 1)
			{
			    cg.append("<Empty>", null);
			    cg.setSelectedIndex(0, true);
			}

			notifier.notify(AbstractWidget.SWITCH, this);
			
			break;

		// Other events are passed up to this form's own notifier.
		default:
			notifier.notify(evt, obj);
			break;
		}
	}

	/**
	 * Default for a blank non-key text field: Integer.MAX_VALUE for integers, Float.MAX_VALUE for
	 * floats, "<Empty>" for strings, and an empty string for any other type.
	 */
	private String getDefaultString(byte datatype)
	{
		String val = "";

		switch ( datatype )
		{
		case MetaData.INTEGER:
			val =new Integer(Integer.MAX_VALUE).toString();
			break;

		case MetaData.FLOAT:
			val = new Float(Float.MAX_VALUE).toString();
			break;

		case MetaData.STRING:
			val = "<Empty>";
		}
		return val;
	}



}
