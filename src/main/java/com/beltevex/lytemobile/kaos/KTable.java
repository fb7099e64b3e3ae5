/*
 * Draws the records of a store table as a grid on a Canvas, with one highlighted selected row,
 * vertical pages of rows and horizontal pages of columns. render() must run first: it looks up the
 * table named by the TABLENAME parameter and sets readyToRender, without which paint() draws
 * nothing. When the static reload flag is set, paint() copies every record into a working list. It
 * then skips to the current page's first row, draws the rows, and stores the hit rectangles and
 * row markers that pointerPressed reads. Key, touch and command events move the selection or page,
 * narrow the working list by a search, or open other screens, then repaint.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.reports.AbstractReport;
import com.beltevex.lytemobile.reports.Report;
import com.beltevex.lytemobile.reports.SumReport;
import com.beltevex.lytemobile.utils.lyteImageUtils;
import com.beltevex.lytemobile.widgets.AddMasterWidget;
import com.beltevex.lytemobile.widgets.AddWidget;
import com.beltevex.lytemobile.widgets.ExportTablewidget;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * A simple table view of the contents of a database table
 *
 */
public class KTable extends AbstractWidget implements CommandListener {

	/**
	 * 1-based position of the selected row in the working list; pgDown keeps it at most the list's
	 * record count and pgUp keeps it at least 1.
	 */
	private int selectedRow = 1; //starts from 1 up to numrecords
	/**
	 * Index of the leftmost column drawn; pgRight and pgLeft change it to scroll sideways.
	 */
	private int firstColumnRendered = 0;
	/**
	 * Index of the header column whose drawing pushed x past maxX; pgRight uses it as the next
	 * page's first column.
	 */
	private int lastColumnRendered = 0;
	/**
	 * First-column indices of horizontal pages already visited, indexed by currentHorzPage, so
	 * pgLeft can step back.
	 */
	private Vector pageStarts = new Vector();
	/**
	 * Set while drawing rows when a cell reaches the right margin and later columns remain; it
	 * decides whether the right arrow is drawn and whether pgRight can advance.
	 */
	boolean moreColumns = false;
	int currentHorzPage = 0;
	/**
	 * Font metrics need a Graphics, so init runs on the first paint only.
	 */
	private boolean firstRun = true;
	int maxRows = 0;
	/**
	 * 1-based position of currentPage in pages; newPage sets it to the list size.
	 */
	int pagePtr = 0;
	/**
	 * Null means the next paint opens a new page starting at row 1.
	 */
	PageView currentPage = null;
	/**
	 * Vertical pages in the order they were opened; pgUp and pgDown reuse them instead of
	 * recomputing.
	 */
	private Vector pages = new Vector();
	private MetaData md;
	private Table table;
	/**
	 * Key of the selected row, captured while painting; doFire opens the record with this key.
	 */
	private Object selectedPKey = null;
	/**
	 * The Add Record command is offered only while this is true.
	 */
	private boolean addWidget = true;

	private Form queryForm = null;
	private ChoiceGroup colNameCG = null;
	private TextField colValueTF = null;
	/**
	 * Working copy of the rows that paint draws from and that a search removes rows from.
	 */
	private RecordsIterator filteredRecordsIterator = null;
	/**
	 * Records handed in by a subclass; shown instead of the whole table when readFromTable is false.
	 */
	protected RecordsIterator passedOnRecItr = null;
	/**
	 * Chooses the source for a rebuild: the whole table when true, passedOnRecItr when false.
	 */
	private boolean readFromTable = true;
	/**
	 * Screen to return to when the search form's Ok is pressed.
	 */
	Displayable prevDisplayable = null;
	/**
	 * Static, so it is shared by every KTable; when true, the next paint rebuilds the working list
	 * from its source and drops any search.
	 */
	public static boolean reload = true;

	/**
	 * commandAction dispatches on labels, so these labels must match the strings it compares.
	 */
	private Command filterCmd = new Command("Search", Command.ITEM,1);
	private Command exportCmd = new Command("Export", Command.ITEM,2);
	private Command editPropCmd  = new Command("Properties", Command.ITEM,3);
	private Command addCmd = new Command("Add Record",Command.ITEM,4);
	private Command viewCmd = new Command("View",Command.OK,5);

