/*
 * Shows a form with a URL field and, on Ok, posts one record to that URL, then reports the outcome
 * in the message widget. paramMap must supply the table name under TABLENAME and the record under
 * RECORD. sendRecord reads these, builds and posts the body, checks the reply, and stores the
 * table handle in the table field so commandAction can save it. The last URL that sent without an
 * exception is kept in WidgetFactory.vars under SyncURL, and render reads it back.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Notifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class HttpSendRecord extends AbstractWidget implements CommandListener{
	String tableName = null;
	private Command okCmd = new Command("Ok", Command.OK, 1);
	private Command backCmd = new Command("Back", Command.BACK, 2);
	/**
	 * Set by sendRecord and saved afterwards by commandAction, so sendRecord must run before any
	 * save.
	 */
	Table table ;
	
	public HttpSendRecord(String title, Notifier notifier){
		super(title,notifier);
	}
	
	/**
	 * Posts one record as a form body, for example "tablename=T&op=INSERTORUPDATE&a=1&b=x+y".
	 * Spaces become '+' and no other characters are escaped. No '&' follows the last pair.
	 */
	public boolean sendRecord(String url) throws MobileException{
		boolean success = false ;
		Record sendRec = null;
		if (paramMap != null){
			tableName = paramMap.get(new String("TABLENAME")).toString();
			sendRec = (Record) paramMap.get(new String("RECORD"));
		}

		table = Table.getHandle(tableName);
		String postData = new String("tablename="+ tableName +
				"&op=INSERTORUPDATE");
		postData = postData.concat("&");
		// Columns are written in metadata order, each taking the record's string form of that
		// column.
		for(int i=0; i <  table.metaData.getNumCols(); i++){
			Element element = table.metaData.getElement(i);

			postData = postData.concat(element.getName());
			String colValue = sendRec.getAsString(table.metaData.getElement(i)
					.getName());
			colValue = colValue.replace(' ', '+');
			postData = postData
			.concat("=" + colValue);
			// Adds a separator only between pairs; with two columns, i=0 appends '&' and i=1 does
			// not.
			if( i < table.metaData.getNumCols() - 1 ){
				postData = postData.concat("&");
			}
		}

		String mime = "application/x-www-form-urlencoded";
		HttpConnection httpCon = null;
		InputStream inStrm = null;
		OutputStream outStrm = null;
		try{
			httpCon = (HttpConnection)Connector.open(url);
			httpCon.setRequestMethod(HttpConnection.POST);
			httpCon.setRequestProperty("Content-Type", mime);
			// The length is the character count of the body string.
			httpCon.setRequestProperty("Content-Length",
					Integer.toString(postData.length()));
			httpCon.setRequestProperty("User-Agent",
			"Profile/MIDP-2.0, Configuration/CLDC-1.0");
			httpCon.setRequestProperty("Content-Language","en-US");       
			outStrm = httpCon.openOutputStream();
			outStrm.write(postData.getBytes());
			outStrm.flush();
			outStrm.close();       
			inStrm = httpCon.openInputStream();
			String response = readResponse(inStrm);				
			// Any reply other than "PASS", compared ignoring case, fails the whole send.
			if( !response.equalsIgnoreCase("PASS")){
				throw new MobileException(" Operation Failed");
			}      
			else{
				 // The record flags are updated only after the server accepted it. The caller
				 // saves the table only when this returns true.
				 sendRec.upDateFlags(table.metaData.FRESHFLAG);
				 success = true;
			}
		}  
		catch(IOException ex){
			// Network errors are rewrapped with their message, so callers catch only
			// MobileException.
			throw new  MobileException(ex.getMessage() );
		}
		finally{
			// The output stream is already closed inside the try; errors from these closes are
			// ignored so they cannot replace the result or a thrown exception.
			try{
				if(inStrm != null)
					inStrm.close();
				if(httpCon != null)
					httpCon.close();
			}catch(IOException ex){}
		}
		// Reached only after a PASS reply, so the value here is true; failures leave by exception
		// instead.
		return success;
	}

	/**
	 * Reads until end of stream in 256-byte chunks and decodes with the default encoding.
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

	public void render(Display display){

		// Clears earlier items so repeated renders do not stack. The header, label and URL field
		// land at indices 0, 1 and 2, and commandAction reads the URL field by index 2.
		deleteAll();
		append(imgHeaderItem);
		StringItem strLabel = new StringItem("Enter Address","");
		append(strLabel);
		TextField urlText = new TextField("URL","http://", 50 , TextField.ANY);
		// Prefills the last URL saved after a send that threw no exception.
		if(WidgetFactory.vars.containsKey("SyncURL"))
			urlText.setString((String)WidgetFactory.vars.get("SyncURL"));
		append(urlText);

		addCommand(okCmd);
		addCommand(backCmd);
		setCommandListener(this);

	}

	public void commandAction(Command c, Displayable d)
	{	
		// Back switches only when a previous widget exists; otherwise the command does nothing.
		if(c.getLabel().equals("Back") && getPreviousWidget() != null)
		{
			notifier.notify(AbstractWidget.SWITCH, getPreviousWidget());
		}		
		if(c.getLabel().equals("Ok"))
		{
			TextField url = (TextField)get(2);

			try {
				if(sendRecord(url.getString()))
				  table.save();
				// The URL is saved only when sendRecord did not throw.
				WidgetFactory.vars.put("SyncURL", url.getString());
				((MessageWidget)msgWidget).setMessage("Record Sent.");
			} catch (MobileException ex) {
				((MessageWidget)msgWidget).setMessage("Add Record Failed. " + ex.getMessage());
			}
			((MessageWidget)msgWidget).setPreviousWidget(getPreviousWidget());
			// Shown after both success and failure, with its Back leading to this widget's
			// previous widget rather than to this form.
			notifier.notify(AbstractWidget.SWITCH,msgWidget);

		}

	}

}
