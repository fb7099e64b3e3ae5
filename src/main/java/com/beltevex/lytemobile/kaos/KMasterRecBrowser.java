/*
 * Shows a table with one row per data file whose name starts with the template name given as
 * TABLENAME, each row being that file's master record, and opens tools for the chosen file. render
 * loads the template's master metadata and enables painting. Every paint rebuilds the file list
 * and the record iterator, so the iterator's rows and fileNames stay in step. Vertical paging
 * keeps PageView row ranges that are built as DOWN crosses the last row. Horizontal paging keeps
 * the start column of each earlier screen in pageStarts. Commands and FIRE hand new widgets to the
 * notifier, and the Search form filters rows by one column's value.
 */
package com.beltevex.lytemobile.kaos;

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
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.utils.WidgetUtils;
import com.beltevex.lytemobile.utils.lyteImageUtils;
import com.beltevex.lytemobile.widgets.AddMasterWidget;
import com.beltevex.lytemobile.widgets.DeleteSelectedFile;
import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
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

public class KMasterRecBrowser extends AbstractWidget implements CommandListener,Notifier {
    private Form queryForm = null;
    private ChoiceGroup colNameCG = null;
    private TextField colValueTF = null;
    /**
     * 1-based position of the highlighted row across the whole list, not within a page; 0 means
     * the list is empty and makes Open, Details and Delete do nothing.
     */
    private int selectedRow = 1;
    /**
     * Index of the leftmost column drawn; lastColumnRendered is the column whose header crossed
     * the right edge, which becomes the first column of the next horizontal screen.
     */
    private int firstColumnRendered = 0;
    private int lastColumnRendered = 0;
    /**
     * Start columns of the horizontal screens left behind by RIGHT, so LEFT can return to them;
     * currentHorzPage indexes into it and equals its size on the newest screen.
     */
    private Vector pageStarts = new Vector();
    boolean moreColumns = false;
    int currentHorzPage = 0;
    private boolean firstRun = true;
    /**
     * Rows that fit below the header, computed once by init on the first paint.
     */
    int maxRows = 0;
    /**
     * 1-based position of currentPage within pages, so pages.elementAt(pagePtr - 1) is the current
     * page.
     */
    int pagePtr = 0;
    PageView currentPage = null;
    private Vector pages = new Vector();
    private MetaData mastermd;
    private String templateName; // name of the template
    private Vector fileNames; // file names in directory having records based
    // on same template
    RecordsIterator recIter;
    /**
     * Search filter; readMasterRecords filters only when both are non-null, and the Ok handler
     * sets or clears them together.
     */
    private String filterCol = null;
    private String filterColValue = null;
    Displayable prevDisplayable = null;
    /**
     * Shared flag set when LEFT leaves this widget for its previous widget; nothing in this class
     * reads it.
     */
    public static boolean reload = true;
    /**
     * Command labels double as dispatch keys in commandAction, so renaming a label here needs the
     * matching string changed there.
     */
    private Command newCmd = new Command("Add New",Command.ITEM, 1);
    private Command editCmd = new Command("Details", Command.ITEM, 2);
    private Command filterCmd = new Command("Search", Command.ITEM, 3);
    private Command deleteCmd = new Command("Delete", Command.ITEM, 4);
    private Command viewCmd = new Command("Open", Command.OK, 5);
    /**
     * Pixel width of each master column, refreshed on every paint.
     */
    int[] columnSizes;

    public KMasterRecBrowser(String title, Display display) {
	super(title, display);
	paintBackground = true;
    }

    /**
     * Uses the space left below the current y, and each row needs one font height plus padY. E.g.
     * clip height 300, padY 2, y 40 and font height 14 give (300 - 2 - 40) / 16 = 16 rows.
     */
    private void init(Graphics g) {
	firstRun = false;
	maxRows = (g.getClipHeight() - padY - y)
		/ (g.getFont().getHeight() + padY);
    }

