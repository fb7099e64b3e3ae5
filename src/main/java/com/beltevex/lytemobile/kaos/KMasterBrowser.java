/*
 * Lists the master record of each data table built from one template and opens a launcher for the
 * chosen table. render takes the template from TABLENAME and finds table files whose names extend
 * that template. It fills listOptions with each master record's Name, plus a final "<Add
 * template>" row, while fileNames keeps the matching table names. Selection uses KList's 1-based
 * selectedRow: row k is paired with fileNames entry k-1, and the row equal to listOptions.length
 * is the Add entry. Taps, the FIRE key, menu commands and notifier events all lead to doFire,
 * addNew or the edit and delete widgets, each handed to the shared notifier with event 1. render
 * must run before any of these, because only it fills fileNames and listOptions.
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
import com.beltevex.lytemobile.Component;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.RadletUtils;
import com.beltevex.lytemobile.widgets.AddMasterWidget;
import com.beltevex.lytemobile.widgets.DeleteMaster;
import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Allows browsing of master data.
 */
public class KMasterBrowser extends KList implements CommandListener, Notifier {
    /**Name of the template.*/
    private String templateName;
    /**Names of the data files.*/
    private Vector fileNames;
    /**MetaData of the Master*/
    private MetaData mastermd;
    /**Records iterator.*/
    private RecordsIterator recIter;
     /** Commands of the list menu */
    private Command newCmd = new Command("Add New", Command.ITEM, 1);
    /**
     * commandAction dispatches on these label strings, not on the Command objects, so changing a
     * label here also changes which branch it reaches.
     */
    private Command editCmd = new Command("Details", Command.ITEM, 2);
    private Command deleteCmd = new Command("Delete", Command.ITEM, 4);
    private Command viewCmd = new Command("Open", Command.OK, 5);
    /**
     * Three tag icons shared by every instance and installed through setCustomIcons in render; an
     * entry stays null if its image failed to load.
     */
    public static Image[] tags;

