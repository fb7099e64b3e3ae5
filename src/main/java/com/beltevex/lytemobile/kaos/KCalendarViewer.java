package com.beltevex.lytemobile.kaos;

import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The KCalendarViewer displays a calendar for a given column (field) in a
 * table. It visually indicates what dates have records in the specified
 * table#field combination. Pressing enter on any date, brings up a list of
 * record, that have that date in the specified field.
 * 
 * This widget is initialised with a date field in a table and presents the
 * user with a grid that represents all  dates in a month. Pressing enter on a
 * particular date - with the use of the navigation keys - gives a List
 * of all the records (if any), with the specified date in the table.
 *
 * @see com.beltevex.lytemobile.kaos.AbstractWidget AbstractWidget
 * @see com.beltevex.lytemobile.kaos.KRecordBrowser KRecordBrowser
 *
 */
public class KCalendarViewer extends AbstractWidget 
implements CommandListener {
    //display labels
    private final String[] MONTH_LABELS = {"January", "February", "March",
                                           "April", "May", "June", 
                                           "July", "August", "September", 
                                           "October","November","December"};
    private final String[] WEEKDAY_LABELS = {"M","T","W","T","F","S","S"};

    //command Objects
    private Command viewCmd = new Command("View",Command.OK,1);
  
    //pixel info
    private int startWeekday = 0;    //offset for the weekday of first day of month
    private int padding = 1; 		 //cell padding in pixels

    // calendar borders
    private int borderWidth     = 2; //pixels
    private int borderColor     = 0xC5DDFF;

    private Font headerFont     = Font.getDefaultFont();
    private int headerBgColor   = Theme.background;
    private int headerColor     = Theme.foreground;

    private Font weekdayFont    = Font.getDefaultFont();
    private int weekdayBgColor  = Theme.ALT2;
    private int weekdayColor    = Theme.foreground;

    private Font font 			= Font.getDefaultFont();
    private int foreColor 	 	= Theme.foreground;
    private int bgColor      	= Theme.background;

    private int selectedBgColor     = Theme.highlight;
    private int selectedForeColor   = Theme.foreground;

    private int datadateBgColor     = Theme.background;
    private int datadateForeColor   = Theme.highlight;

    //size member vars
    int width 		= 0;
    int height 		= 0;

    int headerHeight = 0;
    int weekHeight 	= 0;
    int cellWidth 	= 0;
    int cellHeight 	= 0;
  
    //date info
    long currentTimestamp = 0;
    Calendar calendar = null;
    int weeks;
    
    private Hashtable recData;
    private RecordsIterator recIter;
    private String tableName;

    /**
     * Constructor.
     */
    public KCalendarViewer(String title, Display display)
    {
        super(title, display);
        this.paintBackground = true;

        // Time of day is set to noon so the day steps in go() stay on the right date even across
        // a daylight-saving change.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 12);

        setDate(calendar.getTime());

        initialize();
    }
  
    /**
     * returns the selected date
     */
    public Date getSelectedDate()
    {
        return this.calendar.getTime();
    }
  
    /**
     * Sets the date
     */
  public void setDate(Date d)
  {
    currentTimestamp = d.getTime();
    calendar.setTime(d);
    // Rows needed for the month. Example: a 31-day month whose first day has index 5 (Saturday)
    // gives ceil(36/7) = 6 rows.
    weeks = (int)Math.ceil( (getStartWeekday() + getMonthDays())/7.0 );
  }
  
  /**
   * Sets the date
   */
  public void setDate(long timestamp)
  {
    setDate(new Date(timestamp));
  }
  
  /**
   * Initialize size
   */
  void initialize()
  {
    // A cell fits two wide characters with padding on both sides.
    cellWidth   = font.stringWidth("MM") + 2*padding;
    cellHeight  = font.getHeight() + 2*padding;

    headerHeight = headerFont.getHeight() + 2*padding;
    weekHeight = weekdayFont.getHeight() + 2*padding;
    
    // Seven columns of cell plus left border, then one closing border. Example: cellWidth 20 and
    // borderWidth 2 give 7*22+2 = 156.
    width = 7 *(cellWidth + borderWidth) + borderWidth;
    initHeight();
  }
  
  /**
   * initialize the height
   * this changes with the number of weeks in the month 
   * needs to be recalculated when the month changes
   */
  void initHeight()
  {
    // Depends on weeks, so it must be recomputed whenever the month changes.
    height = headerHeight + weekHeight + weeks * (cellHeight + borderWidth)
                + borderWidth;
  }
  
  /**
   * Gets # days in current month
   */
  int getMonthDays() {
    switch (calendar.get(Calendar.MONTH)) {
      case Calendar.APRIL:
      case Calendar.JUNE:
      case Calendar.SEPTEMBER:
      case Calendar.NOVEMBER:
        return 30;
      case Calendar.FEBRUARY:
        // Gregorian leap rule: 2024 and 2000 give 29, 1900 gives 28.
        return ((calendar.get(Calendar.YEAR)%4 == 0) && 
               (calendar.get(Calendar.YEAR)%100 != 0)) ||
               (calendar.get(Calendar.YEAR)%400 == 0) ? 29 : 28;
      default:
        return 31;
    }
  }
  
  /**
   * Gets the weekday index of the first day in current month.
   * 0 = Monday, 6 = Sunday
   */
  int getStartWeekday()
  {
    Calendar c = Calendar.getInstance();
    c.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
    c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
    c.set(Calendar.DATE, 1);
    // DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday. Adding 5 modulo 7 maps Monday (2) to 0 and
    // Sunday (1) to 6.
    return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
  }

  /**
   * Opens a record browser for the selected date. The lookup key is built like the one paint marks
   * days with: the table's day string of the selected year, month and day.
   */
  private void browseSelectedDate()
  {
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTime(new Date(0));
        tempCal.set(Calendar.YEAR,calendar.get(Calendar.YEAR));
        tempCal.set(Calendar.MONTH,calendar.get(Calendar.MONTH));
        tempCal.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH));

        String tempDate = Table.getHandle(tableName).getStringFromDate(tempCal.getTime());
        Vector keyValues = new Vector();

        if(recData.containsKey(tempDate)) {
            keyValues = (Vector)recData.get(tempDate);

            AbstractWidget recViewer = new KRecordBrowser(title,display);

            Hashtable param = new Hashtable();
            param.put("TABLENAME",this.tableName);
            param.put("KEYVALUEVECTOR",keyValues);      

            recViewer.setPreviousWidget(this);
            recViewer.setParameters(param);
            recViewer.render();
            notifier.notify((byte) 1,recViewer);
        }
  }

  public void keyPressed(int key)
  {        
    // Game actions let the arrow keys and fire work whatever the device's raw key codes are. UP
    // and DOWN move a whole week.
    int gameAction = getGameAction(key);
    switch (gameAction) {
        case Canvas.UP:
            this.go(-7);
        break;
      
        case Canvas.DOWN:
            this.go(7);
        break;
      
        case Canvas.LEFT:
            this.go(-1);
        break;
      
        case Canvas.RIGHT:
            this.go(1);
        break;
          
        case Canvas.FIRE:
            this.browseSelectedDate();
        break;
    }
    
    // Repaints after every key, including keys that were not handled.
    this.repaint();
  }
  
  /**
   * moves the current date by the given number of days
   * @param delta number of days; negative=backward, positive=forward
   */
    void go(int delta) {
        int prevMonth = calendar.get(Calendar.MONTH); 
        // Steps by a fixed 86,400,000 ms per day in int arithmetic. The product stays within int
        // range only for |delta| up to 24.
        setDate(currentTimestamp + 24*3600*1000*delta);
        // setDate already recomputed weeks; the pixel height only changes when the month does.
        if(calendar.get(Calendar.MONTH) != prevMonth)
            initHeight();
    }

    protected void paint(Graphics g)
    {
        // Commands, the listener and the record map are rebuilt on every paint, so each key press
        // re-reads the whole table.
        this.addCommand(backCmd);
        this.removeCommand(viewCmd);
        this.addCommand(this.viewCmd);
        setCommandListener(this);
      
        // load data for the particular table    
        this.readData();  

        this.x = marginX;
        this.y = marginY;
        this.maxX = g.getClipWidth();
        g.setColor(0xFFFFFF);
        g.fillRect(0,0,g.getClipWidth() , g.getClipHeight());
        super.paint(g);
      
        int newy = 2*padding + this.y;

        g.setColor(headerBgColor);
        g.fillRect(0,newy,width,height);

        g.setFont(headerFont);
        g.setColor(headerColor);
        g.drawString(MONTH_LABELS[calendar.get(Calendar.MONTH)] + 
                   " " + calendar.get(Calendar.YEAR), width/2, newy, 
                   Graphics.TOP | Graphics.HCENTER);

        // Translations accumulate. From here y = 0 is the top of the weekday row.
        g.translate(0, headerHeight + newy); 	
        /*
         * draw weekday header
         */
        g.setColor(weekdayBgColor);
        g.fillRect(0,0,width,weekHeight);

        g.setColor(weekdayColor);
        g.setFont(weekdayFont);
        for(int i =0; i< 7; i++) {
        // With startWeekday 0 the labels start on Monday. Changing it rotates the labels, and the
        // dayIndex offset below shifts day placement to match.
        g.drawString(WEEKDAY_LABELS[(i + startWeekday) % 7], 
                     borderWidth + i * (cellWidth + borderWidth) + cellWidth/2,
                     padding , Graphics.TOP | Graphics.HCENTER);
        }

        // Origin moves to the top of the grid, below the weekday row.
        g.translate(0, weekHeight); 	
        // draw grid lines
        g.setColor(borderColor);
        // weeks rows need weeks + 1 horizontal lines. Seven columns need eight vertical lines.
        for(int i =0; i<= weeks; i++)
          g.fillRect(0,i * (cellHeight + borderWidth), width, borderWidth);
        
        for(int i =0; i<= 7; i++)
          g.fillRect(i * (cellWidth + borderWidth), 0, borderWidth, 
                       weeks * (cellHeight + borderWidth) + borderWidth);

        int days = this.getMonthDays();
        // Column of day 1 relative to the first displayed column.
        int dayIndex = (this.getStartWeekday() - startWeekday + 7) % 7;
        g.setColor(foreColor);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        for(int i =0; i < days; i++) {
          int weekday = (dayIndex + i) % 7;
          // Example: dayIndex 5 and i = 2 (the 3rd) give weekday 0 and row 1.
          int row = (dayIndex + i)/ 7;
          int xx =  borderWidth + weekday * (cellWidth + borderWidth) + 
                    cellWidth/2;
          int yy = borderWidth + row * (cellHeight + borderWidth) + padding;

          // The highlight is filled before the number so the number is drawn over it.
          if(i+1 == currentDay) {
            g.setColor(selectedBgColor);
            g.fillRect( 
              borderWidth + weekday * (cellWidth + borderWidth),
              borderWidth + row * (cellHeight + borderWidth), 
              cellWidth, cellHeight);
            g.setColor(selectedForeColor);
          }
          
          boolean bold = false;
          
          // The lookup key starts from Date(0) with only year, month and day replaced, and is
          // the table's day string of it, so a stored date at any time of that day matches.
          Calendar tempCal = Calendar.getInstance();
          tempCal.setTime(new Date(0));
          tempCal.set(Calendar.YEAR,calendar.get(Calendar.YEAR));
          tempCal.set(Calendar.MONTH,calendar.get(Calendar.MONTH));
          tempCal.set(Calendar.DAY_OF_MONTH,i+1);
          
          if(recData.containsKey(Table.getHandle(tableName).getStringFromDate(tempCal.getTime()))) {
            bold = true;
          }
          
          if(bold)
            g.setColor(datadateForeColor);
          else
            g.setColor(foreColor);

          g.drawString("" + (i+1), xx, yy , 
                         Graphics.TOP | Graphics.HCENTER);

          if(i+1 == currentDay )
              g.setColor(foreColor);
          
        }
    }
  

    public void commandAction(Command command, Displayable displayable)
    {
        String label = command.getLabel();
        
        // Commands are told apart by label text, so renaming a Command breaks this dispatch.
        if(label.equalsIgnoreCase("Back"))
            notifier.notify((byte) 1,this.getPreviousWidget()); 
        
        if (label.equalsIgnoreCase("View")) {
            this.browseSelectedDate();
        }
    }
    private void readData() {
      // Without parameters the method returns and leaves recData as it was.
      if(paramMap == null )
          return;
          
      tableName = (String)paramMap.get("TABLENAME");
      Table table = Table.getHandle(tableName);
      String colName = (String)paramMap.get("COLUMNNAME");
      this.recIter = table.getIterator();
      String date;
      // A fresh map on each read drops dates whose records no longer exist.
      recData = new Hashtable();
      
      while(recIter.hasNext()) {
        Record rec = recIter.getNext();
        // The column value must be a Date. Records on the same day share one Vector of key
        // values, in iterator order.
        date = table.getStringFromDate((Date)rec.get(colName));
        
        if(!recData.containsKey(date)) {
            Vector keysVector = new Vector();
            keysVector.addElement(rec.get(table.metaData.getKey()));
            recData.put(date, keysVector);
        }
        else {
            Vector keysVector = (Vector)recData.get(date);
            keysVector.addElement(rec.get(table.metaData.getKey()));
        }

      }
    }    
}
