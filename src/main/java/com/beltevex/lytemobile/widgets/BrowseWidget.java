/*
 * Presents every record of a named table as a grid and hands the selected row to a record viewer,
 * editor or deleter. render looks up the table from the TABLENAME parameter, then displayRecords
 * calls processColumns to decide the visible headers before filling the grid, so processColumns
 * runs again on every rebuild. The key value of each row is gathered into index, and commandAction
 * later passes it on as KEY to the chosen widget.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Notifier;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import org.netbeans.microedition.lcdui.SimpleTableModel;
import org.netbeans.microedition.lcdui.TableItem;

/**
 * Shows the records of a table and opens the view, edit or delete
 * widget for the selected row.
 */
public class BrowseWidget extends AbstractWidget implements CommandListener {

    /**
     * Rebuilt by every displayRecords call; render appends it as the form's only item, which is
     * why Refresh replaces item 0.
     */
    private TableItem browseTable;
    /**
     * Column of the grid read for the key only when index is null or empty.
     */
    private int keyCol = 0;
    SimpleTableModel tableModel;
    private Table table;
    public Display display;
    Command viewCmd = new Command("View", Command.ITEM, 8);
    Command viewDetailCmd = new Command("View Detail", Command.ITEM, 8);
    Command editCmd = new Command("Edit", Command.ITEM, 8);
    Command deleteCmd = new Command("Delete", Command.ITEM, 8);
    Command refreshCmd = new Command("Refresh", Command.ITEM, 8);
    /**
     * Headers in metadata order minus hidden ones; when parameters are set, the key column's
     * header carries a trailing '*'.
     */
    String colNames[];
    /**
     * Column names taken from the values of parameters whose keys begin with 'Hide'.
     */
    Vector hidden;
    /**
     * Key value of each displayed row, indexed by grid row, so a selected row maps straight to its
     * record key.
     */
    String[] index = null;

    public BrowseWidget(String title, Notifier notifier) {
        super(title, notifier);
    }