    private void calcColSizes(Graphics g) {
	columnSizes = new int[mastermd.getNumCols()];

	for (int i = 0; i < mastermd.getNumCols(); i++) {
	    Element e = mastermd.getElement(i);
	    columnSizes[i] = getColSize(e.getType(), g);
	}
    }

    /**
     * Width is a per-type character count times the width of 'w' in the current font; e.g. an
     * INTEGER column with 'w' 7 pixels wide gets 8 * 7 = 56 pixels. Types not listed get width 0.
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
	default:
	}

	return chars * g.getFont().charWidth('w');
    }

    protected void paint(Graphics g) {
	if (!readyToRender)
	    return;

	g.setColor(0xffffff);
	g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
	x = marginX;
	y = marginY;
	maxX = g.getClipWidth();
	g.setColor(0x000000);
	super.paint(g);
	y += marginY;
	boolean alternate = false;
	// Widths are recalculated on each paint because they depend on the Graphics font.
	calcColSizes(g);
	
	// read only the records needed depending upon the filter condition
	try {
	    // Rebuilds recIter and fileNames from the data directory on every paint, so added, edited
	    // or deleted files show up on the next repaint; an exception from it is caught and
	    // painting continues.
	    readMasterRecords();
	} catch (Exception e) {
	}

	// set the column titles
	for (int i = firstColumnRendered; i < mastermd.getNumCols(); i++) {
	    Element e = mastermd.getElement(i);
	    // A header that crosses maxX is still drawn, and its index is kept in lastColumnRendered
	    // as the start of the next horizontal screen.
	    printBoxedString(e.getName(), g, columnSizes[i], Theme.foreground);

	    if (x >= maxX) {
		moreColumns = true;
		lastColumnRendered = i;
		break;
	    }
	}

	if (firstRun)
	    init(g);

	// Cleared after the header so only the data rows decide whether RIGHT can move on; with no
	// rows it stays false.
	moreColumns = false;
	newLine(g);

	int j = 1;

	// With no page yet (first paint or after a new search), row 1 starts the first page; otherwise
	// drawing resumes at the current page's first row.
	if (currentPage == null)
	    newPage(j);
	else
	    j = currentPage.getFirstRow();

	// skip the records before the first row of the current page
	for (int skip = 1; skip < j && recIter.hasNext(); skip++)
	    recIter.getNext();

	// rowCount counts the rows drawn on this page; the loop stops after maxRows rows or when the
	// records run out.
	int rowCount = 0;
	while (rowCount <= maxRows && recIter.hasNext()) {
	    // make a rectangle for alternate row's background
	    if (j == selectedRow)
		g.setColor(Theme.lightColor);
	    else if (alternate)
		g.setColor(Theme.ALT1);
	    else
		g.setColor(Theme.ALT2);

	    // The highlight or alternating background runs from x to the right margin and is one font
	    // height tall.
	    g.fillRect(x, y, maxX - (x + marginX), g.getFont().getHeight());

	    if (j == selectedRow)
		g.setColor(0xffffff);
	    else
		g.setColor(Theme.foreground);

	    Record rec = recIter.getNext();

	    // now print each column in tabular form
	    for (int i = firstColumnRendered; i < mastermd.getNumCols(); i++) {
		Element e = mastermd.getElement(i);
		String value = rec.get(e.getName()).toString();
		value = value.trim();
		printString(value, g, columnSizes[i]);

		// A cell reaching the right margin ends the row; moreColumns is set only when columns
		// remain after it.
		if (x >= maxX - marginX) {
		    if (i != mastermd.getNumCols() - 1) {
			moreColumns = true;
		    }

		    break;
		}
	    }

	    alternate = !alternate;
	    rowCount++;

	    // Breaking before j++ leaves j on the last drawn row, so a full page records j itself as
	    // its last row.
	    if (rowCount >= maxRows) {
		break;
	    }

	    newLine(g);
	    j++;
	}

	// No rows drawn means selectedRow 0, which Open, Details and Delete treat as nothing selected.
	if (rowCount == 0)
	    selectedRow = 0;

	// A short page ends with j one past its last row. E.g. a page starting at 6 with only records
	// 6 and 7 left ends with j at 8, so its last row is 7; an empty list gives 1.
	if (rowCount >= maxRows)
	    currentPage.setLastRow(j);
	else
	    currentPage.setLastRow((j > 1) ? (j - 1) : 1);

	addCommand(newCmd);
	addCommand(editCmd);
	addCommand(deleteCmd);
	addCommand(backCmd);
	addCommand(filterCmd);
	addCommand(viewCmd);
	setCommandListener(this);
    }

    public void keyPressed(int keyCode) {
	int gameAction = getGameAction(keyCode);
	
	// On the newest screen, RIGHT stores the current start column (skipping a repeat of the last
	// one stored) and jumps to lastColumnRendered. E.g. if columns 0 to 3 fit and column 4
	// overflows, pageStarts becomes [0], firstColumnRendered becomes 4 and currentHorzPage becomes
	// 1.
	if (gameAction == Canvas.RIGHT) {// right key
	    if (currentHorzPage == pageStarts.size()) {
		if (moreColumns) {
		    if (pageStarts.size() == 0) {
			pageStarts.addElement(new Integer(firstColumnRendered));
		    } else {
			if (firstColumnRendered != ((Integer) pageStarts
				.elementAt(currentHorzPage - 1)).intValue())
			    pageStarts.addElement(new Integer(firstColumnRendered));
		    }

		    firstColumnRendered = lastColumnRendered;
		    currentHorzPage = pageStarts.size();
		}
	    } else if (currentHorzPage < pageStarts.size()) {
		// After going LEFT, RIGHT steps forward through the stored screens, using the stored start
		// column where one exists and lastColumnRendered on reaching the newest screen.
		currentHorzPage++;
		firstColumnRendered = lastColumnRendered;

		if (currentHorzPage > 0 && currentHorzPage < pageStarts.size())
		    firstColumnRendered = ((Integer) pageStarts
			    .elementAt(currentHorzPage)).intValue();
	    }
	} else if (gameAction == Canvas.LEFT) {
	    // LEFT on the first horizontal screen leaves this widget for previousWidget.
	    if (pageStarts.size() > 0 && currentHorzPage > 0) {
		currentHorzPage--;
		firstColumnRendered = ((Integer) pageStarts
			.elementAt(currentHorzPage)).intValue();
	    } else {
		if (previousWidget != null) {
		    reload = true;
		}

		display.setCurrent(previousWidget);
	    }
	} else if (gameAction == Canvas.UP) {
	    if (selectedRow > 1) {
		selectedRow--;

		// pagePtr is 1-based, so after the decrement pagePtr - 1 is the 0-based index of the
		// previous page; e.g. from page 3, pagePtr becomes 2 and index 1 is used.
		if (selectedRow < currentPage.getFirstRow())
		    currentPage = (PageView) pages
			    .elementAt(--pagePtr > 1 ? (pagePtr - 1) : 0);
	    }

	    repaint();
	} else if (gameAction == Canvas.DOWN) {
	    // The selection cannot move past the last record.
	    if (selectedRow < recIter.getRecordCount()) {
		selectedRow++;

		if (selectedRow > currentPage.getLastRow()) {
		    // Moving past the newest page starts a new page at the selected row; otherwise the
		    // next stored page is reused, keeping the bounds found when it was first drawn.
		    if (pagePtr == pages.size())
			newPage(selectedRow);
		    else
			currentPage = (PageView) pages.elementAt(++pagePtr - 1);
		}
	    }

	    repaint();
	} else if (gameAction == Canvas.FIRE)
	    doFire();
    }

    private void doFire() {
	if (selectedRow < 1)
	    return;

	// Row n maps to fileNames element n - 1 because readMasterRecords fills both in the same
	// order.
	String table_name = (String) fileNames.elementAt(selectedRow - 1);
	AbstractWidget kl = makeNewKLauncherWidget(table_name);
	kl.setPreviousWidget(this);
	// Code 1 is the one this class uses each time it hands a new widget to the notifier.
	notifier.notify((byte) 1, kl);
    }

    public void render() {
	// TABLENAME holds the template name; the rows come from files named after it, not from the
	// template table itself.
	templateName = (String) paramMap.get("TABLENAME");
	// open the template to populate master data
	Table table = Table.getHandle(templateName);
	MasterData mdata = table.metaData.getMasterData();
	mastermd = mdata.getMetaData();
	// paint draws nothing until this flag is set, since it needs mastermd.
	readyToRender = true;
	repaint();
    }

    /**
     * pagePtr becomes the new page's 1-based position, which is always the last one.
     */
    private void newPage(int firstRow) {
	currentPage = new PageView(firstRow);
	pages.addElement(currentPage);
	pagePtr = pages.size();
    }

