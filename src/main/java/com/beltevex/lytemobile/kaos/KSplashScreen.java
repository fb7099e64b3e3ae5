/*
 * Shows an image centered on a full-screen canvas and moves on to the previous widget either after
 * a timeout or on a key press. The image comes from a named resource, otherwise from a file read
 * once and then deleted, otherwise a placeholder. With a timeout, the first paint schedules a task
 * that waits for a given thread to finish, may insert an ad widget ahead of the previous widget,
 * and then notifies. The optional Go command sends a link request built from the image file name.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.utils.lyteImageUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KSplashScreen extends AbstractWidget implements CommandListener{
	
	
	Command goCmd = new Command("Go",Command.OK,1);
	String imageFileName;
	/**
	 * -1 means no timer; the screen then waits for a key press.
	 */
	long timeOut = -1;
	Timer splashTimer;
	/**
	 * Thread the timeout task joins before leaving the splash screen.
	 */
	Thread timerThread = null;
	boolean showGoto = false;
	AbstractWidget adWidget = null;
	// Read on the first paint and kept: getAdImage deletes the ad file, so it reads only once.
	Image image = null;
	
	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}	
	
	public void setAdWidget(AbstractWidget adWidget) {
		this.adWidget = adWidget;
	}

	public void setShowGotoURL(boolean value) {
		this.showGoto = value;
	}

	public KSplashScreen(String title, Display display,AbstractWidget prevWidget,String fileName,long timeout, Thread timeOutThread) {
		super(title, display);		
		imageFileName = fileName;
		paintBackground = true;
		previousWidget = prevWidget;
		this.timeOut = timeout;
		setFullScreenMode(true);
		timerThread = timeOutThread;
	}
	
	protected void paint(Graphics g) {

		try {
			g.setColor(0x00FFFFFF);
			g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());
			super.paint(g);
			// Image.createImage with a name loads an application resource and throws IOException
			// when it is missing, which falls through to the file lookup below.
			if (image == null) image = Image.createImage(imageFileName);
		} catch (IOException e) {

		}
		
		if (image == null) {
			try {
				image = getAdImage(imageFileName);
			} catch (IOException e) {
			}
		} 

		if (image == null) image = new lyteImageUtils().dummyThumbnail(); 	
		
		g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		if(timeOut!=-1 && splashTimer == null)
		{
			// Scheduled from the first paint only; a repaint must not lead on a second time.
			splashTimer = new Timer();
			splashTimer.schedule( new splashScreenTimoutTask(this),timeOut);
		}
		
		if(showGoto) {
			addCommand(goCmd);
			setCommandListener(this);
		}
	}

	public void keyPressed(int keyCode) {
		
		// Only screens without a timeout leave on a key press; timed ones leave through the timer
		// task.
		if(timeOut == -1 && previousWidget != null) notifier.notify((byte) 1, previousWidget);
		 
	}
	
	public void commandAction(Command command, Displayable displayable) {
		
		if (command.getLabel().equalsIgnoreCase("Go")) {

			// The text after the last '/' of the file name is used as the ad id in the link
			// request sent with notify code 20.
			int s = imageFileName.lastIndexOf('/');
			String adid = imageFileName.substring(s+1,imageFileName.length());			
			String url = "http://ads.example/adwave/clickad.php?ad=" + adid; 					
			notifier.notify((byte) 20,url);			
		}
	}

	private static class splashScreenTimoutTask extends TimerTask
	{
		private final KSplashScreen splashScreen;
		
		private splashScreenTimoutTask(KSplashScreen screen)
		{
			splashScreen = screen;
		}
		public void run() {
			
			// Waits for the given thread to end before moving on, so its work completes first.
			if(splashScreen.timerThread!=null && splashScreen.timerThread.isAlive())
			{
				try
				{
					splashScreen.timerThread.join();
				}
				catch(InterruptedException ex){}
			}
			
			// The ad widget is placed between this screen and its previous widget only outside the
			// pro and no-ad modes.
			if (splashScreen.adWidget != null && !LMGlobals.isPro && !LMGlobals.notAdModel) {
				splashScreen.adWidget.setPreviousWidget(splashScreen.previousWidget);				
				splashScreen.previousWidget = splashScreen.adWidget;
			} 
				
			notifier.notify((byte) 1, splashScreen.previousWidget);
		}}

	/**
	 * Reads the ad image from the given file URL and deletes the file afterwards.
	 * 
	 * @param fileUrl
	 * @throws IOException
	 */
	private Image getAdImage(String fileUrl) throws IOException 
	{
		FileConnection fc = null;
		byte[] rawbytes = null;

		fc = (FileConnection) Connector.open(fileUrl, Connector.READ_WRITE);

		if (!fc.exists()) {
		}

		// Reads in 512-byte steps, growing the buffer by one step before each read; a 1300-byte
		// file read in full steps gives 512, 1024, then a 276-byte read that ends the loop with
		// index 1300.
		int chunkSize = 512;
		int index = 0;
		int readLength = 0;
		DataInputStream dis = fc.openDataInputStream();
		int length = (int) fc.fileSize();

		rawbytes = new byte[chunkSize];

		do {

			if (rawbytes.length < index + chunkSize) {
				byte[] newData = new byte[index + chunkSize];
				System.arraycopy(rawbytes, 0, newData, 0, rawbytes.length);
				rawbytes = newData;
			}

			readLength = dis.read(rawbytes, index, chunkSize);
			if (readLength > 0) index = index + readLength;
		} while (readLength == chunkSize);

		// The byte count actually read replaces fileSize as the image length.
		length = index;

		dis.close();
		// The file is deleted once read, so a second call would not find it.
		fc.delete();
		fc.close();

		return Image.createImage(rawbytes, 0, length);
	}	
	
	
}
