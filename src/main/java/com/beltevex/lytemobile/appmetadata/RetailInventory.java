/*
 * Installs a retail inventory application in three steps that install runs in order. First,
 * createDatabase creates lookup tables, a Products table and two order templates. Second,
 * createRadlet describes screens, grouped columns and summary reports in maps handed to
 * RadletUtils. Third, loadData seeds the Status and Priorities tables. The table names given to
 * MasterTableHandler.createTable are the same strings that addLink targets, widget entries and
 * Table.getHandle use, so renaming a table means changing every place that spells it. The last
 * three methods return fixed text describing the application.
 */
package com.beltevex.lytemobile.appmetadata;

import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.masters.MasterTableHandler;
import com.beltevex.lytemobile.reports.SumReport;
import com.beltevex.lytemobile.utils.RadletUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class RetailInventory extends AbstractApplication {

    /**
     * The name is kept in radletName and later passed as the first argument to
     * RadletUtils.createRadletFile.
     */
    public RetailInventory(String rName) {
        radletName = rName;
    }

    /**
     * Tables come first because loadData opens handles on Status and Priorities. A MobileException
     * from writing the radlet file is passed on from createRadlet, so loadData does not run then.
     */
    public void install() throws MobileException {
        createDatabase();
        createRadlet(); 
        loadData();
    }

    /**
     * The nine table builders run in sequence. An IOException from any of them skips the remaining
     * builders and is rethrown as a MobileException that carries only the original message.
     */
    public void createDatabase() throws MobileException {
        try {

            createCustomerMaster();
            createCategoryMaster();
            createPriorityMaster();
            createStatusMaster();
            createVendorMaster();
            createProductMaster();
            createPOTemplate();
            createSOTemplate();
            createLocationMaster();
        } catch (IOException ex) {
            throw new MobileException(ex.getMessage());
        }


    }

    /**
     * Builds the SalesOrder template: detail rows of product, info, unit price, quantity and
     * price, plus a seven-column master definition attached through MasterData.
     */
    private void createSOTemplate() throws IOException
    {
        String detailName = "SalesOrder";
        MetaData metaData = new MetaData();
        MetaData mastermeData = new MetaData();
        MasterData masterData = new MasterData();

        // The Product column links to the Name column of Products, and setKey(0) below makes this
        // link column the key.
        metaData.addLink("Product", "Products", "Name");
        metaData.add("Info", MetaData.STRING);
        metaData.add("UnitPrice", MetaData.FLOAT);
        metaData.add("Quantity", MetaData.INTEGER);
        metaData.add("Price", MetaData.FLOAT);
        //Make product column as the Primary Key column.
        metaData.setKey(0); 

        //There should be 7 columns
        mastermeData.add("Name", MetaData.STRING);
        mastermeData.add("Description", MetaData.STRING);
        mastermeData.add("CreateDate", MetaData.DATE);
        mastermeData.addLink("Status", "Status", "Status");
        mastermeData.addLink("Priority", "Priorities", "Priority");
        mastermeData.addLink("Customer", "Customers", "Name");
        mastermeData.add("FollowUpDate", MetaData.DATE);

        // The master metadata reaches createTable only inside metaData, through setMasterData, so
        // both the attach and setTableVersion must happen before the createTable call.
        masterData.setMetaData(mastermeData);
        metaData.setTableVersion(MetaData.TEMPLATE);
        metaData.setMasterData(masterData);
        short[] colNos = {1,2};
        short s = (short)(masterData.HASAUTOMASTER | masterData.LOCALAUTOMASTER) ;
        short[] colFlags = {s, s};

        // Only the plain name "SalesOrder" is passed here, while the widget and report code below
        // refers to "SalesOrder<Template>".
        MasterTableHandler.createTable(detailName, metaData );
    }

    /**
     * Same layout as the SalesOrder template, except that the master row links to Vendors instead
     * of Customers.
     */
    private void createPOTemplate() throws IOException
    {
        String detailName = "PurchaseOrder";
        MetaData metaData = new MetaData();
        MetaData mastermeData = new MetaData();
        MasterData masterData = new MasterData();

        metaData.addLink("Product", "Products", "Name");
        metaData.add("Info", MetaData.STRING);
        metaData.add("UnitPrice", MetaData.FLOAT);
        metaData.add("Quantity", MetaData.INTEGER);
        metaData.add("Price", MetaData.FLOAT);
        //Make product column as the Primary Key column.
        metaData.setKey(0);

        //There should be 7 columns
        mastermeData.add("Name", MetaData.STRING);
        mastermeData.add("Description", MetaData.STRING);
        mastermeData.add("CreateDate", MetaData.DATE);
        mastermeData.addLink("Status", "Status", "Status");
        mastermeData.addLink("Priority", "Priorities", "Priority");
        mastermeData.addLink("Vendor", "Vendors", "Name");
        mastermeData.add("FollowUpDate", MetaData.DATE);
        masterData.setMetaData(mastermeData);
        metaData.setTableVersion(MetaData.TEMPLATE);
        metaData.setMasterData(masterData);
        short[] colNos = {1,2};
        short s = (short)(masterData.HASAUTOMASTER | masterData.LOCALAUTOMASTER) ;
        short[] colFlags = {s, s};

        MasterTableHandler.createTable(detailName, metaData );
    }

    /**
     * Products has twelve columns with Name as the key. Category and Shelf link to the Categories
     * and Location lookups, and the two supplier columns each link to Vendors.Name, with a price
     * beside each one.
     */
    private void createProductMaster() throws IOException
    {
        MetaData metaData = new MetaData();

        metaData.add("Name", MetaData.STRING);
        metaData.add("Price", MetaData.FLOAT);
        metaData.add("QtyInStock", MetaData.INTEGER);
        metaData.addLink("Category", "Categories", "Category");
        metaData.addLink("Shelf", "Location", "Location");
        metaData.add("ReOrderQuantity", MetaData.INTEGER);
        metaData.add("Picture", MetaData.SMALLIMAGE);
        metaData.add("Notes", MetaData.STRING);
        metaData.addLink("Supplier1", "Vendors", "Name");
        metaData.add("Price1", MetaData.FLOAT);
        metaData.addLink("Supplier2", "Vendors", "Name");
        metaData.add("Price2", MetaData.FLOAT);
        metaData.setKey(0);

        MasterTableHandler.createTable("Products", metaData);
    }

    /**
     * A single-column lookup whose Location column is both the key and the target of the Products
     * Shelf link.
     */
    private void createLocationMaster() throws IOException
    {
        MetaData metaData = new MetaData();
        
        metaData.add("Location", MetaData.STRING);
        metaData.setKey(0);
        MasterTableHandler.createTable("Location", metaData);

    }

    /**
     * Customers and Vendors share the same six string columns keyed on Name; Customers.Name feeds
     * the SalesOrder master link and Vendors.Name the PurchaseOrder and Products links.
     */
    private void createCustomerMaster() throws IOException
    {
        MetaData metaData = new MetaData();

        metaData.add("Name", MetaData.STRING);
        metaData.add("ContactPerson", MetaData.STRING);
        metaData.add("Address", MetaData.STRING);
        metaData.add("Phone", MetaData.STRING);
        metaData.add("Email", MetaData.STRING);
        metaData.add("Notes", MetaData.STRING);
        //Make First column as the Primary Key column.
        metaData.setKey(0);

        MasterTableHandler.createTable("Customers", metaData);

    }

    private void createVendorMaster() throws IOException
    {
        MetaData metaData = new MetaData();

        metaData.add("Name", MetaData.STRING);
        metaData.add("ContactPerson", MetaData.STRING);
        metaData.add("Address", MetaData.STRING);
        metaData.add("Phone", MetaData.STRING);
        metaData.add("Email", MetaData.STRING);
        metaData.add("Notes", MetaData.STRING);
        //Make First column as the Primary Key column.
        metaData.setKey(0);

        MasterTableHandler.createTable("Vendors", metaData);

    }

    /**
     * Priorities, Status and Categories are each a single string column used as the key, and that
     * column is the target of the links to them.
     */
    private void createPriorityMaster() throws IOException
    {
        MetaData metaData = new MetaData();

        metaData.add("Priority", MetaData.STRING);
        //Make First column as the Primary Key column.
        metaData.setKey(0);

        MasterTableHandler.createTable("Priorities", metaData);

    }

    private void createStatusMaster() throws IOException
    {
        MetaData metaData = new MetaData();

        metaData.add("Status", MetaData.STRING);
        //Make First column as the Primary Key column.
        metaData.setKey(0);

        MasterTableHandler.createTable("Status", metaData);

    }
    
    private void createCategoryMaster() throws IOException {
        MetaData metaData = new MetaData();

        metaData.add("Category", MetaData.STRING);
        //Make First column as the Primary Key column.
        metaData.setKey(0);

        MasterTableHandler.createTable("Categories", metaData);

    }

    /**
     * Builds the table, column and complex widget maps and the report list, then has RadletUtils
     * write the radlet file under radletName.
     */
    public void createRadlet() throws MobileException {
         Hashtable tableWidgets = makeTableWidgets();
         Hashtable columnWidgets = makeColumnWidgets();
         Hashtable complexWidgets = makeComplexWidgets();
         Vector reports = makeReports();
        

         //Create a utils class and pass on the widget information to it.
         //It would generate the radlet file.
         RadletUtils utils = new RadletUtils();
         try
         {
             utils.createRadletFile(radletName, complexWidgets, tableWidgets, columnWidgets, reports);
         }
         catch (MobileException ex) {
             // The exception is passed on unchanged, so callers such as install see the original
             // MobileException.
             throw ex;
         }

    }

    /**
     * Maps a table name to a Vector of Byte widget codes. Both order templates get a master record
     * browser and a chart.
     */
    private Hashtable makeTableWidgets() {
        
        Hashtable tablewidgets = new Hashtable();
        Vector widgets = new Vector();



        widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
        widgets.addElement(new Byte(RadletUtils.CHARTWIDGET));
        tablewidgets.put("SalesOrder<Template>", widgets);

        // A fresh Vector is made so the PurchaseOrder entry does not share or extend the
        // SalesOrder list.
        widgets = new Vector();

        widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
        widgets.addElement(new Byte(RadletUtils.CHARTWIDGET));
        tablewidgets.put("PurchaseOrder<Template>", widgets);

        return tablewidgets;
    }

    private Hashtable makeColumnWidgets() {
       
        Hashtable columnwidgets = new Hashtable();
        Vector widgets = new Vector();

        widgets.addElement(new Byte(RadletUtils.GROUPCOLUMNWIDGET));
        // Keys are LinkElement objects naming the template table and its Product column, each
        // mapped to a grouped-column widget.
        LinkElement element = new LinkElement("", "SalesOrder<Template>", "Product");
        columnwidgets.put(element, widgets);

        widgets = new Vector();
       
        widgets.addElement(new Byte(RadletUtils.GROUPCOLUMNWIDGET));
        element = new LinkElement("", "PurchaseOrder<Template>", "Product");
        columnwidgets.put(element, widgets);




        return columnwidgets;
    }

    /**
     * Maps a screen name to a Vector of descriptor strings: a table widget string, optionally
     * followed by a column widget string.
     */
    private Hashtable makeComplexWidgets() {
        Hashtable complexWidgets = new Hashtable();
        String tableWdgets;
        String colWdgets;

        
        // In every string here the leading number equals the count of entries that follow it, so
        // it has to be updated when entries are added or removed.
        tableWdgets = "2,AddWidget-Customers,BrowseWidget-Customers";
        Vector widgets = new Vector();
        widgets.addElement(tableWdgets);

        complexWidgets.put("Customers", widgets);

        tableWdgets = "2,AddWidget-Vendors,BrowseWidget-Vendors";
        widgets = new Vector();
        widgets.addElement(tableWdgets);

        complexWidgets.put("Vendors", widgets);

        // Example: six entries follow the 6, namely an Add and Browse pair for each of Products,
        // Location and Categories.
        tableWdgets = "6,AddWidget-Products,BrowseWidget-Products,AddWidget-Location,BrowseWidget-Location,AddWidget-Categories,BrowseWidget-Categories";
        // One grouped-column entry, written as table and column joined by hyphens, here Products
        // and Category.
        colWdgets = "1,GroupedColumn-Products-Category";
        widgets = new Vector();
        widgets.addElement(tableWdgets);
        widgets.addElement(colWdgets);

        complexWidgets.put("Products", widgets);

        tableWdgets = "4,AddWidget-Status,BrowseWidget-Status,AddWidget-Priorities,BrowseWidget-Priorities";
        widgets = new Vector();
        widgets.addElement(tableWdgets);

        // "Settings" is a screen key rather than a table name; it gathers the Status and
        // Priorities editors.
        complexWidgets.put("Settings", widgets);

        return complexWidgets;
    }

    /**
     * Builds one summary report per order template, each showing Product, Quantity and Price and
     * operating on the Price column.
     */
    private Vector makeReports() 
    {
        Vector reports = new Vector();
        SumReport sumReport = new SumReport("Summary","SalesOrder", true);
        sumReport.setTableName("SalesOrder<Template>");
        sumReport.setDisplayCols("Product,Quantity,Price");
        sumReport.setOpCols("Price");
        reports.addElement(sumReport);

        sumReport = new SumReport("Summary", "PuchaseOrder", true);
        sumReport.setTableName("PurchaseOrder<Template>");
        sumReport.setDisplayCols("Product,Quantity,Price");
        sumReport.setOpCols("Price");
        reports.addElement(sumReport);

        return reports;


    }

     /**
      * Returns one new Record per input string, with only column pos set on each; an empty array
      * gives an empty result.
      */
     private Record[] setColStringValues(MetaData metadata, int pos,String[] data){
        Record[]  recs = new Record[data.length];
        for(int i=0; i < data.length;i++){
            recs[i] = new Record(metadata);
            recs[i].set(pos,data[i]);
        }
        return recs;
    }

     /*This method will load default values into the status and priority tables*/
    private void loadData()
    {
        // For each table, every record is added with shiftaddRecord before a single save. Any
        // exception ends the whole method silently, so a failure on Status also skips Priorities.
        try
        {
            Table table = Table.getHandle("Status");

            String[] statuses = {"Started", "Complete", "Pending", "Hold", "NotStarted", "Closed", "Open"};

            // The seed values go into column index 1 of each new record.
            Record[] recs = setColStringValues(  table.metaData,1, statuses);
            for(int i=0; i < recs.length;i++) table.shiftaddRecord(recs[i]);
            table.save();

            table = Table.getHandle("Priorities");

            String[] priorities = {"High","Medium","Low","Not Applicable"};

            recs = setColStringValues(  table.metaData,1, priorities);
            for(int i=0; i < recs.length;i++) table.shiftaddRecord(recs[i]);
            table.save();
        }
        catch(Exception ex)
        {
            
        }
    }

     /**
      * Fixed application metadata returned by getAuthor, getDescription and getCategory.
      */
     public String getAuthor()
    {
        return "Acme Mobile Apps";
        
    }

    public String getDescription() {
        return "The all in one inventory manager right on your phone. Start tracking items and orders right on your phones.";

    }

    public String getCategory() {

        return "Business";
        
    }




}
