/*
 * Shows the records of a stored table as a paged grid limited to a sum report's display columns,
 * with boxed totals for its operation columns. render() reads TABLENAME and an optional
 * KEYVALUEVECTOR from paramMap, and only then does paint draw anything. Each paint builds the
 * column widths, draws the headers, sums every row, then draws the rows of the current row page.
 * keyPressed moves between column pages (pageStarts) and row pages (pages), or opens the selected
 * record. The Search form narrows the rows by a case-insensitive prefix match, and Export hands
 * the same parameters to an export widget.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.reports.SumReport;
import com.beltevex.lytemobile.utils.lyteImageUtils;
import com.beltevex.lytemobile.widgets.ExportTablewidget;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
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

public class KSumReportViewer extends AbstractWidget implements CommandListener{

	private static int HIGHLIGHT = 0x66FF;


	/**
	 * 1-based position of the selected row among the rows shown, counted in iterator order or
	 * keyValues order.
	 */
	private int selectedRow = 1;
	private int firstColumnRendered = 0;
	private int lastColumnRendered = 0;
	/**
	 * First column index of each horizontal page passed with RIGHT, so LEFT can restore it.
	 */
	private Vector pageStarts = new Vector();
	boolean moreColumns = false;
	int currentHorzPage = 0;
	private boolean firstRun = true;
	int maxRows = 0;
	/**
	 * 1-based position of currentPage in pages; newPage sets it to pages.size().
	 */
	int pagePtr = 0;
	PageView currentPage = null;		
	private Vector pages = new Vector();	

	private MetaData md;
	private Table table;	
	private Object selectedPKey = null;
	private Form queryForm = null;
	private ChoiceGroup colNameCG = null;
	private TextField colValueTF = null;
	/**
	 * Working copy of the table's records; a search deletes non-matching records from it, and it
	 * is rebuilt from the table when null or when reload is set.
	 */
	private RecordsIterator filteredRecordsIterator = null;
	Displayable prevDisplayable = null;
	/**
	 * Static, so it is shared by every instance; LEFT on the first column page sets it so the next
	 * paint rebuilds the working copy.
	 */
	public static boolean reload = true;
	private Command filterCmd = new Command("Search",Command.ITEM,1);
	private Command exportCmd = new Command("Export",Command.ITEM,2);
	
	protected boolean separator=true;
	private static Image rightindic=null;
	private SumReport sumreport;
	/**
	 * Running total per operation column name: a Long for INTEGER, a Double for FLOAT, null for
	 * other types.
	 */
	private Hashtable sumCols=new Hashtable();
	/**
	 * The display columns of md, in md's order; built on the first paint only.
	 */
	private MetaData reportMD;
	/**
	 * Optional record keys; when set they fix which rows are shown and their order, and records
	 * are fetched by key.
	 */
	private Vector keyValues;
	/**
	 * Pixel widths indexed like reportMD.
	 */
	int[] columnSizes;

	static {
		try{
			// Any failure here is swallowed and leaves rightindic null.
			rightindic=Image.createImage(classForName("com.beltevex.lytemobile.kaos.AbstractWidget").getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/rightarrow.png"));
		} catch(Exception e){}
	}

	/**
	 * Draws nothing until render() has read the parameters and set readyToRender.
	 */
	public KSumReportViewer(String label, Display display, SumReport sumreport) {
		super(label, display);
		this.paintBackground = true;
		this.sumreport=sumreport;
	}




	/**
	 * Counts the rows of font height plus padY that fit below the current y, which already
	 * includes the header. Example: clip height 320, padY 4, y 40, font height 16 gives
	 * (320-4-40)/20 = 13.
	 */
	private void init(Graphics g)
	{
		firstRun=false;
		maxRows = (g.getClipHeight()-padY - y)/ (g.getFont().getHeight()+padY);
	}


	private void calcColSizes(Graphics g)
	{
		// Rebuilt on each paint, since the font comes from the Graphics being drawn.
		columnSizes = new int[reportMD.getNumCols()];

		for(int i=0;i<reportMD.getNumCols();i++)
		{
			Element element = reportMD.getElement(i);
			columnSizes[i] = getColSize(element.getType(),g);
		}
	}

	/**
	 * Width is a fixed character count times the width of 'w'. Example: INTEGER with 'w' at 7 px
	 * gives 8*7 = 56; a type not listed gives 0.
	 */
	private int getColSize(byte type,Graphics g)
	{
		int chars=0;
		
		switch(type)
		{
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

		return chars * g.getFont().charWidth('w');
	}

	protected void paint(Graphics g)
	{
		if(!readyToRender)
			return;


		g.setColor(0xffffff);
		g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());		
		
		x = marginX;
		y = marginY;
		maxX = g.getClipWidth();
		g.setColor(0);
		super.paint(g);


		y +=marginY;
		boolean alternate=false;

		int i,j;

		// Both this block and init below test firstRun; init clears it, so it must run after this.
		if(firstRun) 
		{
			separator=sumreport.isShowRecs();
			reportMD = new MetaData();
			for(i=0;i<md.getNumCols();i++){
				Element element = md.getElement(i);
				if(sumreport.getDisplayCols().indexOf(element.getName())>=0)
					// LINK columns are links to another table
					if(element.getType() == MetaData.LINK)
						reportMD.addLink(element.getName(), ((LinkElement)element).getLinkTable(), ((LinkElement)element).getLinkField());
					else
						reportMD.add(element.getName(), element.getType());
			}
		}

		calcColSizes(g);

		moreColumns = false;

		// The header that pushes x to maxX marks lastColumnRendered, which becomes the first
		// column of the next page on RIGHT.
		for(i=firstColumnRendered;i<reportMD.getNumCols();i++)
		{
			Element element = reportMD.getElement(i);

			// render header
			printBoxedString(element.getName(),g, columnSizes[i], Theme.foreground);

			if(x < maxX) continue;
			
			if(i<reportMD.getNumCols()-1) moreColumns = true;
			lastColumnRendered = i;
			break;
		}


		if(firstRun)
			init(g);

		int halfil= padY/2;

		//render Entries
		newLine(g);
		

		// j is the 1-based first row of the current page; the first paint creates a page starting
		// at row 1.
		j=1;
		if(currentPage == null) newPage(j);
		else j = currentPage.getFirstRow();


		// Totals restart on every paint. INTEGER starts as Long 0, FLOAT as Double 0, other types
		// as null.
		for(i=0;i<reportMD.getNumCols();i++)
		{
			Element element = reportMD.getElement(i);
			if(sumreport.getOpCols().indexOf(element.getName())>=0)
			{
				Object val=null;
				if(element.getType()==MetaData.INTEGER) val=new Long(0);
				if(element.getType()==MetaData.FLOAT) val=new Double(0);
				sumCols.put(element.getName(),val);
			}
		}

		RecordsIterator recItr = null;
		if(filteredRecordsIterator == null){
			reload = true;
		}
		if(reload){
			// Every table record is copied in; a record that fails is printed and skipped.
			filteredRecordsIterator = new RecordsIterator(table.metaData);
			recItr = table.getIterator();
			while(recItr.hasNext()){
				try{
					filteredRecordsIterator.addRecord(recItr.getNext());
				}catch(Exception ex){ex.printStackTrace(); }
			}
			reload = false;
		}

		// The totals take every row of the report, whichever page and columns are shown.
		filteredRecordsIterator.reset();
		// Without keyValues the loop runs until the iterator is exhausted; with them, row counts
		// through the keys. A record that cannot be fetched is skipped, since continue still
		// advances row.
		for(int row=1; keyValues == null ? filteredRecordsIterator.hasNext() : row<=keyValues.size(); row++)
		{
			Record record=null;
			try{
				record = keyValues == null ? filteredRecordsIterator.getNext() : filteredRecordsIterator.getRecord(keyValues.elementAt(row-1));
			}catch(MobileException ex){ continue; }
			for(int col=0; col<reportMD.getNumCols();col++)
			{
				Element element = reportMD.getElement(col);
				if(sumreport.getOpCols().indexOf(element.getName())>=0)
				{
					// INTEGER values are read as Integer and summed into a Long. FLOAT values are
					// read as Float and summed into a Double.
					if(element.getType()==MetaData.INTEGER) {Long sum=(Long)sumCols.get(element.getName());if(sum==null)sum=new Long(0);sumCols.put(element.getName(),new Long(sum.longValue()+((java.lang.Integer)record.get(element.getName())).intValue()));}
					if(element.getType()==MetaData.FLOAT) {Double sum=(Double)sumCols.get(element.getName());if(sum==null)sum=new Double(0);sumCols.put(element.getName(),new Double(sum.doubleValue()+((Float)record.get(element.getName())).floatValue()));}
				}
			}
		}

		// Advances the iterator past the j-1 rows before this page. Example: j=14 calls getNext 13
		// times as i goes from 1 to 14. With keyValues, records are fetched by key instead.
		filteredRecordsIterator.reset();
		recItr = filteredRecordsIterator;
		i=1;		
		while(j>i && j!=1 && recItr.hasNext())
		{
			recItr.getNext();
			i++;
		}
		int rowCount=0;
		int totalRecCount = 0;
		if(keyValues == null)
			totalRecCount = filteredRecordsIterator.getRecordCount();
		else 
			totalRecCount = keyValues.size();
		

		// The key of the selected row is taken anew as it is drawn; a row whose record cannot be
		// read leaves it null.
		selectedPKey = null;
		// Stops after maxRows counted rows, past the last row, or when the iterator runs out.
		while(rowCount<=maxRows && j<=totalRecCount && recItr.hasNext())
		{

			// selected row
			if(j==selectedRow && sumreport.isShowRecs()){
				g.setColor(Theme.foreground);
				// The bar spans from x to maxX-marginX and is one font height tall.
				g.fillRect(x,y,maxX-(x+marginX),g.getFont().getHeight());
			}
			if(j==selectedRow) g.setColor(Theme.background);
			else g.setColor(Theme.foreground);
			Record record=null;
			if(keyValues == null)
				record = recItr.getNext();
			else{
				try{
					record = recItr.getRecord(keyValues.elementAt(j-1));
				}catch(MobileException ex){}				
			}
			i++;
			for(int col=firstColumnRendered; col<reportMD.getNumCols();col++)
			{
				Element element = reportMD.getElement(col);
				// When records are hidden, nothing is drawn. rowCount never grows, so the loop runs
				// through every remaining record.
				if(!sumreport.isShowRecs() || record==null) continue;
				
				if(j==selectedRow)
					selectedPKey = record.get(table.metaData.getKey());
				// DATE values are drawn with the stored object's toString; other types use
				// getAsString.
				if(element.getType() == MetaData.DATE)
					printString(record.get(element.getName()).toString(), g, columnSizes[col]);
				else
					printString(record.getAsString(element.getName()),g, columnSizes[col]);
				// The cell that reaches maxX-marginX is the last drawn on this row.
				if(x < maxX - marginX) continue;
				if(col != reportMD.getNumCols()-1)
					moreColumns = true;
				break;
			}


			// On reaching maxRows the loop breaks before j++, so j stays on the last row drawn.
			if(sumreport.isShowRecs()){
				alternate = !alternate;
				rowCount++;
				if(rowCount>=maxRows)
					break;
				newLine(g);
			}
			// Two grey lines are drawn under each row, and y moves on by padY+2.
			if(separator)
			{
				g.setColor(200,200,200);
				g.drawLine(marginX,y+halfil,maxX-marginX,y+halfil);
				g.setColor(245,245,245);		
				g.drawLine(marginX,y+halfil+1,maxX-marginX,y+halfil+1);
				y+=padY+2;
			}
			j++;
		}

		//show op cols
		if(j>=totalRecCount)
			for(int col=firstColumnRendered; col<reportMD.getNumCols();col++)
			{
				Element element = reportMD.getElement(col);
				if(sumreport.getOpCols().indexOf(element.getName())>=0)
				{
					x=marginX;
					for(int k=firstColumnRendered;k<col;k++)
						x+=columnSizes[k];
					printBoxedString(sumCols.get(element.getName()).toString(),g, columnSizes[col], Theme.highlight);
				}
			}

		// A full page ends at j; otherwise j is one past the last row. Example: maxRows 13 from
		// row 1 gives lastRow 13.
		if(rowCount>=maxRows) currentPage.setLastRow(j);
		else currentPage.setLastRow(j>1 ? j-1 :1 );


		if(moreColumns)
		{
			// The arrow is drawn at the right edge, halfway down the clip.
			x=maxX - rightindic.getWidth();
			int origy=y;
			y=g.getClipHeight()/2;
			g.drawImage(rightindic,x,y,0);
			y=origy;
		}

		
		
		// Commands and listener are set again on every paint.
		this.addCommand(filterCmd);		
		this.addCommand(exportCmd);
		this.addCommand(this.backCmd);
		this.setCommandListener(this);
		
	}

	public void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);

		// On the newest column page, the current first column is pushed unless it repeats the last
		// pushed start, then the view moves to lastColumnRendered. Example: starts 0 then 4: RIGHT
		// pushes 0 and shows column 4, LEFT goes back to 0, and RIGHT again reuses
		// lastColumnRendered.
		if (gameAction == Canvas.RIGHT){
			if(currentHorzPage==pageStarts.size())
			{
				if(moreColumns)
				{
					if(pageStarts.size()==0)
						pageStarts.addElement(new Integer(firstColumnRendered));
					else
					{
						if( firstColumnRendered != ((Integer)pageStarts.elementAt(currentHorzPage-1)).intValue())
							pageStarts.addElement(new Integer(firstColumnRendered));
					}
					firstColumnRendered = lastColumnRendered;
					currentHorzPage = pageStarts.size();
				}
			}
			else if(currentHorzPage<pageStarts.size())
			{
				currentHorzPage++;

				firstColumnRendered = lastColumnRendered;
				if(currentHorzPage > 0 && currentHorzPage < pageStarts.size())				
					firstColumnRendered = ((Integer)pageStarts.elementAt(currentHorzPage)).intValue();
			}
		}
		else if (gameAction == Canvas.LEFT){
			// On the first column page LEFT leaves to previousWidget instead.
			if(pageStarts.size()>0 && currentHorzPage>0)
			{
				currentHorzPage--;
				firstColumnRendered = ((Integer)pageStarts.elementAt(currentHorzPage)).intValue();
			}
			else 
			{
				if(this.previousWidget!=null) {
					reload = true;
				}
				this.display.setCurrent(this.previousWidget);
			}
		} else if (gameAction == Canvas.UP) {
			// Moving above the page's first row steps pagePtr back. Example: pagePtr 3 becomes 2
			// and selects index 1; pagePtr 2 becomes 1 and selects index 0.
			if (selectedRow > 1) {
				selectedRow--;
				if(selectedRow<currentPage.getFirstRow())
				{
					currentPage=(PageView)pages.elementAt(--pagePtr > 1 ? pagePtr - 1 : 0);
				}
			}
		} else if (gameAction == Canvas.DOWN) {
			// The bound is the rows shown: the records a search left, or the keys in keyValues.
			if (selectedRow < (keyValues == null ? filteredRecordsIterator.getRecordCount() : keyValues.size())) {
				// Moving below the page's last row creates a page starting at selectedRow when on
				// the newest page, otherwise moves on. Example: pagePtr 2 becomes 3 and selects
				// index 2.
				selectedRow++;
				if(selectedRow > currentPage.getLastRow())
				{
					if ( pagePtr == pages.size()) newPage(selectedRow);
					else currentPage = (PageView) pages.elementAt(++pagePtr - 1);
				}
			}
		} else if(gameAction == Canvas.FIRE && sumreport.isShowRecs() && selectedPKey != null && selectedRow<=(keyValues == null ? table.getRecCount() : keyValues.size())){
			
			// selectedPKey is the key captured for the selected row during the last paint; a
			// report without its records, or a row whose record cannot be read, shows no row to
			// select.
			String keyValue = selectedPKey.toString();
			// The viewer gets TABLENAME and KEY; an SMS entry in paramMap is passed on as
			// "SMSWidget".
			KRecordViewer recViewer = new KRecordViewer("Record Details",display, this, table.getTableName(), keyValue);
			
			//set Parameters
			Hashtable parms = new Hashtable();
			parms.put("TABLENAME", table.getTableName());
			parms.put("KEY", keyValue);
			String sms = null;
			if(paramMap != null)
				sms = (String)paramMap.get("SMS");
			if(sms != null)
				parms.put("SMS",
					      "SMSWidget");
			recViewer.setParameters(parms);
			recViewer.render();
			display.setCurrent(recViewer);					
		}
		// Repaints after every key, so the selection and page changes show at once.
		repaint();
	}



	/**
	 * paramMap must already hold TABLENAME; KEYVALUEVECTOR may be absent.
	 */
	public void render() {

		// get the table name
		String tablename = (String)paramMap.get("TABLENAME");
		keyValues = (Vector)paramMap.get("KEYVALUEVECTOR");
		// get the corresponding metadata from store
		table = Table.getHandle(tablename);
		md = table.metaData;

		
		readyToRender = true;
		repaint();
	}

	/**
	 * Appends the page and makes it current, with pagePtr at its 1-based position.
	 */
	private void newPage(int firstRow)
	{
		currentPage= new PageView(firstRow);
		pages.addElement(currentPage);
		pagePtr = pages.size();
	}

	/**
	 * Built once; it offers columns of the whole table, not only the report's display columns.
	 */
	private ChoiceGroup getColumnNameCG() {
		if (colNameCG == null) {
			colNameCG = new ChoiceGroup("Column",Choice.POPUP);
			for (int i = 0; i < table.metaData.getNumCols(); i++) {
				Element element = table.metaData.getElement(i);
				// SMALLIMAGE and DATE columns are not offered as search columns.
				if(element.getType()!=MetaData.SMALLIMAGE && element.getType()!=MetaData.DATE)
					colNameCG.append(element.getName(), null);
			}
		}
		return colNameCG;
	}


	private TextField getColValueTF() { 
		if (colValueTF == null) {
			colValueTF = new TextField("matches" , "",10,TextField.ANY);
		}
		return colValueTF;
	}


	/**
	 * Built once; its Ok command is handled by this class's commandAction.
	 */
	private Form getQueryForm() {
		if (queryForm == null) {
			Image imgHeader = (new lyteImageUtils()).createHeader(getWidth(),"Search");
			ImageItem imgHeaderItem = new ImageItem("",imgHeader,ImageItem.LAYOUT_LEFT,"");

			queryForm = new Form("Search",new Item[]{imgHeaderItem,getColumnNameCG(),getColValueTF()});
			Command okCmd = new Command("Ok",Command.ITEM,0);
			queryForm.addCommand(okCmd);
			queryForm.setCommandListener(this);						
		}
		return queryForm;
	}


	/**
	 * Keeps rows whose column value starts with the entered text, ignoring case: "ab" keeps "Abc".
	 * Empty text changes nothing. Filters add up: each search narrows the rows left by the
	 * previous one.
	 */
	private void filterRecords() {  
		String colName = colNameCG.getString(colNameCG.getSelectedIndex());
		String colValue = colValueTF.getString().trim();
		if (!colValue.equalsIgnoreCase("")) {
			if(keyValues == null){
				filteredRecordsIterator.reset();
				// Non-matching records are collected first and deleted after the loop, so the
				// deletions do not disturb the walk.
				Vector delRecs = new Vector();
				while (filteredRecordsIterator.hasNext()) {
					Record rec = filteredRecordsIterator.getNext();
					if (!rec.getAsString(colName).toUpperCase().startsWith(colValue.toUpperCase()
					)) {
						delRecs.addElement(rec);
					}
				}
				for (int i = 0; i < delRecs.size(); i++)
					filteredRecordsIterator.shiftDeleteRecord((Record) delRecs.elementAt(i));
			} else {
				// With keyValues, the key list itself is replaced by the matching keys; keys whose
				// record cannot be read are dropped.
				Vector filterRecs = new Vector();
				RecordsIterator recItr = table.getIterator();
				for (int i = 0; i < keyValues.size(); i++) {
					try {
						Record rec = recItr.getRecord(keyValues.elementAt(i));
						if (rec.getAsString(colName).toUpperCase().startsWith(colValue.toUpperCase()))
							filterRecs.addElement(keyValues.elementAt(i));
					} catch (MobileException ex) { ex.printStackTrace(); }
				}
				keyValues = filterRecs;
			}
	
		}
	}

	/**
	 * Ok counts only while the query form is current. It filters, returns to the screen saved when
	 * Search was chosen, and repaints.
	 */
	public void commandAction(Command c, Displayable d) {
		String label = c.getLabel();
		if(display.getCurrent() == queryForm){
			if(label.equalsIgnoreCase("Ok")){
				filterRecords(); 
				display.setCurrent(this.prevDisplayable);
				repaint();
			} 
		} else {
			if(label.equalsIgnoreCase("Search")){
				prevDisplayable = display.getCurrent();
				display.setCurrent(getQueryForm());
			}
			if(label.equalsIgnoreCase("Export")){
				// The export widget gets this widget's paramMap and is shown through the notifier
				// with code 1.
				ExportTablewidget expWidget = new ExportTablewidget(table.getTableName(),notifier);
				expWidget.setParameters(this.paramMap);
				expWidget.setPreviousWidget(this);
				expWidget.render(display);
				notifier.notify((byte) 1,expWidget);
			}
			if (c.getLabel().equals("Back")) 
				if(this.getPreviousWidget() != null)							
					this.notifier.notify((byte) 1,this.getPreviousWidget());
		}
	}
	
	/**
	 * A missing class is rethrown as NoClassDefFoundError with the same message.
	 */
	static Class classForName(String className) {
		  try {
		    return Class.forName(className);
		  } catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError(e.getMessage());
		  }
		}	
}