    static {
        // Any loading failure is swallowed, so the images after the failing one stay null rather
        // than stopping the class from loading.
        try {
            tags = new Image[3];
            tags[0] = Image.createImage(com.beltevex.lytemobile.kaos.AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/bluetag.png"));
            tags[1] = Image.createImage(com.beltevex.lytemobile.kaos.AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/greentag.png"));
            tags[2] = Image.createImage(com.beltevex.lytemobile.kaos.AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/redtag.png"));
        } catch (Exception ex) {
        }
    }

   /* Sets the global notifier shared by all widgets.*/
    public KMasterBrowser(String title, Display display, Notifier notifier) {
        super(title, display);
        this.notifier = notifier;
        imageBackground = true;
        // Custom icons stay off until render has list rows to attach the tag images to.
        customIcons = false;
    }
    
    
    /** Reads all the  Master records in all the files */
    private void readMasterRecords() throws MobileException {
        // A new iterator and file list are made on each call, so rendering again replaces the rows
        // instead of adding to them.
        recIter = new RecordsIterator(mastermd);
        recIter.setAllowDuplicates(true);
        fileNames = new Vector();
        FileConnection fc;
        try {
            fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir, Connector.READ);
            if (fc.exists()) {
                Enumeration fileList = fc.list();
                while (fileList.hasMoreElements()) {
                    String fileName = (String) fileList.nextElement();
                    if (!fileName.endsWith(LMGlobals.lyteTableExtension)) {
                        continue;
                    }
                    // Cuts the name at the first occurrence of the table extension, so the stored
                    // name is exactly what Table.getHandle expects.
                    fileName = fileName.substring(0, fileName.indexOf(LMGlobals.lyteTableExtension));
                    // Keeps case-insensitive matches that are strictly longer than the template:
                    // for template "Customer", "customerNorth" is kept but "Customer" itself is
                    // skipped.
                    if (fileName.toUpperCase().startsWith(templateName.toUpperCase()) && fileName.length() > templateName.length()) {
                        fileNames.addElement(fileName);
                    }
                }
                // The directory connection is closed before any table is opened, and the tables
                // are read in the same order as fileNames, which is what lets row k map to file
                // k-1.
                fc.close();
                for(int i =0;i<fileNames.size();i++) {                    
                    System.out.println((String)fileNames.elementAt(i));
                    Table detailTable = Table.getHandle((String)fileNames.elementAt(i));
                    MasterData detMaster=detailTable.metaData.getMasterData();
                    recIter.addRecord(detMaster.getRecord());
                }
            } else {
                // A missing data directory is reported as a MobileException; render catches it and
                // shows only the Add row.
                fc.close();
                throw new MobileException("Cannot open the data dir.");
            }


        }catch (IOException ex) {
        	// I/O failures are rethrown with only their message, so the caller sees a single
        	// exception type.
        	throw new MobileException(ex.getMessage());
        }
    }


    /**
     * Execute the command on current selected Item
     */
    private void doFire() {
        // Row 0 or less means nothing is selected.
        if (selectedRow < 1) {
            return;
        }
        // The last row is the "<Add template>" entry added by render, so it starts creation
        // instead of opening a table.
        if(selectedRow == listOptions.length){
            addNew();
            return;
        }
        // selectedRow is 1-based, so row 1 opens the first table found.
        String tableName = (String) fileNames.elementAt(selectedRow - 1);
        AbstractWidget launcher = makeNewKLauncherWidget(tableName);
        launcher.setPreviousWidget(this);
        notifier.notify((byte) 1, launcher);
    }
    
    /**
     * Passes the template name under TEMPLATE, while the Details branch passes an existing table
     * under TABLENAME.
     */
    private void addNew(){        
        com.beltevex.lytemobile.widgets.AbstractWidget instTemplate = new AddMasterWidget(title, this);
        Hashtable param = new Hashtable();
        param.put("TEMPLATE",templateName);
        instTemplate.setParameters(param);
        instTemplate.setPreviousWidget(this);
        instTemplate.render(display);
        notifier.notify((byte) 1, instTemplate);
    }

    /**
     * Each branch clears takeAction, which makes keyPressed ignore keys until something sets it
     * again. Labels are compared case-insensitively except "Back", which must match exactly.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equalsIgnoreCase("Add New")) {
            takeAction = false;
            addNew();
        }
        if (command.getLabel().equalsIgnoreCase("Open")) {
            takeAction = false;
            doFire();
        }
        if (command.getLabel().equalsIgnoreCase("Details")) {
            // The valid range 1..length-1 leaves out the Add row, which has no table to edit.
            if(selectedRow<1||selectedRow>listOptions.length-1){
                //no record selected
                return;
            }
            takeAction = false;
            com.beltevex.lytemobile.widgets.AbstractWidget editTemplate = new AddMasterWidget(title, this);
            Hashtable param = new Hashtable();
            String tableName = (String) fileNames.elementAt(selectedRow - 1);
            param.put("TABLENAME",tableName);
            editTemplate.setParameters(param);
            editTemplate.setPreviousWidget(this);
            ((AddMasterWidget)editTemplate).setStep((short) 2);
            editTemplate.render(display);
            notifier.notify((byte) 1, editTemplate);
        }
        if (command.getLabel().equalsIgnoreCase("Delete")) {
            if(selectedRow<1||selectedRow>listOptions.length-1){
                //no record selected
                return;
            }
            takeAction = false;
           
            // Rebuilds the full path from the data directory, the table name and the extension,
            // the reverse of the trimming in readMasterRecords.
            String fileName=LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir +fileNames.elementAt(selectedRow-1)+LMGlobals.lyteTableExtension;
            Hashtable param=new Hashtable();
            param.put("FILENAME", fileName);                    
            DeleteMaster delwidget = new DeleteMaster("Delete "+title,this);
            delwidget.setPreviousWidget(this);
            delwidget.setParameters(param);            
            delwidget.render(display);
            // Selection goes back to the first row before the delete widget is shown.
            selectedRow=1;
            notifier.notify((byte) 1, delwidget);
        }
        // With no previous widget, Back does nothing apart from clearing takeAction.
        if (command.getLabel().equals("Back")) {
            takeAction = false;            
            if (getPreviousWidget() != null) {
                notifier.notify((byte) 1, getPreviousWidget());
            }
        }
    }

    /**
     * Each create method packs its parameters into a Component of a WidgetFactory type, which
     * KLauncher later turns into a widget.
     */
    private Component createBrowseWidget(String tableName){
        Hashtable parMap = new Hashtable();
        parMap.put("TABLENAME", tableName);
        Component comp = new Component("List " + tableName, WidgetFactory.BrowseWidget);
        comp.setWidgetParams(parMap);
        return comp;
    }

    private Component createAddWidget(String tableName){
        Hashtable parMap = new Hashtable();
        parMap.put("TABLENAME", tableName);
        // ADDTOLINK marks the add widget for linking; the browse variant passes only the table
        // name.
        parMap.put("ADDTOLINK", "true");
        Component comp = new Component("Add To " + tableName, WidgetFactory.AddWidget);
        comp.setWidgetParams(parMap);
        return comp;
    }

    /**
     * nameCol must contain a "-", since the title uses the text before the first one:
     * "Amount-Status" gives the title "Amount Chart", and with no "-" substring(0, -1) throws.
     */
    private Component createPieChartWidget(String tableName, String nameCol){
        Hashtable parMap = new Hashtable();
        parMap.put("TABLENAME", tableName);
        parMap.put("COLUMNNAME", nameCol);
        String fcol,scol;
        fcol=nameCol.substring(0, nameCol.indexOf("-"));
        scol=nameCol.substring(nameCol.indexOf("-") + 1);
        if(scol.equalsIgnoreCase("Null")){
            fcol=fcol;
        }
        Component comp = new Component(	fcol+ " Chart", WidgetFactory.PieChartWidget);
        comp.setWidgetParams(parMap);
        return comp;
    }

    private Component createDateWidget(String tableName, String colName){
        Hashtable parMap = new Hashtable();
        parMap.put("TABLENAME", tableName);
        parMap.put("COLUMNNAME", colName);
        Component comp = new Component(colName + " View", WidgetFactory.CalendarWidget);
        comp.setWidgetParams(parMap);
        return comp;
    }

    private Component createGroupWidget(String tableName, String colName){
        Hashtable parMap = new Hashtable();
        parMap.put("TABLENAME", tableName);
        parMap.put("COLUMNNAME", colName);
        Component comp = new Component(colName + " Group", WidgetFactory.GroupedByCol);
        comp.setWidgetParams(parMap);
        return comp;
    }

    private KLauncher makeNewKLauncherWidget(String tableName) {
        Vector widgetVector = new Vector();

        // The launcher's title is the record Name shown on the selected row.
        com.beltevex.lytemobile.kaos.KLauncher launcher = new com.beltevex.lytemobile.kaos.KLauncher(listOptions[selectedRow - 1], display, notifier);
        widgetVector.addElement(createBrowseWidget(tableName));
        widgetVector.addElement(createAddWidget(tableName));

        Table table = Table.getHandle(tableName);
        MetaData metaData = table.metaData;
        // For each LINK column at index i, the even positions of the master link data are searched
        // for the 1-based column number i+1. For example, linkdata {3, 5} matches the column at
        // index 2, so browse and add entries are added for its linked table. Each match adds the
        // pair again.
        for (int i = 0; i < metaData.getNumCols(); i++) {
            Element element = metaData.getElement(i);
            if (element.getType() == MetaData.LINK) {
                MasterData masterData = metaData.getMasterData();
                short[] linkdata = masterData.getmasterLinkData();
                for (int j = 0; j < linkdata.length; j += 2) {
                    if (linkdata[j] == i + 1) {
                        widgetVector.addElement(createBrowseWidget(((LinkElement) element).getLinkTable()));
                        widgetVector.addElement(createAddWidget(((LinkElement) element).getLinkTable()));
                    }
                }
            }
        }
        // Extra widgets come from TEMPLATEWIDGETS in this widget's own parameters, so tables
        // opened from a browser without them get only the browse and add entries.
        if ((paramMap != null) && (paramMap.containsKey("TEMPLATEWIDGETS"))) {
            Vector tempWidgetVector = (Vector) paramMap.get("TEMPLATEWIDGETS");
            if (tempWidgetVector.size() != 0) {
                // TEMPLATEWIDGETS holds (Byte type, String column) pairs, so an odd length throws
                // on i + 1. Types other than the three below add nothing.
                for (int i = 0; i < tempWidgetVector.size(); i += 2) {
                    byte type = ((Byte) tempWidgetVector.elementAt(i)).byteValue();
                    String colName = (String) tempWidgetVector.elementAt(i + 1);
                    switch (type) {
                        case RadletUtils.GROUPCOLUMNWIDGET:
                        widgetVector.addElement(createGroupWidget(tableName, colName));
                        break;
                        case RadletUtils.CALENDARWIDGET:
                        widgetVector.addElement(createDateWidget(tableName, colName));
                        break;
                        // Type 7 adds a pie chart component, alongside the group and calendar
                        // types named in RadletUtils.
                        case 7:
                        widgetVector.addElement(createPieChartWidget(tableName, colName));
                        break;
                    }
                }
            }
        }
        launcher.render(widgetVector);
        return launcher;
    }

    public void render() {
        // TABLENAME here holds the template name, and the template's master metadata drives the
        // record iterator.
        templateName = (String)paramMap.get("TABLENAME");
        Table table=Table.getHandle(templateName);
        MasterData masterData=table.metaData.getMasterData();
        mastermd=masterData.getMetaData();
        try{
            readMasterRecords();
        }catch(MobileException ex){
            // the list keeps whatever records were read
        }
        // One slot per record plus the Add row; if reading stopped early, the count shrinks to
        // match what was read.
        listOptions=new String[recIter.getRecordCount()+1];
        Record rec;
        int i=0;
        while(recIter.hasNext()){
            rec=recIter.getNext();
            // Each row shows the record's Name column, trimmed, which is also what notify matches
            // against.
            listOptions[i++]=rec.getAsString("Name").trim();
        }
        listOptions[i++]="<Add "+templateName+">";
        customIcons=true;
        setCustomIcons(tags);
        // readyToRender is set only after listOptions is complete, just before repaint.
        readyToRender = true;
        repaint();        
    }

    /**
     * The commands and listener are added again on every paint.
     */
    public void paint(Graphics g) {
        super.paint(g);
        addCommand(newCmd);
        addCommand(editCmd);
        addCommand(deleteCmd);
        addCommand(backCmd);
        addCommand(viewCmd);
        setCommandListener(this);
    }

    /**
     * Event 14 rebuilds the list and opens the row named by data after its first "_". Matching
     * ignores case and the last matching row wins; with no match, the previous selection is fired.
     * Event 21 rebuilds the list and passes this browser back to the notifier. Other events are
     * forwarded unchanged.
     */
    public void notify(byte evt, Object data) {
        switch (evt) {            
            case 14:
            render();
            String instance = (String) data;
            instance = instance.substring(instance.indexOf("_") + 1);
            for (int i = 0; i < listOptions.length; i++) {
                if (instance.equalsIgnoreCase(listOptions[i])) {
                    selectedRow = i + 1;
                }
            }
            doFire();
            break;
            case 21:
            render();
            notifier.notify((byte) 1, this);
            break;
            default:
                notifier.notify(evt, data);
        }
    }
    

    public void pointerReleased(int wx, int wy) {
        this.releaseX = wx;
        this.releaseY = wy;
        // A horizontal swipe returns to the previous widget and skips normal selection handling.
        if (scrollHorizantal()) {
            resetCoordinates();
            if (this.getPreviousWidget() != null) {
                notifier.notify((byte) 1, this.getPreviousWidget());
                return;
            }
        }
        super.pointerReleased(wx, wy);
        // Only a release that KList judged a valid click opens the selected row.
        if (this.validClickSelection) {
            doFire();
        }
    }

    /**
     * Called when the pointer is pressed on the device screen on wx and wy coordinates.
     * optionally overriden by children elements
     * @param wx X position of the pointer hit event
     * @param wy y position of the pointer hit event
     */
    public void pointerPressed(int wx, int wy) {
        pressX = wx;
        pressY = wy;
        if (leftNav != null) {
            // leftNav is read as a rectangle {x0, y0, x1, y1} with exclusive edges; a press inside
            // it returns to the previous widget before KList handles the press.
            if ((wx < leftNav[2]) && (wx > leftNav[0]) && (wy > leftNav[1]) && (wy < leftNav[3])) {
                if (getPreviousWidget() != null) {
                    notifier.notify((byte) 1, getPreviousWidget());
                }
                return;
            }
        }
        super.pointerPressed(wx, wy);
        this.repaint();
    }



    public void keyPressed(int keyCode) {
        // Keys are ignored while takeAction is false, which commandAction sets after any command.
        if (!this.takeAction) {
            return;
        }
        super.keyPressed(keyCode);
        int gameAction = this.getGameAction(keyCode);

        if (gameAction == Canvas.FIRE) {
            doFire();
        }
        // LEFT passes the previous widget to the notifier even when it is null.
        if (gameAction == Canvas.LEFT) {
            notifier.notify((byte) 1, getPreviousWidget());
        }
        this.repaint();
    }
}
