/*
 * Installs a time-tracking application in two stages. First it defines the storage tables; then it
 * describes the application's screens and one report for the radlet file. createDatabase builds
 * three single-column lookup tables (Tasks, Category, Status) and a TimeSheet template table whose
 * Task, Category and Status columns link to them. createRadlet collects table widgets, column
 * widgets, grouped screens and a summary report, all of which refer to the template as
 * "TimeSheet<Template>". It passes them to RadletUtils. The inherited radletName, set by the
 * constructor, is the only state carried between these steps.
 */
package com.beltevex.lytemobile.appmetadata;

import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.masters.MasterTableHandler;
import com.beltevex.lytemobile.reports.SumReport;
import com.beltevex.lytemobile.utils.RadletUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class timeTracker extends AbstractApplication{

    /**
     * The name kept here is passed later as the first argument to createRadletFile in
     * createRadlet.
     */
    public timeTracker(String radletName){
        this.radletName = radletName;
    }
    /**
     * The tables are created before the radlet description that names them is built. A
     * MobileException from any step stops the steps after it.
     */
    public void install() throws MobileException{
        createDatabase();
        createRadlet();
        loadData();
    }

    private void loadData() throws MobileException {
    }
    /**
     * An IOException from table creation is rewrapped as a MobileException that keeps its message,
     * so install sees a single exception type. Nothing here removes tables that were created
     * before the failure.
     */
    public void createDatabase()throws MobileException {
        try {
            createMasters();
        } catch (IOException ex) {
            throw new MobileException(ex.getMessage());
        }
    }
    /**
     * The three lookup tables are created before TimeSheet, whose Task, Category and Status links
     * name them as targets.
     */
    private void createMasters() throws IOException {
        createTaskMaster();
        createCategoryMaster();
        createStatusMaster();
        createTimeSheet();
    }

    /**
     * Each lookup table has the same shape: a single STRING column that is also the key at index
     * 0.
     */
    private void createStatusMaster() throws IOException{

		int keyColumn = 0;
		MetaData metaData = new MetaData();

		metaData.add("Status", MetaData.STRING);
		metaData.setKey(keyColumn);


		MasterTableHandler.createTable("Status", metaData);
    }
    private void createTaskMaster() throws IOException{

		int keyColumn = 0;
		MetaData metaData = new MetaData();

		metaData.add("Task", MetaData.STRING);
		metaData.setKey(keyColumn);


		MasterTableHandler.createTable("Tasks", metaData);
    }

    private void createCategoryMaster() throws IOException{

		int keyColumn = 0;
		MetaData metaData = new MetaData();

		metaData.add("Category", MetaData.STRING);
		metaData.setKey(keyColumn);


		MasterTableHandler.createTable("Category", metaData);
    }

    /**
     * Builds a detail table with master data. mastermeData describes the header fields (Name,
     * StartDate, EndDate, Notes), and metaData describes the rows.
     */
    private void createTimeSheet() throws IOException {
		int keyColumn = 0;
                String detailName = "TimeSheet";
		MetaData     metaData = new MetaData();
                MetaData  mastermeData = new MetaData();
                MasterData masterData  = new MasterData();

                //Project Info
                mastermeData.add("Name",            MetaData.STRING);
                mastermeData.add("StartDate",       MetaData.DATE);
                mastermeData.add("EndDate",         MetaData.DATE);
                mastermeData.add("Notes",           MetaData.STRING);

                //Transactions
                metaData.setKey(keyColumn);
                metaData.add("ID",                  MetaData.INTEGER);
                metaData.add("Date",                MetaData.DATE);
                // Each addLink names the row column, then a lookup table created above and that
                // table's single column. For example, Category links to table Category, column
                // Category.
                metaData.addLink("Task", "Tasks",    "Task");
                metaData.add("Hours",               MetaData.FLOAT);
                metaData.addLink("Category", "Category",    "Category");
                metaData.addLink("Status",          "Status",    "Status");
                
                // The header metadata is attached through masterData, and the table is marked
                // TEMPLATE, before createTable is called.
                masterData.setMetaData(mastermeData);
                metaData.setTableVersion(MetaData.TEMPLATE);
                metaData.setMasterData(masterData);
		MasterTableHandler.createTable(detailName, metaData);

    }

    /**
     * Builds the three widget tables and the report list, then hands them to createRadletFile
     * together with radletName. A MobileException from that call reaches the caller unchanged.
     */
    public void createRadlet() throws MobileException{
        Hashtable tableWidgets = makeTableWidgets();
        Hashtable columnWidgets = makeColumnWidgets();
        Hashtable complexWidgets = makeComplexWidgets();
        Vector reports = makeReports();
        RadletUtils utils = new RadletUtils();
        try {
            utils.createRadletFile(radletName, complexWidgets, tableWidgets, columnWidgets, reports);
        } catch (MobileException ex) {
            throw ex;
        }
    }

    private Vector makeReports(){
        Vector reports = new Vector();
        // Defines one report over the template table. Date, Task, Category and Hours are listed
        // for display, and Hours, the FLOAT column, is given as the operation column.
        SumReport sumReport = new SumReport("Summary","TimeSpent",true);
        sumReport.setTableName("TimeSheet<Template>");
        sumReport.setDisplayCols("Date,Task,Category,Hours");
        sumReport.setOpCols("Hours");
        reports.addElement(sumReport );
        return reports;
    }
    private Hashtable makeTableWidgets(){
        Hashtable tablewidgets = new Hashtable();
        Vector widgets = new Vector();

        // Two widgets are registered for the template table as a whole, held in a Vector in the
        // order they were added.
        widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
        widgets.addElement(new Byte(RadletUtils.CHARTWIDGET));
        tablewidgets.put("TimeSheet<Template>",widgets);

        return tablewidgets;

    }

    /**
     * The keys are LinkElement objects, each naming the template table and one column. Date gets
     * the calendar widget, while Category and Task each get a grouped-column widget in a Vector of
     * their own.
     */
    private Hashtable makeColumnWidgets(){
        Hashtable columnwidgets = new Hashtable();
        Vector   widgets = new Vector();

        widgets.addElement(new Byte(RadletUtils.CALENDARWIDGET)); 
        LinkElement element = new LinkElement("", "TimeSheet<Template>", "Date");
        columnwidgets.put(element, widgets);

        widgets = new Vector(); widgets.addElement(new Byte(RadletUtils.GROUPCOLUMNWIDGET));
        element = new LinkElement("", "TimeSheet<Template>", "Category");
        columnwidgets.put(element,widgets);

        widgets = new Vector(); widgets.addElement(new Byte(RadletUtils.GROUPCOLUMNWIDGET));
        element = new LinkElement("", "TimeSheet<Template>", "Task");
        columnwidgets.put(element,widgets);

        return columnwidgets;

    }

    /**
     * Each entry maps a key to a one-element Vector holding a single string. The string's leading
     * number equals the count of widget names after it, 2 here: an add widget and a browse widget
     * for one lookup table.
     */
    private Hashtable makeComplexWidgets()
    {
        Hashtable complexWidgets = new Hashtable();
        String tableWdgets = "2,AddWidget-Tasks,BrowseWidget-Tasks";
        Vector widgets = new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Tasks",widgets);

        tableWdgets = "2,AddWidget-Category,BrowseWidget-Category";
        widgets = new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Categories",widgets);

        tableWdgets = "2,AddWidget-Status,BrowseWidget-Status";
        widgets = new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Status",widgets);



        return complexWidgets;
    }

    /**
     * The three getters return fixed text; none of them depends on radletName or on any table.
     */
    public String getAuthor() {
       return "Example Software Labs.";
    }

    public String getDescription() {
       return "The handy time tracker right on your Pocket. Keep track of the time you spend on a task. Save and send the time sheet.";
    }

    public String getCategory() {
        return "Productivity";
    }
}
