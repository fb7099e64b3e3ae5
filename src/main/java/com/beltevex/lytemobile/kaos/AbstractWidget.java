package com.beltevex.lytemobile.kaos;

import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.lyteImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AbstractWidget extends Canvas{
    
    String title;
	
	protected boolean imageBackground = false;
   
	
	static Image title_img;
	
	static Image default_background;
	
	protected boolean paintBackground = true;
	
	protected Display display;
	
	protected Displayable previousWidget;
   
	
	Hashtable paramMap;
	
	protected boolean readyToRender = false;
    
	static Image logo;
	
	static Notifier notifier;

	public static Displayable msgWidget;

	protected Image background;
	
    protected boolean noIcons = false;
	
    protected Image headerImage = null;

	private int headerHeight;
	
	protected Command backCmd = new Command("Back", Command.BACK, 2);

	/** Cleared when the widget hands off to another screen; key events are ignored until set again. */
	protected boolean takeAction = true;

	/** Pointer press and release points, recorded by subclasses for swipe detection. */
	protected int pressX, pressY, releaseX, releaseY;

	/** Minimum drag length, in pixels, that counts as a swipe. */
	private static int MINSWIPE = 30;

	/** Hit boxes {left, top, right, bottom} of the left, up and down arrows. */
	protected int leftNav[];
	protected int upNav[] = new int[4], downNav[] = new int[4];
	protected boolean upNavEnabled = false;
	protected boolean downNavEnabled = false;
	protected boolean validScroll = false;

    static{
        // If the title image fails to load, the IOException skips loading the background and logo
        // too, leaving them null. Background and logo are optional and stay null when their
        // resource is absent.
        try{
           
           title_img = Image.createImage(AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/kaos_title.png"));
		   InputStream is = AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/background.png");
		   if(is!=null)
				default_background = Image.createImage(is);
		   
           is = AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/logo.png");
		   if(is!=null)
           		logo = Image.createImage(is);
		  
        }catch(IOException ex){
            ex.printStackTrace();
        }
    }
	
	/**
	   Static methods to get reference to static fields 
	   get the Kaos Logo
	*/
	public static Image getLogo(){
	    return logo;
	}
	
	/**
	   get the Kaos Title
	*/
	public static Image getTitleImage(){
	    return title_img;
	}
	
	/**
      Create the object, all compulsory stuff must be cascaded into 
	  this constructor
	*/
    public AbstractWidget(String title,Display display){
	    // Everything up to and including the first '.' is removed only when the dot is past index
	    // 0, so "app.Home" becomes "Home" and ".Home" is kept as is. A null title throws
	    // NullPointerException.
	    if(title.indexOf('.') > 0){
        	title = title.substring(title.indexOf('.') + 1);
        }
        this.title = title;
      this.display = display;  
	  
		background = default_background;
    }
    

    
    public String getHeaderTitle(){
        return title;
    }
	
	public void render(){
		readyToRender = true;
	}
	
	public Displayable getPreviousWidget(){
		return previousWidget;
	}
	
	public void setParameters(Hashtable paramMap){
		this.paramMap = paramMap;
	}
	
	public void setPreviousWidget(Displayable previousWidget){
		this.previousWidget = previousWidget;
	}

	public void setTakeAction(boolean takeAction){
		this.takeAction = takeAction;
	}

	/** True when the drag was mainly sideways and long enough, e.g. a swipe to go back. */
	protected boolean scrollHorizantal(){
		int dx = Math.abs(releaseX - pressX);
		return dx >= MINSWIPE && dx > Math.abs(releaseY - pressY);
	}

	/** True for a mainly vertical downward drag, which brings earlier rows into view. */
	protected boolean scrollVerticalUp(){
		int dy = releaseY - pressY;
		return dy >= MINSWIPE && dy > Math.abs(releaseX - pressX);
	}

	/** True for a mainly vertical upward drag, which brings later rows into view. */
	protected boolean scrollVerticalDown(){
		int dy = pressY - releaseY;
		return dy >= MINSWIPE && dy > Math.abs(releaseX - pressX);
	}

	protected void resetCoordinates(){
		pressX = pressY = releaseX = releaseY = 0;
	}
    
    int x=0,y=0;
    
    int padX = 10,padY = 3, marginX = 5, marginY=5;
    
    /**
     * Layout assumes a fixed 210-pixel width, whatever the screen size. The right edge used for
     * clipping is maxX - marginX, which is 205.
     */
    int maxX = 210;
    
    int boxPad =2;
    
    int iconPad = 30;
    
    protected void paint(Graphics g){
    
		if (!readyToRender) {
			return;
		}
		
		// draw the title image, logo and background
		drawHeader(g);

		//paint may have to subclassed for custom jobs
    }
	
	private void drawHeader(Graphics g) {
		
		// The header is built once, at the first paint, using the clip size at that moment. Later
		// size changes reuse the cached image and height.
		if(headerImage==null){
        	headerHeight = generateHeaderImage(g.getClipWidth(),g.getClipHeight());
		}
		
		g.drawImage(headerImage,0,0,0);
		x = marginX;
		y = headerHeight;
	}
	
	private int generateHeaderImage(int width,int height){
   
	   headerImage = Image.createImage(width,height);
	   Graphics g = headerImage.getGraphics();
		
		// draw the title image
		g.drawImage(title_img, 0, 0, 0);
		// the logo
		if(logo != null){
			g.drawImage(logo, maxX - marginX - logo.getWidth(), y, 0);
		}else{
			//draw simple text
			g.drawString("LyteMobile", maxX - marginX - g.getFont().stringWidth("LyteMobile"), y, 0);
		}
		
		x += boxPad + 2;
		g.setColor(Theme.highlight);
		printString(title,g,125);
		g.setColor(Theme.lightColor);
		// The header height is the title image height, and paint uses it as the starting y for
		// content.
		y = title_img.getHeight();
		x = marginX;
 
		if (imageBackground && (background != null)) {
			// draw the background image
			for (int i = 0; i < maxX; i += background.getWidth()) {
				g.drawImage(background, i, y, 0);
			}
		} else if (paintBackground) {
			// clean the area for drawing contents
			g.setColor(Theme.background);
			g.fillRect(2, y + 2, maxX - 3, g.getClipHeight() - y - 3);
		}

		return y;
	}
    
    protected void newLine(Graphics g){
        y = y + g.getFont().getHeight() + padY;
        x = marginX;
    }

	protected void printBoxedString(String text,Graphics g,int colSize,int bkcolor){

		int boxEnd = x + colSize;
		g.setColor(bkcolor);
		// Only the drawn box is clamped to the right edge; x still advances to boxEnd computed
		// from the unclamped colSize.
		if(x + colSize > (maxX - marginX)){
			colSize = (maxX - marginX) - x;
		}
		g.fillRect(x,y,colSize,g.getFont().getHeight());

		if(bkcolor == Theme.foreground){
			g.setColor(Theme.background);
		}else{
			g.setColor(Theme.foreground);
		}
		g.drawRect(x,y,colSize,g.getFont().getHeight());
		x += boxPad;
		printString(text,g,(colSize - boxPad));
		x = boxEnd;
	}
	
    protected void printBoxedString(String text,Graphics g,int colSize){
        int boxEnd = x + colSize;
        g.drawRect(x,y,colSize,g.getFont().getHeight());
        x += boxPad;
        printString(text,g,(colSize - boxPad));
        x = boxEnd;
    }
	
	protected void printString(String text,Graphics g,Image icon,int color){
		int boxHeight = y + icon.getHeight();

		g.setColor(color);
		if(color != Theme.foreground){
        	g.fillRect(x,y,(maxX - x) - x,icon.getHeight());
		}
		
		if(!noIcons){
			g.drawImage(icon,x + iconPad,y,0);
		}

        x += iconPad + icon.getWidth();
        x += padX;
		
        // Centres the text line on the icon; for example, an icon 24 high and a font 14 high shift
        // y down by 5. Afterwards y is reset to the icon's bottom.
        y += icon.getHeight()/2 - g.getFont().getHeight()/2;
		
		g.setColor(Theme.foreground);
        printString(text,g,0);
		y = boxHeight;

	}
	
    protected void printString(String text,Graphics g,int colSize){
        int textWidth = g.getFont().stringWidth(text) + padX;
		
		if(x + colSize > maxX - marginX){
			colSize = (maxX - marginX) - x;
		}
        
        // The character limit is estimated from the width of 'a', so with proportional fonts text
        // may still overflow or be cut early. For example, colSize 100 and an 'a' 6 wide give 16
        // characters. A colSize of 0 or less means no truncation.
        if(colSize > 0 && colSize < textWidth){
            int maxChars = (colSize/g.getFont().charWidth('a'));
            if(maxChars > text.length()){
                maxChars = text.length();
            }
            text = text.substring(0,maxChars);
        }
        
        g.drawString(text,x,y,0);
        if(colSize > 0){
            // textWidth cancels out here, so x moves by exactly colSize. Without a column size, x
            // moves by the text width plus padX.
            x += textWidth + (colSize - textWidth);
        }else{
            x += textWidth;
        }
    }
    
    //can input a string of any length, will truncate the text
    //so that the text is displayed as a para
    protected void printParagraph(String text,Graphics g,int colSize){
        printParagraph(text,g,colSize,1000);
    }
    
    //can input a string of any length, will truncate the text
    //so that the text is displayed as a para, restricted to 
    //the maxRows
    protected void printParagraph(String text,Graphics g,int colSize,int maxRows){
       boolean more = true;
			  
       int paraStart = x;
       // The loop ends when the rest of the text fits, at the clip bottom, or after maxRows rows.
       // If colSize is narrower than one 'a', every row draws nothing and only those two limits
       // stop it.
       while(more && (y + g.getFont().getHeight()) < g.getClipHeight() && maxRows > 0){
		
		   int textWidth = g.getFont().stringWidth(text) + padX;
        
       		String subText;
			if(colSize > 0 && colSize < textWidth){
		   		   
				int maxChars = (colSize/g.getFont().charWidth('a'));

		   		if(maxChars > text.length()){
					maxChars = text.length();
				}

				subText = text.substring(0,maxChars);	   
				text = text.substring(maxChars);
				// Rows are cut by character count, which can split words; trim drops the leading
				// spaces of the next row.
				text = text.trim();
			}else{
				subText = text;
				more = false;
			}

			g.drawString(subText,x,y,0);
			newLine(g);	   
			maxRows--;
			x = paraStart;
		}
    }

	protected void printThumbNail(String fileName,Graphics g){
		
		newLine(g);
		
		lyteImageUtils imageUtils = new lyteImageUtils();
		
		Image image = imageUtils.createThumbnail(imageUtils.loadImage(fileName));

		g.drawImage(image,x,y,0);

		newLine(g);
	
	}

	
    
}
