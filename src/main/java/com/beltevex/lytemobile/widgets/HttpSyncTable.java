/*
 * Sends the pending changes of a list of store tables to a URL as HTTP form posts, one table per
 * screen. render takes the table at the static index currTable, counts its new, updated and
 * deleted records through makeRecordList, and shows the counts beside a URL field. On Sync,
 * commandAction posts each record, flags sent records fresh or drops sent deletes, saves the table
 * and moves to the next table. After the last table it sends an END control and switches to the
 * message widget, which also reports any failure.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Notifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class HttpSyncTable extends AbstractWidget implements CommandListener{
	String tableName = null;
	private Command okCmd = new Command("Ok", Command.OK, 1);
	private Command syncCmd = new Command("Sync", Command.OK, 1);
	private Command backCmd = new Command("Back", Command.BACK, 2);
	/**
	 * Each counter matches the size of its Vector below; makeRecordList fills both.
	 */
	int numNewRecs = 0;
	int numUpdRecs = 0;
	int numDelRecs = 0;
	Vector addRecs = new Vector();
	Vector updRecs = new Vector();
	Vector delRecs =  new Vector();
	String[] colNames;
	String url;
	Table table ;
	/**
	 * Static, so progress through the table list is shared by every instance; it goes back to 0
	 * only after the last table is sent.
	 */
	static int currTable  = 0;
	Vector tableNames = null;
	Display display ;
	
	public HttpSyncTable(String title, Notifier notifier){
		super(title,notifier);		
	}
	
	/**
	 * Any reply other than "PASS" (any case) becomes a MobileException naming op, and IOExceptions
	 * are rethrown as MobileException, so a normal return is always true.
	 */
	private boolean sendString(String op,String postData) throws MobileException{
		String mime = "application/x-www-form-urlencoded";
		HttpConnection httpCon = null;
		InputStream inStrm = null;
		OutputStream outStrm = null;
		try{
			httpCon = (HttpConnection)Connector.open(url);
			httpCon.setRequestMethod(HttpConnection.POST);
			httpCon.setRequestProperty("Content-Type", mime);
			httpCon.setRequestProperty("Content-Length",
					Integer.toString(postData.length()));
			httpCon.setRequestProperty("User-Agent",
			"Profile/MIDP-2.0, Configuration/CLDC-1.0");
			httpCon.setRequestProperty("Content-Language","en-US");       
			outStrm = httpCon.openOutputStream();
			outStrm.write(postData.getBytes());
			outStrm.flush();
			// The output stream is closed before the input stream is opened, so the request is
			// finished before the response is read.
			outStrm.close();       
			inStrm = httpCon.openInputStream();
			String response = readResponse(inStrm);
			inStrm.close();
			httpCon.close();
			if(!response.equalsIgnoreCase("PASS")){
				throw new MobileException(op+" Operation Failed");
			}
		}
		catch(IOException ex){
			throw new  MobileException(ex.getMessage() );
		}
		return true;
	}

	/**
	 * Reads to end of stream in 256-byte chunks, then decodes with the platform default encoding.
	 */
	private String readResponse(InputStream in) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		int n;
		while((n = in.read(buf)) != -1){
			bos.write(buf, 0, n);
		}
		return new String(bos.toByteArray());
	}

	/**
	 * For table ORDERS with columns ID and NAME holding 7 and "Ann Lee", op INSERT gives
	 * "tablename=ORDERS&op=INSERT&ID=7&NAME=Ann+Lee"; only spaces are changed.
	 */
	public boolean sendRecord(String op, Record record) throws MobileException{
		String postData = new String("tablename="+ tableName+"&op="+op);
		postData = postData.concat("&");
		for(int i=0; i < colNames.length; i++){
			postData = postData.concat(colNames[i]);
			String colValue = record.getAsString(colNames[i]);
			colValue = colValue.replace(' ', '+');
			postData = postData.concat("=" + colValue);
			if( i < colNames.length-1 ){
				postData = postData.concat("&");
			}
		}
		return sendString(op,postData);
	}
	public boolean sendControl(String op) throws MobileException{
		String postData = new String("CTRL="+op);
		return sendString(op,postData);
	}
	/**
	 * Column order follows the metadata, and the list is rebuilt per table because table changes
	 * between screens.
	 */
	private void makeColNamesList(){
		MetaData metaData = table.metaData;
		colNames = new String[metaData.getNumCols()];
		for(int i = 0; i < metaData.getNumCols(); i++){
			Element element = metaData.getElement(i);
			colNames[i]		= element.getName();
		}
	}
	
	/**
	 * Needs makeRecordList to have run for the current table; inserts go first, then updates, then
	 * deletes, and a thrown exception stops the rest while records already sent keep their new
	 * flags.
	 */
	private void sendTableRecords() throws MobileException{
		makeColNamesList();
		for(int i=0; i<numNewRecs; i++){
		   Record rec = (Record)addRecs.elementAt(i);
		   if(sendRecord(new String("INSERT"),rec)){
		      rec.upDateFlags(table.metaData.FRESHFLAG);
		   }
		}
		for(int i=0; i<numUpdRecs; i++){
			   Record rec = (Record)updRecs.elementAt(i);
			   if(sendRecord(new String("UPDATE"),rec)){
			      rec.upDateFlags(table.metaData.FRESHFLAG);
			   }
		}
		for(int i=0; i<numDelRecs; i++){
			   Record rec = (Record)delRecs.elementAt(i);
			   if(sendRecord(new String("DELETE"),rec)){
			      table.getIterator().shiftDeleteRecord(rec);
			   }
		}

	}
	
	public void render(Display display){
		// Only the first display is kept, so commandAction can re-render after each table.
		if (this.display == null) this.display = display;
		numNewRecs = 0;
		numUpdRecs = 0;
		numDelRecs = 0;
		// The table list is read from paramMap only once; later renders reuse it.
		if (paramMap != null && tableNames == null){
			tableNames = (Vector) paramMap.get("TABLENAMESLIST");
		}
		
		StringItem strNewRecs = new StringItem("","");
		StringItem strUpdRecs = new StringItem("","");
		StringItem strDelRecs = new StringItem("","");

		StringItem strLabel = new StringItem("Enter Address","");
		append(strLabel);
		TextField urlText = new TextField("URL","http://", 50 , TextField.ANY);
		if(WidgetFactory.vars.containsKey("SyncURL"))
			urlText.setString((String)WidgetFactory.vars.get("SyncURL"));
		// With no tables left, the form is cleared and only Back is offered.
		if(currTable < tableNames.size() ) {
			tableName = (String)tableNames.elementAt(currTable);
			makeRecordList();
			strNewRecs.setText("Records to be Added :"+new Integer(numNewRecs).toString());
			strUpdRecs.setText("Records to be Updated :"+new Integer(numUpdRecs).toString());
			strDelRecs.setText("Records to be Deleted :"+new Integer(numDelRecs).toString());
			// The form is rebuilt so the header image is item 0 and the URL field item 1, which
			// commandAction reads by index.
			deleteAll();
			append(imgHeaderItem);
			setTitle("Sync "+tableName);

			append(urlText);
			append(strNewRecs);
			append(strUpdRecs);
			append(strDelRecs);
			addCommand(syncCmd);
			addCommand(backCmd);
		}
		else {
			deleteAll();
			addCommand(backCmd);
		}
		setCommandListener(this);
	}

	/**
	 * A record carrying both flags is counted as both new and updated.
	 */
	public void makeRecordList(){
	   addRecs.removeAllElements();
	   updRecs.removeAllElements();
	   delRecs.removeAllElements();
       table = Table.getHandle(tableName);
       MetaData metadata = table.metaData;
	   RecordsIterator itr = table.getIterator();
	   // With the flag set and the list cleared, the iterator gathers deleted records during this
	   // pass; delRecs then shares that Vector.
	   itr.initdeletedRecs = true;
	   itr.deletedRecords = null;
	   while(itr.hasNext()){
		  Record record = itr.getNext();
          int recFlags  = record.getFlags();
          if((recFlags & metadata.NEWRECORDFLAG) == metadata.NEWRECORDFLAG){
        	  numNewRecs++;
        	  addRecs.addElement(record);
          }
          if((recFlags & metadata.UPDATENEWFLAG) == metadata.UPDATENEWFLAG){
        	  numUpdRecs++;
        	  updRecs.addElement(record);	  
          }
        }
	   if (itr.deletedRecords != null){
		   delRecs = itr.deletedRecords;
		   numDelRecs = itr.deletedRecords.size();
	   }
	   itr.initdeletedRecs = false;
	}

	public void commandAction(Command c, Displayable d)
	{	
		// Back does nothing when there is no previous widget.
		if(c.getLabel().equals("Back") && getPreviousWidget() != null)
		{
			notifier.notify(AbstractWidget.SWITCH, getPreviousWidget());
		}		
		if(c.getLabel().equals("Sync"))
		{
			// Index 1 is the URL field as placed by render.
			TextField urltf = (TextField)this.get(1);
			this.url = urltf.getString();
			try{
				// If sending fails, currTable is not advanced, so the same table stays current.
				sendTableRecords();
				table.save();
				// Reopened from the file, so the index matches the records left after the deletes.
				Table.clearHandles();
				WidgetFactory.vars.put("SyncURL", url);
				currTable++;
				// Later tables reuse this widget through render; after the last one the index
				// resets and END is posted.
				if(currTable < tableNames.size() ){
  	               render(this.display);
  	         	} else {
  	        	   currTable=0;
   	        	   sendControl("END");
   	        	   ((MessageWidget)msgWidget).setMessage("Sync Sucessful!");
   	        	   ((MessageWidget)msgWidget).setPreviousWidget(getPreviousWidget());
   	        	   notifier.notify(AbstractWidget.SWITCH,msgWidget);
  	         	}
			} 
			catch (MobileException ex) {
				((MessageWidget)msgWidget).setMessage("Sync Records Failed. " + ex.getMessage());
				((MessageWidget)msgWidget).setPreviousWidget(getPreviousWidget());
				notifier.notify(AbstractWidget.SWITCH,msgWidget);
			}		
		}
	}
}