	/**
	 * Row separators also set rowSizeMarker, so touch selection of rows works only while this is
	 * true.
	 */
	protected boolean separator = true;

	/**
	 * Loaded once for the class; a load failure is swallowed and leaves the image null.
	 */
	private static Image rightindic = null;
	private static Image leftindic = null;
	private static Image uparrow = null;
	private static Image downarrow = null;
	/**
	 * Hit rectangles hold left, top, right and bottom; pointerPressed compares against them
	 * exclusively.
	 */
	private  int[] rightNav;
	private  int[] leftNav;
	private boolean upNavEnabled = false;
	private boolean downNavEnabled = false;
	private int[] upNav;
	private int[] downNav;

	/**
	 * y of the first data row, the origin for mapping a touch to a row.
	 */
	private int tableBeginMarker = 0;
	/**
	 * Vertical pitch of one row, measured after the first separator; it stays -1 until then.
	 */
	private int rowSizeMarker = 0;

	private String repName = "";
	private AbstractReport sumreport;
	/**
	 * Keeps the report lookup and its command to the first paint.
	 */
	private boolean reportsProcessed = false;

	static {
		try {
			rightindic = Image.createImage(AbstractWidget.class
					.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/rightarrow.png"));
			leftindic = Image.createImage(AbstractWidget.class
					.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/leftarrow.png"));
			downarrow = Image.createImage(AbstractWidget.class
					.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/downarrow.png"));
			uparrow = Image.createImage(AbstractWidget.class
					.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/uparrow.png"));
		} catch (Exception e) {
		}

	}

	/**
	 * Delegates to the base widget and asks it to paint a background.
	 */
	public KTable(String title, Display display) {
		super(title, display);
		this.paintBackground = true;
	}

	/**
	 * Example: clip height 320, padY 4, y 40 and font height 16 give (320-4-40)/20 = 13 rows, less
	 * 2, so 11.
	 */
	private void init(Graphics g) {
		this.firstRun = false;
		this.maxRows = (g.getClipHeight() - padY - y)
								/(g.getFont().getHeight() + padY);

		maxRows-=2;

		this.rightNav = new int[4];
		this.leftNav = new int[4];
		this.upNav = new int[4];
		this.downNav = new int[4];

	}

	//arithmetic calculations to display columns
	int[] columnSizes;
	/**
	 * Recomputed on every paint, so it follows the current font.
	 */
	private void calcColSizes(Graphics g) {
		columnSizes = new int[md.getNumCols()];

		for (int i = 0; i < md.getNumCols(); i++) {
			Element element = md.getElement(i);
			columnSizes[i] = getColSize(element.getType(), g);
		}

	}

	/**
	 * Width is a per-type character count times the width of 'w'; for example, STRING with an
	 * 8-pixel 'w' gives 80 pixels. Any type not listed gives 0.
	 */
	private int getColSize(byte type, Graphics g) {
		int chars = 0;
		switch (type) {
		case MetaData.INTEGER:
			chars = 8;
			break;
		case MetaData.FLOAT:
			chars = 10;
			break;
		case MetaData.STRING:
			chars = 10;
			break;
		case MetaData.BOOLEAN:
			chars = 6;
			break;
		case MetaData.DATE:
			chars = 10;
			break;
		case MetaData.LINK:
			chars = 10;
			break;
		case MetaData.AUTOINC:
			chars = 6;
			break;
		case MetaData.LARGETEXT:
			chars = 20;
			break;
		case MetaData.SMALLIMAGE:
			chars = 5;
			break;
		}

		return chars * (g.getFont()).charWidth('w');
	}

	protected void paint(Graphics g) {

		if (!this.readyToRender)
			return;

		//paint background
		g.setColor(0xffffff);
		// Clears the whole clip area to white before drawing.
		g.fillRect(0, 0,g.getClipWidth(), g.getClipHeight());

		x = this.marginX;
		y = this.marginY;
		maxX = g.getClipWidth();
		g.setColor(0);
		super.paint(g);
		y += this.marginY;

		boolean alternate = false;
		calcColSizes(g);


		// Header names are drawn from the first visible column until x passes maxX, and the column
		// that crossed the edge is recorded for pgRight.
		for (int i = firstColumnRendered; i < md.getNumCols(); i++) {
			Element element = md.getElement(i);
			this.printBoxedString(element.getName(), g, this.columnSizes[i],Theme.foreground);
			if(x >= this.maxX){
				moreColumns = true;
				this.lastColumnRendered = i;
				break;
			}
		}

		// init runs after the header is drawn, so maxRows counts only the space left below it.
		if (this.firstRun)
			init(g);

		int halfil = padY / 2;

		// Only cells in data rows decide whether more columns remain.
		moreColumns = false;
		newLine(g);

		int j = 1;


		if(this.currentPage == null) {
			 newPage(j);
		}
		else j = currentPage.getFirstRow();


		// A page that does not start at row 1 gets an up arrow at the top right, and its rectangle
		// is saved for touch.
		if(j > 1) {
			int origx = x ; int origy = y;
			 x = this.maxX - marginX - this.uparrow.getWidth() - iconPad;
			 upNavEnabled = true;
			 upNav[0] = x+iconPad; upNav[1]=y;
			 upNav[2] = x+iconPad + this.uparrow.getWidth();
			 upNav[3] = y + this.uparrow.getHeight();

			printString("", g,this.uparrow,Theme.foreground);
			x = origx; y = origy;
		}
		else upNavEnabled = false;


		RecordsIterator recItr = null;

		// With no working list yet, a rebuild is forced.
		if(filteredRecordsIterator == null) reload = true;

		// Rebuild the record list from the whole table, dropping any search filter. The handle is
		// taken anew: a sync reopens the table (Table.clearHandles).
		if(reload) {
			table = Table.getHandle(table.getTableName());
			filteredRecordsIterator = new RecordsIterator(table.metaData);
			// The source is reset before copying, and a record that fails to copy is logged and
			// skipped.
			recItr = readFromTable ? table.getIterator() : passedOnRecItr;
			recItr.reset();
			while(recItr.hasNext()) {
				try {
					filteredRecordsIterator.addRecord(recItr.getNext());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			reload = false;
		}

		// The working list is reused on every paint, so it is rewound first.
		filteredRecordsIterator.reset();
		recItr = filteredRecordsIterator;

		//skip the records before the first row of the current page
		int recCount = 1;
		// Skips the rows before the page start; for j = 12, eleven records are consumed.
		while(j > recCount && j!=1 && recItr.hasNext()) {
			recItr.getNext();
			recCount++;
		}

		int rowCount = 0;

		// When scrolled right, a left arrow is drawn at the left edge, half-way down the clip
		// area.
		if (firstColumnRendered > 0) {
			x = 0;
			int origy = y;
			 y = (g.getClipHeight()) / 2;

			this.leftNav[0] = x; this.leftNav[1] = y;
			this.leftNav[2] = x+this.leftindic.getWidth();
			this.leftNav[3] = y+this.leftindic.getHeight();
			g.drawImage(leftindic,x,y,0);
			y = origy;
			x = this.marginX;
		}

		this.tableBeginMarker = y;
		this.rowSizeMarker = -1;


		// Stops after a full page, past the table's record count, or when the working list runs
		// out.
		while (rowCount <= maxRows && j <= table.getRecCount() && recItr.hasNext()) {

			// The selected row gets a foreground-colored bar one font-height tall, and its text is
			// drawn in the background color.
			if(j == selectedRow) {
				g.setColor(Theme.foreground);
				g.fillRect(this.x, y, (this.maxX - (this.x + this.marginX)),
						g.getFont().getHeight());
			}

			if (j == selectedRow) g.setColor(Theme.background);
			else
				g.setColor(Theme.foreground);

			Record record = recItr.getNext();
			recCount++;


			for (int i = firstColumnRendered; i < md.getNumCols(); i++) {

				Element element = md.getElement(i);
				if( j == selectedRow) {
					selectedPKey = record.get(table.metaData.getKey());
				}

				// DATE values are printed through toString; other types go through getAsString.
				if (element.getType() == MetaData.DATE) {
					printString(record.get(element.getName()).toString(),g, columnSizes[i]);
				}
				else {
					printString(record.getAsString(element.getName()),g, columnSizes[i]);
				}
				// A row stops at the right margin, and moreColumns is set if that was not the last
				// column.
				if (x < maxX - marginX) continue;
				else {
					if (i != md.getNumCols() - 1) moreColumns = true;
					break;
				}
			}

			alternate = !alternate;
			rowCount++;

			// Breaking before j++ leaves j on the last row drawn when the page is full.
			if(rowCount >= maxRows) {
				break;
			}

			newLine(g);
			if(separator) {
				g.setColor(200,200,200);
				g.drawLine(marginX, y+halfil, maxX-marginX,y+halfil);
				g.setColor(245,245,245);
				g.drawLine(marginX, y+halfil+1, maxX-marginX,y+halfil+1);
				//adjust marker for touch events
				y+=(padY+2);
				// For example, a table top of 60 and y of 82 after the first separator give a
				// pitch of 22.
				if(rowSizeMarker == -1) rowSizeMarker = y - tableBeginMarker;

			}
			j++;

		}

		// A full page ends at j; otherwise j has already moved one past the last row, so 5 records
		// drawn from row 1 give a last row of 5.
		if(rowCount >= maxRows)
					currentPage.setLastRow(j);
		else
				currentPage.setLastRow((j > 1)?j-1:1);

		// Right arrow at the right edge, half-way down, with its touch rectangle.
		if (moreColumns) {
			x = this.maxX-this.rightindic.getWidth();
			int origy = y; y = (g.getClipHeight())/2;
			this.rightNav[0] = x; this.rightNav[1] = y;
			this.rightNav[2] = x+this.rightindic.getWidth();
			this.rightNav[3] = y+this.rightindic.getHeight();

			g.drawImage(rightindic,x,y,0);
			y = origy;
		}

		// Records left after the last drawn row give a down arrow at the bottom right.
		if(recItr.hasNext()) {
				int origx = x  ; 	int origy = y;
				x = this.maxX - marginX - this.downarrow.getWidth() - iconPad;
				y = g.getClipHeight() - marginY - this.downarrow.getHeight();
				this.downNavEnabled = true;
				downNav[0] = x+iconPad; downNav[1]=y;
				downNav[2] = x+iconPad + downarrow.getWidth();
				downNav[3] = y + downarrow.getHeight();
				printString("", g,downarrow,Theme.foreground);
				y = origy; x= origx;
			}
			else downNavEnabled = false;


			//only add editProp command if the table has master data
			if (table.metaData.isHasMasterData()) {
				// Runs on every paint; under MIDP, adding a command the screen already has does
				// nothing.
				addCommand(editPropCmd);
			}
			addCommand(filterCmd);
			addCommand(exportCmd);
			addCommand(backCmd);
			addCommand(viewCmd);

			//only add add cmd if required
			if(this.addWidget) addCommand(addCmd);

			if(!reportsProcessed)
		{
			Vector reports = null;
			String tableName = table.getTableName();
			// VANILLA and PROPERTIES tables look up reports by their own name; template instances
			// use the part before the first underscore plus "<Template>", so "orders_7" becomes
			// "orders<Template>".
			if((table.metaData.getTableVersion()) == MetaData.VANILLA||(table.metaData.getTableVersion()) == MetaData.PROPERTIES){
				reports = Report.getReport(tableName);
			}
			if(table.metaData.getTableVersion()==MetaData.TEMPLATEINST){
				tableName = tableName.substring(0,tableName.indexOf("_")).concat("<Template>");
				reports = Report.getReport(tableName);
			}

			if(reports!=null)
			{
				// Only the first report is used, and its name becomes a command label that
				// commandAction compares against.
				sumreport = (AbstractReport)reports.elementAt(0);
				sumreport.setTableName(tableName);
				repName = sumreport.getReportName();
				addCommand(new Command(repName, Command.ITEM, 0));
			}
			reportsProcessed = true;

		}
			this.setCommandListener(this);

	}

	/**
	 * Targets are tried in order: right arrow, left arrow, up arrow, down arrow, then a data row.
	 * An arrow's rectangle stays all zeros until it is drawn, and the strict comparisons never
	 * match an all-zero rectangle.
	 */
	public void pointerPressed(int x, int y) {

		if(x > this.rightNav[0] && y > this.rightNav[1] &&
				x < this.rightNav[2] && y < this.rightNav[3]) {
			pgRight();
			repaint();
			return;
		}

		if(x > this.leftNav[0] && y > this.leftNav[1] &&
			x < this.leftNav[2] && y < this.leftNav[3]) {
			pgLeft();
			repaint();
			return;
		}

		if(this.upNavEnabled &&
				x > this.upNav[0] && y > this.upNav[1] &&
				x < this.upNav[2] && y < this.upNav[3])	{
			// Selecting the page's first row lets pgUp step one above it, onto the previous page.
			this.selectedRow = this.currentPage.getFirstRow();
			pgUp();
			repaint();
			return;
		}

		if(this.downNavEnabled &&
				x > this.downNav[0] && y > this.downNav[1] &&
				x < this.downNav[2] && y < this.downNav[3])	{
			// Selecting the page's last row lets pgDown step one past it, onto the next page.
			this.selectedRow = this.currentPage.getLastRow();
			pgDown();
			repaint();
			return;
		}
		
		// rowSizeMarker stays -1 when no row was drawn, and stepping by it would never pass y.
		if(y > this.tableBeginMarker && this.rowSizeMarker > 0){
			int selectedY = this.tableBeginMarker;
			int row = 0;
			// Counts row pitches until passing y; with a top of 60, a pitch of 22 and y of 100,
			// this gives 82 and then 104, so row 2.
			do {
				selectedY+= this.rowSizeMarker;
				row++;
			}while(selectedY < y);

			// Converts to a list position; on a page starting at row 12, row 2 of the page is 13.
			if(this.currentPage != null) row = this.currentPage.getFirstRow() - 1+ row;
			this.selectedRow = row;
			repaint();
		}
	}


	/**
	 * On the newest horizontal page, with columns remaining, the current start is recorded unless
	 * it matches the last one recorded, and the view jumps to lastColumnRendered. When behind
	 * after pgLeft, it steps forward to the stored start, or to lastColumnRendered once past the
	 * stored ones. Example: starts [0, 4] at page 1 (column 4) go to page 2 at lastColumnRendered.
	 */
	private void pgRight() {
			//do nothing if you have no more columns
			if(currentHorzPage == pageStarts.size()){

				if(moreColumns){
					if(pageStarts.size() == 0)
									pageStarts.addElement(new Integer(firstColumnRendered));
					else {
					 int lastStart = 	((Integer)pageStarts.elementAt(currentHorzPage -1)).intValue();
					 if(firstColumnRendered != lastStart)
						pageStarts.addElement(new Integer(firstColumnRendered));
					}
					firstColumnRendered = lastColumnRendered;

				currentHorzPage = pageStarts.size();
			}

			}

			else if(currentHorzPage < pageStarts.size()) {
				currentHorzPage++;
				firstColumnRendered = lastColumnRendered;
				if(currentHorzPage > 0 && currentHorzPage < pageStarts.size())
					  firstColumnRendered = ((Integer)pageStarts.elementAt(currentHorzPage)).intValue();
			}
		}
			
	/**
	 * On the first horizontal page this leaves the table for previousWidget instead, setting
	 * reload when one exists so the next table shown rebuilds its list.
	 */
	private void pgLeft() {

		if(pageStarts.size() > 0 && currentHorzPage > 0) {
			currentHorzPage--;
			firstColumnRendered = ((Integer)pageStarts.elementAt(currentHorzPage)).intValue();
		}
			else {
                            if(previousWidget != null) reload = true;
                            display.setCurrent(previousWidget);
                        }
			
	}

	/**
	 * Crossing the page's last row either opens a page starting at the new row, when on the newest
	 * page, or moves to the next stored page; the 1-based pagePtr is pre-incremented, then 1 is
	 * subtracted to get the index.
	 */
	private void pgDown() {
		if(selectedRow < filteredRecordsIterator.getRecordCount()) {
			selectedRow++;
			if(selectedRow > currentPage.getLastRow()) {
                            if(pagePtr == pages.size()) {

				newPage(selectedRow);
                            }
                            else  currentPage = (PageView)pages.elementAt(++pagePtr - 1);
                        }
		}
		}
		
	/**
	 * Crossing above the page's first row moves to the previous stored page; for example, pagePtr
	 * 3 becomes 2 and index 1 is used, and pagePtr 2 becomes 1 and index 0 is used.
	 */
	private void pgUp() {
		if(selectedRow > 1) {
			selectedRow--;
			if(selectedRow < currentPage.getFirstRow()) {
				currentPage = (PageView)pages.elementAt(--pagePtr > 1 ?pagePtr -1 :0);
				}
				
		}
		}


		/**
		 * Opens the record whose key paint captured, passing the table name, the key, and an SMS
		 * marker when this widget's parameters carry SMS.
		 */
		private void doFire() {
			if(selectedRow <= filteredRecordsIterator.getRecordCount()) {
				String keyValue = selectedPKey.toString();
				KRecordViewer recViewer = new KRecordViewer("Record Details",display,this,table.getTableName(),keyValue);
				Hashtable parms = new Hashtable();
				parms.put("TABLENAME",table.getTableName());
				parms.put("KEY",keyValue);
				String sms = null;
				if(paramMap!=null)sms = (String)paramMap.get("SMS");
				if(sms!=null)parms.put("SMS","SMSWidget");
				recViewer.setParameters(parms);
				recViewer.render();
				this.display.setCurrent(recViewer);

			}
			}
			

		
	/**
	 * Arrow keys page or move the selection, FIRE opens the selected record, and every key
	 * triggers a repaint.
	 */
	public void keyPressed(int keyCode) {

		int gameAction = getGameAction(keyCode);

		if(gameAction == Canvas.RIGHT) {
				pgRight();
		}
		else if(gameAction == Canvas.LEFT) {
				pgLeft();
		}
		else if(gameAction == Canvas.UP) {
			pgUp();
		}
		else if(gameAction == Canvas.DOWN){
			pgDown();
		}
		else if (gameAction == Canvas.FIRE) {
			doFire();
		}

		repaint();
	}

	/**
	 * Takes effect at the next rebuild of the working list.
	 */
	public void setReadFromTable(boolean readFromTable) {
		this.readFromTable = readFromTable;
	}

	/**
	 * md is set here, and paint depends on it.
	 */
	public void render() {
		String tablename = (String)paramMap.get("TABLENAME");
		table = Table.getHandle(tablename);
		md = table.metaData;
		readyToRender = true;
		repaint();
	}

	/**
	 * Pages are only appended, so later pages stay stored for pgDown to reuse.
	 */
	private void newPage(int firstRow) {
		currentPage = new PageView(firstRow);
		pages.addElement(currentPage);
		pagePtr = pages.size();
	}



	/** Creates a ChoiceGroup with the list of all columns to
	 * choose the filter value
	 * @return the column choice group
	 */
	private ChoiceGroup getColumnNameCG() {
		// Built once, leaving out SMALLIMAGE and DATE columns, which the search does not match
		// against.
		if(this.colNameCG == null) {
			colNameCG = new ChoiceGroup("Column",ChoiceGroup.POPUP);
			for(int i =0; i < this.table.metaData.getNumCols();i++) {
				Element element = table.metaData.getElement(i);
				if(element.getType() != MetaData.SMALLIMAGE &&
						element.getType() != MetaData.DATE  )
					colNameCG.append(element.getName(),null);
			}
		}

		return colNameCG;

	}

	private TextField getColValueTF() {
		if(this.colValueTF== null) {
			colValueTF = new TextField("matches","",10,TextField.ANY);
		}

		return this.colValueTF;
	}

	/**
	 * Built once, with a header image as wide as this canvas; its Ok command comes back to
	 * commandAction here.
	 */
	private Form getQueryForm() {
		if(this.queryForm == null) {

			
			Image imgHeader =  new lyteImageUtils().createHeader(this.getWidth(), "Search");
			ImageItem imgHeaderItem = new ImageItem("", imgHeader, ImageItem.LAYOUT_LEFT, "");
			

				queryForm = new Form("Search",
						new Item[]{imgHeaderItem,getColumnNameCG(),getColValueTF()});

				Command okCmd = new Command("Ok",Command.ITEM,0);
				queryForm.addCommand(okCmd);
				queryForm.setCommandListener(this);

		}

		return queryForm;
	}


	/**
	 * Keeps the rows whose chosen column, as a string, starts with the entered text, ignoring
	 * case. Non-matching rows are collected first and removed after the walk, so the list is not
	 * changed while iterating. The search applies to the already narrowed list, so repeated
	 * searches narrow further until a reload. Blank text changes nothing.
	 */
	private void filterRecords() {
		String colName = colNameCG.getString(colNameCG.getSelectedIndex());
		String colValue = colValueTF.getString().trim();
		boolean res = false;

		if(!colValue.equalsIgnoreCase("")) {
			filteredRecordsIterator.reset();
			Vector delRecs = new Vector(); int i = 0;
			while(filteredRecordsIterator.hasNext()) {
				Record rec = filteredRecordsIterator.getNext();
				res = rec.getAsString(colName).toUpperCase().startsWith(
											colValue.toUpperCase());
				if(!res) {
					delRecs.addElement(rec);
				}
			}

			for(i =0; i < delRecs.size();i++) {
				filteredRecordsIterator.shiftDeleteRecord((Record)delRecs.elementAt(i));
			}
			
		}

	}


	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command command, Displayable displayable) {

		String label = command.getLabel();

		// While the search form is shown, only its Ok is handled.
		if(this.display.getCurrent() == this.queryForm) {
			if(label.equalsIgnoreCase("Ok")) {
				filterRecords();
				// The result starts on its own first page, with its first row selected.
				selectedRow = 1;
				currentPage = null;
				pages.removeAllElements();
				this.display.setCurrent(this.prevDisplayable);
				repaint();
			}
		} else {

			// The checks below are separate ifs, each matching one label, and each new screen is
			// handed to the notifier with code 1.
			if (command.getLabel().equals("Add Record")) {

				com.beltevex.lytemobile.widgets.AbstractWidget addWidget = new AddWidget(
						"Add " + table.getTableName(), notifier);
				Hashtable param = new Hashtable();
				param.put("TABLENAME", table.getTableName());
				addWidget.setParameters(param);
				addWidget.setPreviousWidget(this);
				addWidget.render(display);
				notifier.notify((byte) 1, addWidget);
			}

			if (command.getLabel().equals("View")) {
				this.doFire();
			}

			if (command.getLabel().equals("Properties")) {
				com.beltevex.lytemobile.widgets.AbstractWidget editTemplate = new AddMasterWidget(
						"Properties", notifier);
				Hashtable param = new Hashtable();
				param.put("TABLENAME", table.getTableName());
				editTemplate.setParameters(param);
				editTemplate.setPreviousWidget(this);
				((AddMasterWidget) editTemplate).setStep((short) 2);
				editTemplate.render(display);
				notifier.notify((byte) 1, editTemplate);
			}

			if (label.equalsIgnoreCase("Search")) {
				// Saved so Ok can return to this screen.
				this.prevDisplayable = display.getCurrent();
				this.display.setCurrent(getQueryForm());
			}
			if (label.equalsIgnoreCase("Export")) {
				ExportTablewidget expWidget = new ExportTablewidget(this.table.getTableName(),notifier);
				expWidget.setParameters(this.paramMap);
				expWidget.setPreviousWidget(this);
				expWidget.render(display);
				notifier.notify((byte) 1, expWidget);

			}
			// Back is passed on only when there is a previous widget to show.
			if (command.getLabel().equals("Back") && this.getPreviousWidget() != null)
				notifier.notify((byte) 1, this.getPreviousWidget());

			// The report command's label is its report's name, set on the first paint.
			if(label.equalsIgnoreCase(repName))
			{
				KSumReportViewer repViewer = new KSumReportViewer(sumreport.getReportNameType(),
							display,(SumReport)sumreport);
				Hashtable params = new Hashtable();
				params.put("TABLENAME",table.getTableName());
				repViewer.setParameters(params);
				repViewer.setPreviousWidget(this);
				repViewer.render();
				notifier.notify((byte) 1, repViewer);
			}
		}
	}
}
