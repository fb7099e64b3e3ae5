/*
 * Shows the records whose keys are passed in as a grid on a canvas, with pages of rows going down
 * and pages of columns going sideways. render() reads the table name and key vector from the
 * parameters and turns painting on. paint() draws the header and then the rows, starting from
 * currentPage's first row and from firstColumnRendered. While drawing, it records the page's last
 * row and the key of the highlighted row, and adds the commands. keyPressed moves the selection or
 * the page and repaints. commandAction runs a prefix search that narrows keyValues, and also opens
 * the properties editor or the summary report viewer.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.reports.AbstractReport;
import com.beltevex.lytemobile.reports.Report;
import com.beltevex.lytemobile.reports.SumReport;
import com.beltevex.lytemobile.utils.lyteImageUtils;
import com.beltevex.lytemobile.widgets.AddMasterWidget;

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

public class KRecordBrowser extends AbstractWidget implements
		CommandListener {
	/**
	 * One-based index into keyValues, so row j shows keyValues.elementAt(j - 1).
	 */
	private int selectedRow = 1;
	private int firstColumnRendered = 0;
	/**
	 * Set by the header loop to the column that reached the right edge; RIGHT starts the next
	 * column page there.
	 */
	private int lastColumnRendered = 0;
	/**
	 * Starting column of each column page already passed, so LEFT can step back; currentHorzPage
	 * indexes into it.
	 */
	private Vector pageStarts = new Vector();
	private static int HIGHLIGHT = 0x000066ff;
	boolean moreColumns = false;
	int currentHorzPage = 0;
	private boolean firstRun = true;
	/**
	 * Computed once, on the first paint.
	 */
	int maxRows = 0;
	/**
	 * One-based position of currentPage in pages; newPage sets it to pages.size().
	 */
	int pagePtr = 0;
	PageView currentPage = null;
	/**
	 * Row pages in the order DOWN created them; UP and DOWN revisit them instead of recomputing.
	 */
	private Vector pages = new Vector();
	private MetaData md;
	/**
	 * Set while painting the selected row and cleared when a paint draws none, so FIRE opens only the
	 * record last drawn highlighted.
	 */
	private Object selectedPKey = null;
	private Form queryForm = null;
	private ChoiceGroup colNameCG = null;
	private TextField colValueTF = null;
	private Vector keyValues = null;
	Table table = null;
	RecordsIterator filteredRecordIterator = null;
	Displayable prevDisplayable = null;
        /**
         * Set true when LEFT leaves this browser for a previous widget.
         */
        public static boolean reload = true;
	private Command filterCmd = new Command("Search", Command.ITEM, 1);
	private Command editPropCmd = new Command("Properties", Command.ITEM, 2);

        /**
         * Label of the report command; commandAction matches incoming labels against it.
         */
        private String repName="";
        private AbstractReport sumreport;
        /**
         * Ensures the report lookup and its command happen on the first paint only.
         */
        private boolean reportsProcessed=false;
        

	/**
	 * Arrow drawn at the right edge when columns remain beyond the screen; loaded once for the
	 * class.
	 */
	private static Image rightindic = null;
	static {
		try {
			rightindic = Image.createImage(AbstractWidget.class
					.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/rightarrow.png"));
		} catch (Exception ex) {
		}
	}


	public KRecordBrowser(String title, Display display) {
		super(title, display);
		paintBackground = true;
	}

	private void init(Graphics g) {
		firstRun = false;
		// y here is still the top of the header row, so the header height is counted. Example:
		// clip height 200, padY 2, y 30, font height 14 gives (200 - 2 - 30) / 16 = 10 rows.
		maxRows = (g.getClipHeight() - padY - y)
				/ (g.getFont().getHeight() + padY);
	}

	int[] columnSizes;

	private void calcColSizes(Graphics g) {
		Element element;
		// One pixel width per column, recomputed on every paint from the current font.
		columnSizes = new int[md.getNumCols()];
		for (int i = 0; i < md.getNumCols(); i++) {
			element = md.getElement(i);
			columnSizes[i] = getColSize(element.getType(), g);
		}
	}

	// Column width in characters per element type code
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
		// Width is the character count times the width of 'w'; an INTEGER column with a 7-pixel
		// 'w' is 56 pixels wide. A type not listed gets width 0.
		return chars * g.getFont().charWidth('w');
	}

	protected void paint(Graphics g) {

		// Stays false until render() has loaded the table and keys.
		if (!readyToRender) {
			return;
		}

		g.setColor(0xffffff);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		x=marginX;
		y=marginY;
		maxX=g.getClipWidth();
		g.setColor(0);
		super.paint(g);
		// Leaves a gap below whatever super.paint drew before the header.
		y+=marginY;

		boolean alternate = false;
		Element element;

		calcColSizes(g);
		// Render Header
		for (int i = firstColumnRendered; i < md.getNumCols(); i++) {
			element = md.getElement(i);
			printBoxedString(element.getName(), g, columnSizes[i],
					Theme.foreground);
			// The column that crossed the edge is only partly visible, which is why the next
			// column page repeats it.
			if (x >= maxX) {
				moreColumns = true;
				lastColumnRendered = i;
				break;
			}
		}

		if (firstRun) {
			init(g);
		}
		// Done Rendering Header

		moreColumns = false;
		newLine(g);
		// A null currentPage, on the first paint or after a search, starts a new page at row 1.
		int j = 1;
		if (currentPage == null) {
			newPage(j);
		} else {
			j = currentPage.getFirstRow();
		}

		RecordsIterator recItr = table.getIterator();
		// Cleared here so it stays null unless the selected row is among the rows drawn.
		selectedPKey = null;
		int rowCount = 0;
		Record record;
		// Render Data

		for (; rowCount <= maxRows && j <= keyValues.size(); j++) {
			// Rows are drawn until maxRows rows are done or the keys run out.
			if (j == selectedRow) {
				g.setColor(HIGHLIGHT);
			} else {
				if (alternate) {
					g.setColor(Theme.ALT1);
				} else {
					g.setColor(Theme.ALT2);
				}
			}

			g.fillRect(x, y, maxX - (x + marginX), g.getFont().getHeight());
			if (j == selectedRow) {
				g.setColor(0xffffff);
			} else {
				g.setColor(Theme.foreground);
			}
			try {
				// A failed lookup skips the row without counting it, but j still advances.
				record = recItr.getRecord(keyValues.elementAt(j - 1));
				for (int i = firstColumnRendered; i < md.getNumCols(); i++) {
					element = md.getElement(i);
					if (j == selectedRow) {
						selectedPKey = record.get(table.metaData.getKey());
					}
					// DATE values are printed with toString() instead of getAsString().
					if (element.getType() == MetaData.DATE) {
						printString(record.get(element.getName()).toString(),
								g, columnSizes[i]);
					} else {
						printString(record.getAsString(element.getName()), g,
								columnSizes[i]);
					}
					// Columns stop at the right margin; moreColumns is set only if columns remain
					// after this one.
					if (x >= maxX - marginX) {
						if (i != md.getNumCols() - 1) {
							moreColumns = true;
						}
						break;
					}
				}
				alternate = !alternate;
				rowCount++;
				// Breaking here, before j++, leaves j on the last row drawn.
				if (rowCount >= maxRows) {
					break;
				}
				newLine(g);
			} catch (MobileException ex) {
				ex.printStackTrace();
			}
		}
		// Done rendering data

		if (rowCount >= maxRows) {
			// A full page ends at j. Otherwise the loop ran past the keys: with 5 keys starting at
			// row 1, j ends at 6 and lastRow becomes 5. With no keys it becomes 1.
			currentPage.setLastRow(j);
		} else {
			currentPage.setLastRow(j > 1 ? j - 1 : 1);
		}
		// Properties is offered only for tables with master data.
		if (table.metaData.isHasMasterData()) {
			addCommand(editPropCmd);
		}

		if (moreColumns) {
			// The arrow goes at the right edge, centred vertically, and y is restored so later
			// drawing is unaffected.
			x = maxX - rightindic.getWidth();
			int origy = y;
			y = g.getClipHeight() / 2;

			g.drawImage(rightindic, x, y, 0);
			y = origy;
		}

		addCommand(filterCmd);
		addCommand(backCmd);

                if(!reportsProcessed)
                {
                //Report
                 Vector reports = null;
                 String tableName=table.getTableName();

                 if(table.metaData.getTableVersion()==MetaData.VANILLA)
                 {
                     reports = Report.getReport(tableName);

                 }


                 if(table.metaData.getTableVersion()==MetaData.TEMPLATEINST)
                 {
                     // Template instances use the name up to the first underscore plus
                     // "<Template>", so "orders_2" looks up "orders<Template>".
                     tableName = tableName.substring(0,tableName.indexOf("_")).concat("<Template>");
                    reports = Report.getReport(tableName);

                 }
                 
                 if(table.metaData.getTableVersion()==MetaData.PROPERTIES)
                 {
                     reports = Report.getReport(tableName);

                 }
                 
                
                   
                if(reports!=null)
                {
                     // Only the first report found is used; its name becomes the command label.
                     sumreport =(AbstractReport) reports.elementAt(0);
                     sumreport.setTableName(tableName);
                     repName=sumreport.getReportName();
                     addCommand(new Command(repName,Command.ITEM,0));
                }

                reportsProcessed=true;
                }

		setCommandListener(this);
	}

	public void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (gameAction == Canvas.RIGHT) {
			// At the newest column page with more columns to show, the current start is recorded
			// (unless it equals the last one recorded) and the view moves to lastColumnRendered.
			// Example: columns 0-3 fit and 3 overflows, so RIGHT records 0, starts at 3 and sets
			// currentHorzPage to 1.
			if (currentHorzPage == pageStarts.size()) {
				if (moreColumns) {
					if (pageStarts.size() == 0) {
						pageStarts
								.addElement(new Integer(firstColumnRendered));
					} else {
						if (firstColumnRendered != ((Integer) pageStarts
								.elementAt(currentHorzPage - 1)).intValue()) {
							pageStarts
									.addElement(new Integer(firstColumnRendered));
						}

					}
					firstColumnRendered = lastColumnRendered;
					currentHorzPage = pageStarts.size();
				}
			} else {
				// Behind the newest page, this steps forward to a recorded start, or to
				// lastColumnRendered when the next page is the newest.
				if (currentHorzPage < pageStarts.size()) {
					currentHorzPage++;
					firstColumnRendered = lastColumnRendered;
					if (currentHorzPage > 0
							&& currentHorzPage < pageStarts.size()) {
						firstColumnRendered = ((Integer) pageStarts
								.elementAt(currentHorzPage)).intValue();
					}
				}
			}

		} else if (gameAction == Canvas.LEFT) {
			// At the first column page, LEFT leaves the browser for the previous widget.
			if (pageStarts.size() > 0 && currentHorzPage > 0) {
				currentHorzPage--;
				firstColumnRendered = ((Integer) pageStarts
						.elementAt(currentHorzPage)).intValue();
			} else {
				if(previousWidget != null) {
                                    reload=true;
				}
                                display.setCurrent(previousWidget);
			}
		} else if (gameAction == Canvas.UP) {
			if (selectedRow > 1) {
				selectedRow--;
				if (selectedRow < currentPage.getFirstRow()) {
					// pagePtr is one-based, so after the decrement the page at index pagePtr - 1
					// is the previous one. From pagePtr 3 it lands on index 1, and it never goes
					// below index 0.
					currentPage = (PageView) pages
							.elementAt(--pagePtr > 1 ? pagePtr - 1 : 0);
				}
			}
		} else if (gameAction == Canvas.DOWN) {
			if (selectedRow < keyValues.size()) {
				selectedRow++;
				if (selectedRow > currentPage.getLastRow()) {
					// Past the last stored page a new page is created starting at the selected
					// row; otherwise the next stored page is reused.
					if (pagePtr == pages.size()) {
						newPage(selectedRow);
					} else {
						currentPage = (PageView) pages.elementAt(++pagePtr - 1);
					}

				}
			}

		} else if (gameAction == Canvas.FIRE) {
			// A non-null selectedPKey means the selected row was drawn highlighted on the last
			// paint; the viewer gets the key as a string.
			if (selectedRow <= keyValues.size() && selectedPKey != null) {
				String keyValue = selectedPKey.toString();
				KRecordViewer recViewer = new KRecordViewer(
						"Record Details", display, this, table.getTableName(),
						keyValue);
				recViewer.render();
				Hashtable parms = new Hashtable();
				parms.put("TABLENAME", table.getTableName());
				parms.put("KEY", keyValue);
				parms.put("SMS", "SMSWidget");
				recViewer.setParameters(parms);
				display.setCurrent(recViewer);
			}
		}
		// Every key repaints, since selection, page and column changes only take effect in
		// paint().
		repaint();
	}

	public void render() {
			// Needs TABLENAME and KEYVALUEVECTOR in the parameters; the vector holds the keys of
			// the rows to show, in display order.
			String tablename = (String) paramMap.get("TABLENAME");
                        keyValues = (Vector) paramMap.get("KEYVALUEVECTOR");
			table = Table.getHandle(tablename);
			md = table.metaData;
		readyToRender = true;
                repaint();
	}

	private void newPage(int firstRow) {
		// Pages are appended, so DOWN's new pages always go at the end.
		currentPage = new PageView(firstRow);
		pages.addElement(currentPage);
		pagePtr = pages.size();
	}

	private ChoiceGroup getColumnNameCG() {
		if (colNameCG == null) {
			colNameCG = new ChoiceGroup("Column", Choice.POPUP);
			Element element;
			for (int i = 0; i < md.getNumCols(); i++) {
				element = md.getElement(i);
                                // SMALLIMAGE and DATE columns are not offered for searching.
                                if((element.getType()!=MetaData.SMALLIMAGE) && (element.getType()!=MetaData.DATE) )
                                    colNameCG.append(element.getName(), null);
			}
		}
		return colNameCG;
	}

	private TextField getColValueTF() {
		if (colValueTF == null) {
			// Search text is limited to 10 characters.
			colValueTF = new TextField("matches", "", 10, TextField.ANY);
		}
		return colValueTF;
	}
        

	private Form getQueryForm() {
		if (queryForm == null) {
			// The form is built once, so later searches keep the last column and text chosen.
			Image imgHeader = new lyteImageUtils().createHeader(getWidth(), "Search");
			ImageItem imgHeaderItem = new ImageItem("", imgHeader, ImageItem.LAYOUT_LEFT, "");
                        queryForm = new Form("Search",
					
					new Item[] { imgHeaderItem, getColumnNameCG(),
							getColValueTF() });
			Command okCmd = new Command("Ok", Command.ITEM, 0);
			queryForm.addCommand(okCmd);
			queryForm.setCommandListener(this);
		}
		return queryForm;
	}

	private void filterRecords() {
		String colName = colNameCG.getString(colNameCG.getSelectedIndex());
		String colValue = colValueTF.getString().trim();
		// Blank text leaves keyValues unchanged.
		if (!colValue.equalsIgnoreCase("")) {
			Vector filterRecs = new Vector();
			RecordsIterator recItr = table.getIterator();
			Record rec;

			// Only the current keys are scanned, so each search narrows the previous result
			// further.
			for (int i = 0; i < keyValues.size(); i++) {
				try {
					rec = recItr.getRecord(keyValues.elementAt(i));
					// Case-insensitive prefix match on the column's string value: "ab" matches
					// "Abc" but not "cab". Records whose lookup throws are dropped.
					if (rec.getAsString(colName).toUpperCase().startsWith(
							colValue.toUpperCase())) {
						filterRecs.addElement(keyValues.elementAt(i));
					}

				} catch (MobileException ex) {
					ex.printStackTrace();
				}
			}
			keyValues = filterRecs;
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		String label = command.getLabel();
		// Commands from the search form and from this canvas share this listener, so they are told
		// apart by the current screen.
		if (display.getCurrent() == queryForm) {
			if (label.equalsIgnoreCase("Ok")) {
				filterRecords();
				// The narrowed rows start on their own first page, with the first row selected.
				selectedRow = 1;
				currentPage = null;
				pages.removeAllElements();
				// Returns to the screen saved when Search was chosen.
				display.setCurrent(prevDisplayable);
				repaint();
			}
		} else {
			if (label.equalsIgnoreCase("Search")) {
				prevDisplayable = display.getCurrent();
				display.setCurrent(getQueryForm());
			}
			// Back hands the previous widget to the notifier.
			if (command.getLabel().equals("Back") && getPreviousWidget()!=null) {
				notifier.notify((byte) 1, getPreviousWidget());
			}
			if (command.getLabel().equals("Properties")) {
				// Opens the master-data editor for this table at step 2, with this browser as its
				// previous widget.
				com.beltevex.lytemobile.widgets.AbstractWidget editTemplate = new AddMasterWidget("Properties", notifier);
				
				Hashtable param = new Hashtable();
				param.put("TABLENAME", table.getTableName());
				editTemplate.setParameters(param);
				
				editTemplate.setPreviousWidget(this);

				((AddMasterWidget) editTemplate).setStep((short) 2);
				editTemplate.render(display);
				notifier.notify((byte) 1, editTemplate);

			}
                        
                        if(label.equalsIgnoreCase(repName))
                        {
                             // The report viewer gets the current keyValues, so a search also
                             // narrows the report.
                             KSumReportViewer repViewer = new KSumReportViewer(sumreport.getReportNameType(),display,(SumReport)sumreport);

                        Hashtable params = new Hashtable();
                        params.put("TABLENAME",table.getTableName());
                        params.put("KEYVALUEVECTOR",keyValues);
                        repViewer.setParameters(params);

                        repViewer.setPreviousWidget(this);
                        repViewer.render();
               
			notifier.notify((byte) 1, repViewer);
                        }
                        
		}
	}

}
