/*
 * Lists applications from a remote store or from the built-in application factory, and installs
 * the one the user picks. Each remote exchange is a form-encoded POST built by makeRequestString
 * and sent by getHttpResponse. validateAndGetResponse checks the reply's prefix and opcode and
 * returns the text payload, which callers split with getTokens. render must load the list before
 * Install or Info, because populateRadletList stores the URL that installRADlet and getRadletInfo
 * reuse. The waitScreen flag and the inherited list fields are shared between render, paint and
 * commandAction.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.appmetadata.AbstractApplication;
import com.beltevex.lytemobile.appmetadata.ApplicationFactory;
import com.beltevex.lytemobile.utils.SettingsUtility;
import com.beltevex.lytemobile.widgets.MessageWidget;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GetWebRADletsWidget extends KList implements CommandListener{
	/**
	 * Opcodes come in pairs where the response is the request plus one. Both nibbles stay between
	 * 0 and 9 so that makeRequestString's two decimal digits round-trip through
	 * validateAndGetResponse.
	 */
	final byte OP_GETRADLETLIST_REQ=0x11;
	final byte OP_GETRADLETLIST_RSP=0x12;
	final byte OP_GETRADLET_REQ=0x13;
	final byte OP_GETRADLET_RSP=0x14;
	final byte OP_GETRADLETINFO_REQ=0x15;
	final byte OP_GETRADLETINFO_RSP=0x16;
	final byte OP_GETLYTECUBEPROMO_REQ=0x17;
	final byte OP_GETLYTECUBEPROMO_RSP=0x18;
	final byte OP_GETTABLELIST_REQ=0x21;
	final byte OP_GETTABLELIST_RSP=0x22;
	final byte OP_GETTABLEDATA_REQ=0x25;
	final byte OP_GETTABLEDATA_RSP=0x26;
	String idReq="LyTeCuBeReQ";
	String idRsp="LyTeCuBeRsP";
	private Command getCmd = new Command("Install", Command.OK, 1);
	private Command infoCmd = new Command("Info", Command.OK, 2);
	private String lyteurl="http://webstore.example/radlets/lmradlets.php";
	private String radletUrl;
	/**
	 * When true, no network is used: the list, info and install all come from ApplicationFactory.
	 */
	private boolean localStore=false;
	private boolean waitScreen=false;
	String altText=null;
	public GetWebRADletsWidget(String title, Display dis,Notifier notifier,boolean local) {
		super(title,dis);
		this.notifier=notifier;
		this.localStore=local;
		separator=true;
		scrollerStart=100;
		imageBackground=false;
		customIcons=true;
		multiline=true;
		customIconList=new Image[1];
		// If an icon fails to load, the exception is ignored and that image stays null.
		try{
			customIconList[0]=Image.createImage(GetWebRADletsWidget.class.getResourceAsStream(
					"/com/beltevex/lytemobile/kaos/icons/download.png"));
			listHeader=Image.createImage(GetWebRADletsWidget.class.getResourceAsStream(
					"/com/beltevex/lytemobile/kaos/icons/store.png"));
		}
		catch(Exception ex){
			
		}
		noIcons=false;
	}
	
	/**
	 * Re-renders the previous screen on every call, so calling this for its side effect refreshes
	 * the home screen.
	 */
	public Displayable getPreviousWidget(){
		AbstractWidget homeScreen=(AbstractWidget)super.getPreviousWidget();
		homeScreen.render();
		return homeScreen;
	}


	/**
	 * With waitScreen set, the list and commands are cleared so only a blank screen shows while
	 * installing. Otherwise the promotion and list are fetched again on each call.
	 */
	public void render(){		
		if(waitScreen){
			listOptions=null;
			removeCommand(backCmd);
			removeCommand(getCmd);
			removeCommand(infoCmd);
		}else{
			removeCommand(getCmd);
			removeCommand(infoCmd);
			imageBackground=true;
			// Commands are added only when at least one entry came back. An empty or failed fetch
			// leaves just the error text in the scroller.
			try{
				scrollerText=getPromotion(lyteurl);
				listOptions=populateRadletList(lyteurl);
				if(listOptions==null || listOptions.length<1)
					throw new MobileException("Couldnot fetch Info.");
				setCommandListener(this);
				addCommand(getCmd);
				addCommand(infoCmd);
				addCommand(backCmd);
			}
			catch(Exception ex){
				scrollerText="Error: "+ex.getMessage();			
			}
		}
		readyToRender=true;
		repaint();
	}

	public void paint(Graphics g){
		super.paint(g);
		// Show the alternative text when the list is empty
		if((listOptions==null || listOptions.length<1) && altText!=null)
			printParagraph(altText,g,maxX-marginX);
	}

	/**
	 * Sends the request as the POST body and reads the whole reply in 2 KB chunks. Any failure,
	 * including a connection error, becomes a MobileException carrying only the original message.
	 */
	private byte[] getHttpResponse(String url,byte[] request)throws MobileException{
		HttpConnection c = null;
		DataInputStream in = null;
		DataOutputStream wr =null;
		byte[] responseData=null;
		try {
			c = (HttpConnection) Connector.open(url,Connector.READ_WRITE);
			c.setRequestMethod(HttpConnection.POST);	
			c.setRequestProperty( "Content-Type","application/x-www-form-urlencoded");
			c.setRequestProperty( "Content-Length",Integer.toString( request.length));
			c.setRequestProperty("User-Agent","Profile/MIDP-2.0, Configuration/CLDC-1.1");
			c.setRequestProperty("Content-Language", "en-US");
			c.setRequestProperty("Keep-Alive", "300");
			c.setRequestProperty( "Connection","keep-alive"); 
			c.setRequestProperty( "Content-Length",Integer.toString( request.length));
			wr=c.openDataOutputStream();
			for(int i=0;i<request.length;i++)
				wr.writeByte(request[i]);
			in = new DataInputStream(c.openDataInputStream());
			int length=(int)c.getLength();		
			ByteArrayOutputStream reply=new ByteArrayOutputStream();
			responseData = new byte[2*1024];
			// The loop runs until end of stream rather than trusting the declared length.
			for(int n;(n=in.read(responseData))!=-1;)
				reply.write(responseData,0,n);
			responseData=reply.toByteArray();
		}
		catch (Exception ex) {
			throw new MobileException(ex.getMessage());    	
		}
		finally {
			try {
				if(in!=null) in.close();
				if(wr!=null) wr.close();
				if(c!=null) c.close();
			} catch(IOException ex){}
		}
		return responseData;
	}

	/**
	 * Builds "ID=<prefix>&OP=<hi><lo>&PARAM=<param>&DUMMY=", with each nibble of the opcode
	 * written as a decimal digit.
	 */
	private String makeRequestString(byte opcode,String param) {
		StringBuffer requestbuf=new StringBuffer();
		requestbuf.append("ID="+idReq);
		requestbuf.append("&OP=");		
		// For example, 0x25 gives high nibble 2 and low nibble 5, so OP=25.
		requestbuf.append( String.valueOf((opcode & ~0x0f)>>4));
		requestbuf.append(String.valueOf(opcode &0x0f));
		requestbuf.append("&PARAM="+param);
		requestbuf.append("&DUMMY=\r\n");
		return requestbuf.toString();
	}

	/**
	 * Accepts only the response opcode paired with the request. An unknown request opcode is never
	 * valid.
	 */
	private  boolean validResponse(byte reqOpcode,byte rspOpcode){
		boolean valid=false;
		switch(reqOpcode){
		case OP_GETRADLET_REQ:
			if(rspOpcode==OP_GETRADLET_RSP)
				valid=true;
			break;
		case OP_GETRADLETLIST_REQ:
			if(rspOpcode==OP_GETRADLETLIST_RSP)
				valid=true;
			break;
		case OP_GETRADLETINFO_REQ:
			if(rspOpcode==OP_GETRADLETINFO_RSP)
				valid=true;
			break;
		case OP_GETLYTECUBEPROMO_REQ:
			if(rspOpcode==OP_GETLYTECUBEPROMO_RSP)
				valid=true;
			break;
		case OP_GETTABLELIST_REQ:
			if(rspOpcode==OP_GETTABLELIST_RSP)
				valid=true;
			break;
		case OP_GETTABLEDATA_REQ:
			if(rspOpcode==OP_GETTABLEDATA_RSP)
				valid=true;
			break;
		}
		return valid;
	}

	/**
	 * The reply must start with the response prefix, followed by two ASCII digits for the opcode.
	 * Everything after those digits is returned as the payload. A reply shorter than the prefix
	 * throws an unchecked index exception instead of a MobileException.
	 */
	private String validateAndGetResponse(byte requestOpCode,byte rsp[])
	throws MobileException{
		String in=new String(rsp,0,idRsp.length());
		if(!in.startsWith(idRsp))
			throw new MobileException("Not Valid Response."+String.valueOf(rsp));
		// Subtracting 0x30 turns an ASCII digit into its value: "1","6" becomes 1 and 6, then
		// (1<<4)|6 = 0x16.
		byte highNibble=(byte)(rsp[in.length()]-0x30);
		byte lowNibble=(byte)(rsp[in.length()+1]-0x30);
		byte opcode=(byte)( (highNibble << 4) | lowNibble );
		if(!validResponse(requestOpCode,opcode))
			throw new MobileException("Response Doesnot Match Request.");
		return new String(rsp,idRsp.length()+2,rsp.length-idRsp.length()-2);
	}

	/**
	 * Splits in on a single-character separator into at most numTokens slots. Slots left unfilled
	 * stay null when the text runs out first.
	 */
	private String [] getTokens(short numTokens, String in,String token,boolean tabSub){
		String [] t=new String[numTokens];
		String temp= new String(in);
		temp=temp.trim();
		for(short i=0;i<numTokens;)
		{				
			if(temp.trim().equalsIgnoreCase(""))
				break;
			if(temp.indexOf(token)!=-1){
				t[i]=temp.substring(0,temp.indexOf(token));
				temp=temp.substring(temp.indexOf(token)+1);
			}
			else{
				t[i]=temp;
			}
			if(tabSub){
				// With tabSub, every '-' becomes a newline for multi-line list display. showApp
				// and commandAction turn newlines back into '-'. A '-' at index 0 is left alone.
				if(t[i].indexOf('-')>0)
					t[i]=t[i].replace('-','\n');
			}
			i++;
		}
		return t;
	}

	/**
	 * In local mode a fixed string is returned without any request. Otherwise a blank payload is
	 * treated as an error.
	 */
	private String getPromotion(String url) throws MobileException {
		String s="www.webstore.example";
		if(localStore)
			return s;
		byte requestOpCode=OP_GETLYTECUBEPROMO_REQ;
		String type="General";
		String request=makeRequestString(requestOpCode,type);
		byte rsp[] = getHttpResponse(url,request.getBytes());
		if(rsp==null)
			throw new MobileException("Empty Response.");
		s=validateAndGetResponse(requestOpCode,rsp);
		if(s==null || s.trim().equalsIgnoreCase(""))
			throw new MobileException("Empty Response.");
		s=s.trim();
		return s;
	}

	/**
	 * The remote payload is "count#entry#entry..."; for example, "2#A-x#B-y" gives two entries.
	 * With no '#' or a count of zero or less, null is returned, which render reports as an error.
	 */
	private String [] populateRadletList(String url) throws MobileException{
		if(localStore)	
			return ApplicationFactory.getApplicationList();
		String info=null;
		String radlets[]=null;
		byte requestOpCode=OP_GETRADLETLIST_REQ;
		String type="ignore";
		String request=makeRequestString(requestOpCode,type);
		byte rsp[] = getHttpResponse(url,request.getBytes());
		if(rsp==null)
			throw new MobileException("Empty Response.");
		info=validateAndGetResponse(requestOpCode,rsp);
		if(info==null || info.trim().equalsIgnoreCase(""))
			throw new MobileException("Empty Response.");
		info=info.trim();
		short count=-1;
		if(info.indexOf("#")!=-1)
			count=Short.parseShort(info.substring(0,info.indexOf("#")));
		if(count>0){
			info=info.substring(info.indexOf("#")+1,info.length());
			radlets=getTokens(count,info,"#",true);
		}
		// Remembered for installRADlet and getRadletInfo. In local mode it stays unset, and those
		// calls take the local paths instead.
		radletUrl=url;
		return radlets;
	}

	/**
	 * Rejects names with either slash or a '%' so a name cannot point outside the target
	 * directory.
	 */
	private static boolean isFileName(String name){
		return name.indexOf('/')==-1 && name.indexOf('\\')==-1 && name.indexOf('%')==-1;
	}

	/**
	 * Writes the first filesize bytes of tabledata to a new table file. Invalid names are skipped
	 * silently and any I/O error is ignored.
	 */
	private void createTable(String tableName, int filesize,byte[] tabledata){
		if(tableName==null || !isFileName(tableName))
			return;
		try{
			FileConnection tablefile = (FileConnection)Connector.open(LMGlobals.lyteMobileDir+LMGlobals.lyteMobileDataDir+tableName+LMGlobals.lyteTableExtension, Connector.READ_WRITE);
			tablefile.create();
			DataOutputStream tablefileOutputStream=tablefile.openDataOutputStream();
			tablefileOutputStream.write(tabledata,0,filesize);
			tablefileOutputStream.flush();
			tablefileOutputStream.close();
			tablefile.close();
		}
		catch(Exception ex){
		}
	}

	/**
	 * The file name is the text before the first '-', trimmed and lowercased. A name without '-'
	 * throws an unchecked exception from substring.
	 */
	private void createRADlet(String radletName, String[] lines)throws MobileException{
		try{
			radletName=radletName.substring(0,radletName.indexOf("-")).trim();
			if(!isFileName(radletName))
				throw new MobileException("Invalid Application Name.");
			FileConnection radletfile=(FileConnection)
			Connector.open(LMGlobals.lyteMobileDir+LMGlobals.lyteMobileAppDir+radletName.toLowerCase()+
					LMGlobals.lyteAppExtension, Connector.READ_WRITE);
			// This MobileException is not caught by the IOException handler, so it reaches the
			// caller and the install stops.
			if(radletfile.exists())
				throw new MobileException("Application Already Exists!");
			radletfile.create();
			DataOutputStream radletfileStream=radletfile.openDataOutputStream();
			for(int i=0;i<lines.length;i++)
				if(lines[i]!=null)
					radletfileStream.writeUTF(lines[i]);
			radletfileStream.flush();
			radletfileStream.close();
			radletfile.close();
		}
		catch(IOException ex){
		}
	}

	/**
	 * Steps must run in this order. The app file is written first, then the data directory is
	 * switched to the app's name so table files land there, then each table is fetched and
	 * written. Finally the directory is reset.
	 */
	private void installRADlet(String radletName)throws MobileException{
		String request=makeRequestString(OP_GETRADLET_REQ,radletName);
		byte rsp[] = getHttpResponse(radletUrl,request.getBytes());
		if(rsp==null)
			throw new MobileException("Empty Response.");
		String info=validateAndGetResponse(OP_GETRADLET_REQ,rsp);
		if(info==null || info.trim().equalsIgnoreCase(""))
			throw new MobileException("Unable To Read .");
		info=info.trim();
		// The payload is "lineCount,line$line$...", and the lines are written in order with
		// writeUTF.
		short lineCount=Short.parseShort(info.substring(0,info.indexOf(",")));
		info=info.substring(info.indexOf(",")+1,info.length());
		String [] lines=getTokens(lineCount,info,"$",false);
		createRADlet(radletName,lines);
		SettingsUtility util=new SettingsUtility();
		util.resetDataDir();
		util.setRadletDataDir(radletName.substring(0,radletName.indexOf("-")).toLowerCase().trim());
		util.createDataUtilDirs();
		request=makeRequestString(OP_GETTABLELIST_REQ,radletName);
		rsp = getHttpResponse(radletUrl,request.getBytes());
		if(rsp==null)
			throw new MobileException("Empty Response.");
		info=validateAndGetResponse(OP_GETTABLELIST_REQ,rsp);
		if(info==null || info.trim().equalsIgnoreCase(""))
			throw new MobileException("Empty Response.");
		info=info.trim();
		short count=Short.parseShort(info.substring(0,info.indexOf(",")));
		info=info.substring(info.indexOf(",")+1,info.length());
		// The table list is "count,name,name...". Each name is then requested as
		// "name-radletName".
		String tableList[]=getTokens(count,info,",",false);
		for(short i=0;i<count;i++){
			request=makeRequestString(OP_GETTABLEDATA_REQ,tableList[i]+"-"+radletName);
			rsp = getHttpResponse(radletUrl,request.getBytes());
			if(rsp==null)
				throw new MobileException("Empty Response.");
			info=validateAndGetResponse(OP_GETTABLEDATA_REQ,rsp);
			if(info==null || info.trim().equalsIgnoreCase(""))
				throw new MobileException("Empty Response.");
			// Each table reply is "size,bytes", and only the first size bytes of the converted
			// payload are written.
			int filesize=Integer.parseInt(info.substring(0,info.indexOf(",")));
			info=info.substring(info.indexOf(",")+1,info.length());
			createTable(tableList[i],filesize,info.getBytes());
		}
		util.resetDataDir();
	}

	/**
	 * Both sources give "author,category,description". Only the first two commas split fields, so
	 * the description may contain commas. If a comma is missing, the remaining text is thrown as
	 * the error message.
	 */
	private String getRadletInfo(String radletName) throws MobileException{
		AbstractApplication app;	
		String info="";
		String param;
		StringBuffer infomsg=new StringBuffer();
		if(!localStore){
			param=makeRequestString(OP_GETRADLETINFO_REQ,radletName);
			byte rsp[] = getHttpResponse(radletUrl,param.getBytes());
			if(rsp==null)
				throw new MobileException("Empty Response.");
			info=validateAndGetResponse(OP_GETRADLETINFO_REQ,rsp);
			if(info==null || info.trim().equalsIgnoreCase(""))
				throw new MobileException("Unable To Read.");
		}else{
			radletName=radletName.substring(0,radletName.indexOf("-"));
			app=ApplicationFactory.getApp(radletName);
			info=app.getAuthor()+","+app.getCategory()+","+app.getDescription();
		}
		info=info.trim();
		try{
			infomsg.append("Author: "+info.substring(0,info.indexOf(",")));
			infomsg.append("\n");
			info=info.substring(info.indexOf(",")+1);
			infomsg.append("Category: "+info.substring(0,info.indexOf(",")));
			info=info.substring(info.indexOf(",")+1);
			infomsg.append("\n");
			infomsg.append("Description: "+info);
		}catch(Exception ex){
			throw new MobileException(info);
		}	
		return infomsg.toString();
	}

	/**
	 * FIRE shows the selected entry's info and LEFT returns to the previous screen. The list's own
	 * handling runs first.
	 */
	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		int gameAction=getGameAction(keyCode);
		if(gameAction==Canvas.FIRE)
			showApp();

		// Left key goes back.
		if(gameAction==Canvas.LEFT && previousWidget!=null)
			display.setCurrent(previousWidget);
	}


	/**
	 * Keeps the text up to the second separator. For example, "Foo\nBar\nBaz" becomes
	 * "Foo-Bar-Baz" and then "Foo-Bar". An entry with fewer than two separators throws from
	 * substring.
	 */
	private void showApp(){
		String appName=(String)getSelectedObject();

		appName=appName.replace('\n','-');
		int idx=appName.indexOf("-",appName.indexOf("-")+1);
		appName=appName.substring(0,idx);
		if(appName!=null && !appName.trim().equalsIgnoreCase("")){
			try{
				String info=getRadletInfo(appName);
				((MessageWidget)msgWidget).setMessage(info);
				((MessageWidget)msgWidget).setPreviousWidget(this);
				notifier.notify((byte)1,msgWidget);
			}catch(MobileException ex){
				((MessageWidget)msgWidget).setMessage("Couldnot Fetch Application Info."+ex.getMessage());
				((MessageWidget)msgWidget).setPreviousWidget(getPreviousWidget());
				notifier.notify((byte)1,msgWidget);
			}
		}
	}

	public void pointerReleased(int x, int y) {
		if(validClickSelection){
			showApp();
		}else{
			super.pointerReleased(x, y);
		}

	}

	/**
	 * A press strictly inside the left-arrow box goes back. Any other press goes to the list's
	 * handling.
	 */
	public void pointerPressed(int x, int y) {
		if (leftNav == null ||
				x <= leftNav[0] || x >= leftNav[2] ||
				y <= leftNav[1] || y >= leftNav[3]) {
			super.pointerPressed(x, y);

		} else {
			if(previousWidget!=null)
				display.setCurrent(previousWidget);
		}

	}

	/**
	 * Uses the factory's application, looked up by the text before the first '-', and installs
	 * under that application's own name. The data directory is reset on success and on either
	 * failure.
	 */
	private void installLocalRADlet(String radletName)throws MobileException
	{
		SettingsUtility util=new SettingsUtility();
		util.resetDataDir();
		radletName=radletName.substring(0,radletName.indexOf("-"));
		AbstractApplication app=ApplicationFactory.getApp(radletName);
		radletName=app.getAppName();
		try{
			FileConnection radletfile=(FileConnection)
			Connector.open(LMGlobals.lyteMobileDir+LMGlobals.lyteMobileAppDir+radletName.toLowerCase()+
					LMGlobals.lyteAppExtension, Connector.READ);
			if(radletfile.exists())
				throw new MobileException("Application Already Exists!");
			util.setRadletDataDir(radletName);
			util.createDataUtilDirs();
			// Cleared before install so that Table.getHandle in the application's loadData finds
			// tables in the new data directory.
			Table.clearHandles();
			app.install();
			util.resetDataDir();
		}catch(IOException ex){
			util.resetDataDir();
			throw new MobileException(ex.getMessage());
		}catch(MobileException ex){
			util.resetDataDir();
			throw ex;
		}

	}
	/**
	 * Install shows the wait screen, installs from the web or the local factory, then reports
	 * through the shared message widget. Back and Info are matched by label, so renaming a command
	 * breaks this dispatch.
	 */
	public void commandAction(Command c, Displayable d) {
		if(c.getLabel().equals("Install")){
			String appName=(String)getSelectedObject();
			appName=appName.replace('\n','-');
			int idx=appName.indexOf("-",appName.indexOf("-")+1);
			appName=appName.substring(0,idx);
			if(appName!=null && !appName.trim().equalsIgnoreCase("")){
				try{
					// render runs here, before the blocking install, so the list and commands are
					// cleared first.
					waitScreen=true;
					render();
					if(!localStore)
						installRADlet(appName);
					else
						installLocalRADlet(appName);
					((MessageWidget)msgWidget).setMessage("Application Installation Successful.");
					((MessageWidget)msgWidget).setPreviousWidget(this);
					notifier.notify((byte)1,msgWidget);
					// Called only for its side effect of re-rendering the home screen behind the
					// message.
					getPreviousWidget();
				}catch(MobileException ex){
					((MessageWidget)msgWidget).setMessage("Couldnot Fetch Application Info."+ex.getMessage());
					((MessageWidget)msgWidget).setPreviousWidget(getPreviousWidget());
					notifier.notify((byte)1,msgWidget);
				}
				waitScreen=false;
			}
		}

		if(c.getLabel().equals("Back")){
			notifier.notify((byte)1,getPreviousWidget());
		}
		if(c.getLabel().equals("Info")){
			showApp();
		}

	}

}