    private void readMasterRecords() throws MobileException {
	recIter = new RecordsIterator(mastermd);
	recIter.setAllowDuplicates(true);
	// Read the names of all the files in the data directory which
	// contain records based on the template, then open each matching
	// file and add its master record to the iterator

	fileNames = new Vector();
	FileConnection fc;

	try {
	    // The directory is opened read-only; a missing directory becomes a MobileException.
	    fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir,
		    Connector.READ);

	    if (!fc.exists()) {
		fc.close();
		throw new MobileException("Cannot open the data dir.");
	    }

	    Enumeration files = fc.list();

	    while (files.hasMoreElements()) {
		String s = (String) files.nextElement();

		if (s.endsWith(LMGlobals.lyteTableExtension)) {
		    // Cuts the name at the first occurrence of the extension.
		    s = s.substring(0, s.indexOf(LMGlobals.lyteTableExtension));

		    // Case-insensitive prefix match that leaves out the template's own file: with template
		    // Orders, Orders_7 and ORDERS2 are kept but Orders is not.
		    if (s.toUpperCase().startsWith(templateName.toUpperCase()) && s.length() > templateName.length())
			fileNames.addElement(s);
		}
	    }

	    fc.close();
	} catch (IOException e) {
	    throw new MobileException(e.getMessage());
	}