    /**
     * To force display of only selected columns.
     */
    private void processColumns() {
        // Reset on each call so hidden names from a previous parameter set don't carry over.
        hidden = new Vector();
        //processing hidden columns
        index = new String[table.getRecCount()];
        // With no parameters every column is shown and no header gets the key marker.
        if (paramMap == null) {
            colNames = table.metaData.getColNamesAsArray();
        } else {
            Enumeration keys = paramMap.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Only the value matters: for example Hide1=PHONE hides the PHONE column, and the
                // text after 'Hide' is ignored.
                if (key.startsWith("Hide")) {
                    hidden.addElement(paramMap.get(key));
                }
            }
            // Check if any column names are marked as hidden
            if (hidden.size() <= 0) {
                colNames = table.metaData.getColNamesAsArray();
            } else {
                Vector cols = new Vector();
                // Walking metadata order keeps visible headers in the same order in which
                // displayRecords writes cells.
                for (int i = 0; i < table.metaData.getNumCols(); i++) {
                    String colname = table.metaData.getElement(i).getName();
                    if (!hidden.contains(colname)) {
                        cols.addElement(colname);
                    }
                }
                colNames = new String[cols.size()];
                for (int i = 0; i < cols.size(); i++) {
                    colNames[i] = (String) cols.elementAt(i);
                }
            }
            // the key's header is found by name, as hidden columns shift the others
            String keyName = table.metaData.getElement(table.metaData.getKey()).getName();
            for (int i = 0; i < colNames.length; i++) {
                if (colNames[i].equals(keyName)) {
                    colNames[i] = keyName + "*";
                }
            }
        }
        //end processing hidden columns
    }

    public void displayRecords() {
        // Longer strings are cut: 'Hello World!' (12 chars) shows as 'Hello Worl..'.
        final byte numofDispChars = 10;
        RecordsIterator itr = table.getIterator();
        int row = 0;
        String[][] strArray = null;
        processColumns();
        // Grid is sized from the record count and the number of visible headers.
        strArray = new String[table.getRecCount()][colNames.length];
        //processing hidden columns
        while (itr.hasNext()) {
            Record record = itr.getNext();
            // Advances only for visible columns, so cell positions stay aligned with colNames.
            int colCount = 0;
            for (int i = 0; i < table.metaData.getNumCols(); i++) {
                Element element = table.metaData.getElement(i);
                String colname = element.getName();
                String value;
                // Dates go through the table's own formatter; other values use toString.
                if (element.getType() == MetaData.DATE) {
                    value = table.getStringFromDate((Date) record.get(colname));
                } else {
                    value = record.get(colname).toString();
                }
                if (element.getType() == MetaData.STRING
                        && value.length() > numofDispChars) {
                    value = value.substring(0, numofDispChars) + "..";
                }
                if (i == table.metaData.getKey()) {
                    // Stores the same string shown in the cell, after date formatting and
                    // truncation.
                    index[row] = value;
                }
                if (!hidden.contains(colname)) {
                    strArray[row][colCount++] = value;
                }
            }
            row++;
        }
        //end processing hidden columns
        SimpleTableModel tmptableModel = new SimpleTableModel(strArray, colNames);
        tmptableModel.fireTableModelChanged();
        TableItem tmpbrowseTable = new TableItem(display, "");
        tmpbrowseTable.setValuesFont(
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        tmpbrowseTable.setModel(tmptableModel);
        tmpbrowseTable.tableModelChanged(tmptableModel);
        browseTable = tmpbrowseTable;
        tableModel = tmptableModel;
    }

    public void render(Display display) {
        // The TABLENAME parameter selects the table, so parameters must be set before render.
        String tablename = (String) paramMap.get("TABLENAME");
        Table table = Table.getHandle(tablename);
        this.table = table;
        // Clears items left by an earlier render so browseTable ends up at index 0.
        deleteAll();
        this.display = display;

        setTitle("Browsing " + tablename);
        // Must come before append, as it creates the browseTable item appended below.
        displayRecords();

        addCommand(viewCmd);
        addCommand(deleteCmd);
        addCommand(editCmd);
        addCommand(backCmd);
        addCommand(viewDetailCmd);
        addCommand(refreshCmd);
        setCommandListener(this);
        append(browseTable);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Dispatch is by command label, so these strings must match the labels given to the
        // Command fields.
        String label = command.getLabel();
        if (label.equals("Back")) {
            if (getPreviousWidget() != null) {
                notifier.notify(AbstractWidget.SWITCH, getPreviousWidget());
            }
        } else if (label.equals("View")
                || label.equals("Edit") || label.equals("Delete") || label.equals("View Detail")) {

            AbstractWidget viewer = null;
            Hashtable params = new Hashtable(3);
            if (label.equals("View")) {
                viewer = (AbstractWidget) WidgetFactory.createWidget(WidgetFactory.RecordViewWidget, "RecordViewer", notifier);
                // EXPAND tells View (false) from View Detail (true); both use the same record view
                // widget.
                params.put("EXPAND", new Boolean(false));
            } else if (label.equals("Edit")) {
                viewer = (AbstractWidget) WidgetFactory.createWidget(WidgetFactory.EditWidget, "Edit Record", notifier);
            } else if (label.equals("Delete")) {
                viewer = (AbstractWidget) WidgetFactory.createWidget(WidgetFactory.DeleteWidget, "Delete Record", notifier);
            } else if (label.equals("View Detail")) {
                viewer = (AbstractWidget) WidgetFactory.createWidget(WidgetFactory.RecordViewWidget, "RecordViewer", notifier);
                params.put("EXPAND", new Boolean(true));
            }
            // Lets the opened widget switch back to this grid.
            viewer.setPreviousWidget(this);
            int row = browseTable.getSelectedCellRow();
            // A negative or zero selection falls back to the first row.
            if (row <= 0) {
                row = 0;
            }
            // Normally true after displayRecords; otherwise the key is read from column keyCol of
            // the model.
            if (index != null && index.length != 0) {
                params.put("KEY", index[row]);
            } else {
                params.put("KEY", tableModel.getValue(keyCol, row).toString());
            }
            params.put("TABLENAME", table.getTableName());
            // SMS and HTTP only need to be present; the next widget receives fixed widget names in
            // their place.
            String sms = (String) paramMap.get("SMS");
            if (sms != null) {
                params.put("SMS", "SMSWidget");
            }
            String http = (String) paramMap.get("HTTP");
            if (http != null) {
                params.put("HTTP", "HTTPWidget");
            }
            viewer.setParameters(params);
            final AbstractWidget abw = viewer;
            try {
                // Rendering runs on its own thread, but join waits for it to finish, so the switch
                // below shows an already rendered widget; failures are only printed.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        abw.render(display);
                    }
                });
                t.start();
                t.join();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            notifier.notify(AbstractWidget.SWITCH, abw);
        } else if (label.equals("Refresh")) {
            // Rebuilds the grid from the current table contents, then swaps the new item into slot
            // 0.
            displayRecords();
            set(0, browseTable);
        }
    }
}
