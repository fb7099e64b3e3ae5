package com.beltevex.lytemobile.widgets;

import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.CapturedImage;
import com.beltevex.lytemobile.utils.lyteImageUtils;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class VideoCaptureWidget extends AbstractWidget implements CommandListener {

	VideoControl mVidc;

	byte[] rawImage;

	Player mplayer;

	public VideoCaptureWidget(String title, Notifier notifier) {
		super(title, notifier);
	}

	public void render(Display display) {

		Command capCmd = new Command("Capture", Command.ITEM, 1);

		deleteAll();
		append(imgHeaderItem);

		// Placeholder shown when no video control can be set up; mVidc is then not assigned and
		// Capture reports an error.
		Item mVideoItem = new StringItem("Camera", "Camera");
		
		try {
			
			mplayer = Manager.createPlayer("capture://video");
			mplayer.realize();
			if ((mVidc = (VideoControl) mplayer.getControl("VideoControl")) != null) {
				// USE_GUI_PRIMITIVE with a null argument returns an lcdui Item that shows the
				// viewfinder, which is why the cast to Item holds.
				mVideoItem = (Item) mVidc.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
				int prefLayout = Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_2;

				mVideoItem.setLayout(prefLayout);

			}
			mplayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		append(mVideoItem);
		addCommand(capCmd);
		addCommand(this.cancelCommand);

		setCommandListener(this);
	}
	
	private Displayable getPreviewForm(Image image) {

		Form previewForm = new Form("Preview");
		previewForm.deleteAll();
		previewForm.append(imgHeader);
		previewForm.append(image);

		previewForm.addCommand(new Command("Ok", Command.OK, 1));
		previewForm.addCommand(new Command("Change", Command.BACK, 1));
		previewForm.setCommandListener(this);

		return previewForm;
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals("Capture")) {
			try
			{
				if (mVidc == null)
					throw new MediaException("No camera view.");
				// A null encoding asks for the implementation's default snapshot format; the bytes
				// are kept so they can be saved on Ok.
				rawImage = mVidc.getSnapshot(null);
				Image image = Image.createImage(rawImage, 0, rawImage.length);
				Displayable photoForm = getPreviewForm(image);
				notifier.notify(AbstractWidget.SWITCH, photoForm);
			}catch(MediaException ex)
			{
				((MessageWidget) msgWidget).setMessage("Couldnot Capture Image. " + ex.getMessage());
				((MessageWidget) msgWidget).setPreviousWidget(this.getPreviousWidget());
				notifier.notify(AbstractWidget.SWITCH, msgWidget);
			}
			
		}

		if (c.getLabel().equals("Cancel")) {
			if (mplayer != null)
				stopPlayer();
			notifier.notify(AbstractWidget.PICTURECAPTURED, null);
		}
		
		
		if(c.getLabel().equals("Ok"))
		{
			// Ok exists only on the preview form, which appears after a successful capture, so
			// rawImage and the player are already set here.
			CapturedImage capImage = new CapturedImage();
			
			// Without parameters, colName and imageFileName keep the initial values of
			// CapturedImage.
			if(paramMap!=null)
			{
				capImage.colName = (String) paramMap.get("COLUMNNAME"); 
				capImage.imageFileName = (String) paramMap.get("FILENAME");
			}
			lyteImageUtils imgUtils = new lyteImageUtils();
			imgUtils.saveByteImage(rawImage, capImage.imageFileName);
			// The player is released on Ok and Cancel; Change returns to this form with the live
			// view still running.
			stopPlayer();
			
			notifier.notify(AbstractWidget.PICTURECAPTURED, capImage);
		}

		if (c.getLabel().equals("Change")) {
			notifier.notify(AbstractWidget.SWITCH, this);
		}
				
	}
	
	private void stopPlayer()
	{
		// The player is stopped, released and closed in that order; a MediaException, which only
		// stop declares, ends the method without being reported.
		try
		{
		mplayer.stop();
		mplayer.deallocate();
		mplayer.close();
		if (mVidc != null)
			mVidc.setVisible(false);
		}catch(MediaException ex){}
	}
	
	
}