	// Only matching names are copied into temp, so fileNames keeps the same order and length as
	// the rows in recIter. The test is a case-insensitive substring match; e.g. the value ann
	// matches Joanna.
	if (filterCol != null && filterColValue != null) {
	    Vector temp = new Vector();

	    for (int i = 0; i < fileNames.size(); i++) {
		Table detailTable = Table.getHandle((String) fileNames
			.elementAt(i));
		MasterData detMaster = detailTable.metaData.getMasterData();
		Record rec = detMaster.getRecord();
		String val = rec.getAsString(filterCol);

		if (val.toLowerCase().indexOf(filterColValue.toLowerCase()) > -1) {
		    recIter.addRecord(detMaster.getRecord());
		    temp.addElement(fileNames.elementAt(i));
		}
	    }

	    fileNames = temp;
	} else {
	    for (int i = 0; i < fileNames.size(); i++) {
		Table detailTable = Table.getHandle((String) fileNames
			.elementAt(i));
		MasterData detMaster = detailTable.metaData.getMasterData();
		recIter.addRecord(detMaster.getRecord());
	    }
	}
    }

    /**
     * Each create helper builds the parameter map for one widget type and passes prev on to
     * WidgetUtils.createWidget.
     */
    private Displayable createBrowseWidget(String suffix, Displayable prev) {
	// Instantiate BrowseWidget for "suffix"
	Hashtable parMap = new Hashtable();
	parMap.put("TABLENAME", suffix);
	WidgetUtils util = new WidgetUtils();
	return util.createWidget(parMap, notifier, suffix,
		WidgetFactory.BrowseWidget, display, prev);
    }

    private Displayable createAddWidget(String suffix, Displayable prev) {
	// Instantiate AddWidget for "suffix"
	Hashtable parMap = new Hashtable();
	parMap.put("TABLENAME", suffix);
	parMap.put("ADDTOLINK", "true");
	WidgetUtils util = new WidgetUtils();
	return util.createWidget(parMap, notifier, "Add " + suffix,
		WidgetFactory.AddWidget, display, prev);
    }

    private Displayable createChartWidget(String suffix, Displayable prev) {
	// Instantiate ChartWidget for "suffix"
	Hashtable parMap = new Hashtable();
	parMap.put("TABLENAME", suffix);
	WidgetUtils util = new WidgetUtils();
	return util.createWidget(parMap, notifier, "Chart " + suffix,
		WidgetFactory.ChartWidget, display, prev);
    }

    private Displayable createDateWidget(String suffix, String columnName,
	    Displayable prev) {
	// Instantiate CalendarWidget for "suffix"
	Hashtable parMap = new Hashtable();
	parMap.put("TABLENAME", suffix);
	parMap.put("COLUMNNAME", columnName);
	WidgetUtils util = new WidgetUtils();
	return util.createWidget(parMap, notifier, "Cal View " + columnName,
		WidgetFactory.CalendarWidget, display, prev);
    }

    private Displayable createGroupWidget(String suffix, String columnName,
	    Displayable prev) {
	// Instantiate GroupedByCol for "suffix"
	Hashtable parMap = new Hashtable();
	parMap.put("TABLENAME", suffix);
	parMap.put("COLUMNNAME", columnName);
	WidgetUtils util = new WidgetUtils();
	return util.createWidget(parMap, notifier, "Group " + columnName,
		WidgetFactory.GroupedByCol, display, prev);
    }

    /**
     * Instantiates a KLauncher Widget on screen
     * 
     */
    private KLauncher makeNewKLauncherWidget(String tableName) {
	// widgetVector and widgetTypeVector are parallel: each widget's WidgetFactory type is added at
	// the same index.
	Vector widgetVector = new Vector();
	Vector widgetTypeVector = new Vector();
	// The launcher is created before its widgets because each of them is given it as prev.
	KLauncher launcher = new KLauncher(templateName, display, notifier);
	widgetVector.addElement(createBrowseWidget(tableName, launcher));
	widgetTypeVector.addElement(
		new Byte(WidgetFactory.BrowseWidget));
	widgetVector.addElement(createAddWidget(tableName, launcher));
	widgetTypeVector.addElement(
		new Byte(WidgetFactory.AddWidget));

	// scan table for link columns and create browse and add widgets for them
	Table table = Table.getHandle(tableName);
	MetaData md = table.metaData;

	for (int i = 0; i < md.getNumCols(); i++) {
	    Element e = md.getElement(i);

	    // A LINK column gets browse and add widgets for its linked table once for each link-data
	    // pair whose first entry equals its 1-based column number; e.g. column index 2 matches a
	    // pair starting with 3.
	    if (e.getType() == MetaData.LINK) {
		MasterData m = md.getMasterData();
		short[] linkdata = m.getmasterLinkData();

		for (int j = 0; j < linkdata.length; j += 2) {
		    if (linkdata[j] == i + 1) {
			widgetVector.addElement(createBrowseWidget(
				((LinkElement) e).getLinkTable(), launcher));
			widgetTypeVector.addElement(
				new Byte(WidgetFactory.BrowseWidget));
			widgetVector.addElement(createAddWidget(
				((LinkElement) e).getLinkTable(), launcher));
			widgetTypeVector.addElement(
				new Byte(WidgetFactory.AddWidget));
		    }
		}
	    }
	}

	if (paramMap != null) {
	    if (paramMap.containsKey("TEMPLATEWIDGETS")) {
		Vector tempWidgetVector = (Vector) paramMap
			.get("TEMPLATEWIDGETS");

		if (tempWidgetVector.size() != 0) {
		    // TEMPLATEWIDGETS holds pairs of a Byte type and a String column name; types other
		    // than the three handled add nothing, and the chart widget ignores the column name.
		    for (int i = 0; i < tempWidgetVector.size(); i += 2) {
			byte type = ((Byte) tempWidgetVector.elementAt(i))
				.byteValue();
			String colName = (String) tempWidgetVector
				.elementAt(i + 1);
			switch (type) {
			case RadletUtils.CHARTWIDGET:
			    widgetVector.addElement(createChartWidget(tableName,
				    launcher));
			    widgetTypeVector.addElement(
				    new Byte(WidgetFactory.ChartWidget));
			    break;
			case RadletUtils.CALENDARWIDGET:
			    widgetVector.addElement(createDateWidget(tableName,
				    colName, launcher));
			    widgetTypeVector.addElement(
				    new Byte(WidgetFactory.CalendarWidget));
			    break;
			case RadletUtils.GROUPCOLUMNWIDGET:
			    widgetVector.addElement(createGroupWidget(tableName,
				    colName, launcher));
			    widgetTypeVector.addElement(
				    new Byte(WidgetFactory.GroupedByCol));
			    break;
			}
		    }
		}
	    }
	}

	// Copies both vectors into arrays of the same length so widget i keeps type i.
	Displayable[] widgets = new Displayable[widgetVector.size()];
	byte wTypes[] = new byte[widgets.length];

	for (int i = 0; i < widgetVector.size(); i++) {
	    widgets[i] = (Displayable) widgetVector.elementAt(i);
	    wTypes[i] = ((Byte) widgetTypeVector.elementAt(i)).byteValue();
	}

	launcher.render(widgets, wTypes);

	return launcher;
    }

    public void commandAction(Command c, Displayable d) {
	// The query form shares this listener, so the current displayable is what tells its Ok apart
	// from the browser's own commands.
	if (display.getCurrent() == queryForm) {
	    // user has done filtering
	    if (c.getLabel().equalsIgnoreCase("Ok")) {
		// A filter needs a selected column and non-blank text; anything else clears the filter and
		// shows all files.
		if (getColumnNameCG().getSelectedIndex() != -1
			&& !getColValueTF().getString().trim().equalsIgnoreCase(
				"")) {
		    filterCol = getColumnNameCG().getString(
			    getColumnNameCG().getSelectedIndex());
		    filterColValue = getColValueTF().getString().trim();
		} else {
		    filterCol = null;
		    filterColValue = null;
		}

		// The result starts on its own first page, with its first row selected.
		selectedRow = 1;
		// Stored pages are dropped because their row ranges belong to the previous result.
		currentPage = null;
		pages.removeAllElements();
		display.setCurrent(prevDisplayable);
		repaint();
	    }
	} else {
	    // AddMasterWidget gets the template name under TEMPLATE here, while Details below passes
	    // the selected file under TABLENAME together with step 2.
	    if (c.getLabel().equalsIgnoreCase("Add New")) {
		com.beltevex.lytemobile.widgets.AbstractWidget instTemplate = new AddMasterWidget(
			title, this);
		Hashtable param = new Hashtable();
		param.put("TEMPLATE", templateName);
		instTemplate.setParameters(param);
		instTemplate.setPreviousWidget(this);
		instTemplate.render(display);
		// An empty list left the selection at 0; the new instance is row 1.
		selectedRow=1;
	   
			notifier.notify((byte) 1, instTemplate);
	    }
	    
	    // The current displayable is kept so that Ok can return to it.
	    if (c.getLabel().equalsIgnoreCase("Search")) {
		prevDisplayable = display.getCurrent();
		display.setCurrent(getQueryForm());
	    }
	    
	    if (c.getLabel().equalsIgnoreCase("Open")) {
	    	doFire();
	    }
	    if (c.getLabel().equalsIgnoreCase("Details")) {
		if (selectedRow < 1)
		    return;

		com.beltevex.lytemobile.widgets.AbstractWidget editTemplate = new AddMasterWidget(
			title, this);
		Hashtable param = new Hashtable();
		// Details and Delete use the same row-to-file mapping as doFire.
		String tablename = (String) fileNames.elementAt(selectedRow - 1);
		param.put("TABLENAME", tablename);
		editTemplate.setParameters(param);
		editTemplate.setPreviousWidget(this);
		((AddMasterWidget) editTemplate).setStep((short)2);
		editTemplate.render(display);
		notifier.notify((byte) 1, editTemplate);
	    }

	    if (c.getLabel().equalsIgnoreCase("Delete")) {
		if (selectedRow < 1)
		    return;

		// Rebuilds the full path from the data directory, the stripped name and the extension that
		// was removed while listing.
		String file = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + fileNames.elementAt(selectedRow - 1) + LMGlobals.lyteTableExtension;
		Hashtable param = new Hashtable();
		param.put("FILENAME", file);
		DeleteSelectedFile delwidget = new DeleteSelectedFile("Delete "+title,notifier);
		delwidget.setPreviousWidget(this);
		delwidget.setParameters(param);
		delwidget.render(display);
		// The selection returns to row 1, which exists in any list with at least one record left.
		selectedRow=1;
		notifier.notify((byte) 1, delwidget);
	    }
	    // Unlike the other labels, Back is matched case-sensitively and acts only when a previous
	    // widget is set.
	    if (c.getLabel().equals("Back") && getPreviousWidget() != null) {
		notifier.notify((byte) 1, getPreviousWidget());
	    }
	}
    }

    /**
     * Built once, so the column list reflects mastermd at the first Search; with no STRING columns
     * nothing can be selected, and Ok then clears the filter.
     */
    private ChoiceGroup getColumnNameCG() {
	if (colNameCG == null) {
	    colNameCG = new ChoiceGroup("Column", javax.microedition.lcdui.Choice.POPUP);

	    for (int i = 0; i < mastermd.getNumCols(); i++) {
		Element e = mastermd.getElement(i);

		// Only STRING columns are offered for searching.
		if (e.getType() == MetaData.STRING) {
		    colNameCG.append(e.getName(), null);
		}
	    }
	}

	return colNameCG;
    }

    private TextField getColValueTF() {
	if (colValueTF == null) {
	    // Input is capped at 10 characters.
	    colValueTF = new TextField("matches", "", 10,
		    javax.microedition.lcdui.TextField.ANY);
	}

	return colValueTF;
    }

    private Form getQueryForm() {
	if (queryForm == null) {
		// Built once with a header image sized to this canvas's width; its Ok command is routed to
		// commandAction.
		Image imgHeader = new lyteImageUtils().createHeader(this.getWidth(),
				"Search");
				ImageItem imgHeaderItem = new ImageItem("", imgHeader,
				Item.LAYOUT_LEFT, "");
	    queryForm = new Form("Search", new Item[] {imgHeaderItem,getColumnNameCG(), getColValueTF() });
	    Command okCmd = new Command("Ok", Command.ITEM, 0);
	    queryForm.addCommand(okCmd);
	    queryForm.setCommandListener(this);
	}

	return queryForm;
    }
    
    public void notify(byte what, Object reference) {
        switch (what) {
        // Code 14 carries a table name and opens a launcher for it, as doFire does for the
        // selected row; all other codes are passed up to this widget's own notifier.
        case 14:
        	KLauncher kl = makeNewKLauncherWidget((String)reference);
		    kl.setPreviousWidget(this);
		    notifier.notify((byte) 1, kl);

            break;
        default:
            notifier.notify(what, reference);

        }
    }
}
