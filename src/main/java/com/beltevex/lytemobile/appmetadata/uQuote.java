/*
 * Installs a quotation application. createDatabase defines the Categories, Products, Status,
 * Priorities and Customers tables plus a Quote template table. createRadlet writes a radlet
 * description with widgets and one summary report, and loadData then seeds Status and Priorities.
 * A Quote row is a product line (product, info, unit price, quantity, price); its header holds a
 * name, a description, dates, and links to Status, Priorities and Customers. Products in turn
 * links to Categories, so lookups run two levels deep: Quote to Products to Categories. The
 * widgets and the report refer to the template as "Quote<Template>".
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

public class uQuote extends AbstractApplication{

    /**
     * radletName is inherited and is passed later to createRadletFile.
     */
    public uQuote(String radletName){
        this.radletName = radletName;
    }
    /**
     * loadData opens Status and Priorities by name, so it runs after createDatabase has defined
     * them.
     */
    public void install() throws MobileException{
        createDatabase();
        createRadlet();
        loadData();
    }
    /**
     * Categories is created before Products, which links to it. Any Exception here, runtime ones
     * included, is rewrapped as a MobileException that keeps only its message.
     */
    public void createDatabase()throws MobileException {
        try {
            createCategoryMaster();
            createProductMaster();
            createStatusMaster();
            createQuoteTemplate();
            createPriorityMaster();
            createCustomerMaster();
        }catch(Exception ex){
            throw new MobileException(ex.getMessage());
        }
    }
    /**
     * Defines the detail rows of a quote. Key 0 is set after the columns are added, so it falls on
     * the Product link, the first column. That link targets the Name column of Products rather
     * than a column named after the table.
     */
    private void createQuoteTemplate() throws IOException {
        int keyColumn = 0;
        String detailName ="Quote";
        MetaData     metaData = new MetaData();
        MetaData  mastermeData = new MetaData();
        MasterData masterData  = new MasterData();

        metaData.addLink("Product",     "Products",        "Name");
        metaData.add    ("Info",              MetaData.STRING);
        metaData.add    ("UnitPrice",         MetaData.FLOAT);
        metaData.add    ("Quantity",          MetaData.INTEGER);
        metaData.add    ("Price",             MetaData.FLOAT);
        metaData.setKey(keyColumn);

        //Reference Info
        mastermeData.add    ("Name",         MetaData.STRING);
        mastermeData.add    ("Description",  MetaData.STRING);
        mastermeData.add    ("CreateDate",   MetaData.DATE);
        mastermeData.addLink("Status",       "Status",     "Status");
        mastermeData.addLink("Priority",     "Priorities",      "Priority");
        mastermeData.addLink("Customer",     "Customers",      "Name");
        mastermeData.add("FollowUpDate",  MetaData.DATE);

        masterData.setMetaData(mastermeData);
        metaData.setTableVersion(MetaData.TEMPLATE);
        metaData.setMasterData(masterData);

        // Columns 1 and 2 are paired by position with one flag value, the bitwise OR of
        // HASAUTOMASTER and LOCALAUTOMASTER.
        short autoColNos[] = {1, 2};
        short s = (short)(masterData.HASAUTOMASTER | masterData.LOCALAUTOMASTER);
        short autoColFlags[] = {s, s};
        masterData.setmasteLinkData(autoColNos, autoColFlags);
        MasterTableHandler.createTable(detailName, metaData);
    }
    /**
     * Name is key 0 and is the column that Quote rows link to. Category links to the Categories
     * lookup, and Picture uses the SMALLIMAGE type.
     */
    private void createProductMaster() throws IOException {
        int     keyColumn = 0;
        MetaData       metaData = new MetaData();

        metaData.add("Name",        MetaData.STRING);
        metaData.add("Price",       MetaData.FLOAT);
        metaData.add("QtyInStock",  MetaData.INTEGER);
        metaData.addLink("Category", "Categories",  "Category");
        metaData.add("Picture",     MetaData.SMALLIMAGE);
        metaData.add("Notes",       MetaData.STRING);
        metaData.setKey(keyColumn);

        MasterTableHandler.createTable("Products", metaData);
    }

    /**
     * Customers has six STRING columns keyed on Name, which is the column the quote header links
     * to.
     */
    private void createCustomerMaster() throws IOException {
        int     keyColumn = 0;
        MetaData       metaData = new MetaData();

        metaData.add("Name",            MetaData.STRING);
        metaData.add("ContactPerson",   MetaData.STRING);
        metaData.add("Address",         MetaData.STRING);
        metaData.add("Phone",           MetaData.STRING);
        metaData.add("Email",           MetaData.STRING);
        metaData.add("Notes",           MetaData.STRING);

        metaData.setKey(keyColumn);
        MasterTableHandler.createTable("Customers", metaData);
    }


    /**
     * Priorities, Status and Categories share one shape: a single STRING column that is also key
     * 0.
     */
    private void createPriorityMaster() throws IOException {
         int keyColumn = 0;
         MetaData metaData = new MetaData();

         metaData.add("Priority", MetaData.STRING);
         metaData.setKey(keyColumn);

         MasterTableHandler.createTable("Priorities", metaData);
    }

    private void createStatusMaster() throws IOException {
		int keyColumn = 0;
		MetaData metaData = new MetaData();
		
		metaData.add("Status", MetaData.STRING);
		metaData.setKey(keyColumn);
		
		
		MasterTableHandler.createTable("Status", metaData);
    }

    private void createCategoryMaster() throws IOException {
		 int keyColumn = 0;
		 MetaData metaData = new MetaData();
		
		 metaData.add("Category", MetaData.STRING);
		 metaData.setKey(keyColumn);
		
		 MasterTableHandler.createTable("Categories", metaData);
    }

    /**
     * Passes the three widget tables and the report Vector, together with radletName, to
     * createRadletFile. A MobileException from that call reaches the caller unchanged.
     */
    public void createRadlet() throws MobileException {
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
        // Defines one report over the template. Product, Quantity and Price are shown, and Price,
        // a FLOAT column, is given as the operation column.
        SumReport sumReport = new SumReport("Summary","QuoteSummary",true);
        sumReport.setTableName("Quote<Template>");
        sumReport.setDisplayCols("Product,Quantity,Price");
        sumReport.setOpCols("Price");
        reports.addElement(sumReport);
        return reports;
    }
    
    private Hashtable makeTableWidgets(){
        Hashtable tablewidgets = new Hashtable();
        Vector widgets = new Vector();

        // Two table-level widgets are registered for the template under "Quote<Template>".
        widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
        widgets.addElement(new Byte(RadletUtils.CHARTWIDGET));
        tablewidgets.put("Quote<Template>",widgets);

        return tablewidgets;

    }

    private Hashtable makeColumnWidgets(){
        Hashtable columnwidgets = new Hashtable();
        Vector   widgets = new Vector();

        // Only Product gets a column widget: a grouped-column widget on the template's Product
        // column.
        widgets.addElement(new Byte(RadletUtils.GROUPCOLUMNWIDGET));
        LinkElement element = new LinkElement("", "Quote<Template>", "Product");
        columnwidgets.put(element, widgets);

        return columnwidgets;

    }

    private Hashtable makeComplexWidgets()
    {
        Hashtable complexWidgets = new Hashtable();

        // Each entry maps a key to a Vector of strings. Each string's leading number counts the
        // names after it: 2 for Customers, and 4 for the add and browse pairs of Products and
        // Categories.
        String tableWdgets = "2,AddWidget-Customers,BrowseWidget-Customers";
       
        Vector widgets = new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Customers",widgets);
      
       
        tableWdgets = "4,AddWidget-Products,BrowseWidget-Products,AddWidget-Categories,BrowseWidget-Categories";
        // Products carries a second string naming one grouped column, Products.Category. Its
        // Vector therefore has two elements, with the table widgets first.
        String colWdgets = "1,GroupedColumn-Products-Category";
        widgets = new Vector();
        widgets.addElement(tableWdgets);
        widgets.addElement(colWdgets);
        complexWidgets.put("Products",widgets);


         // "Setup" groups the add and browse widgets of Status and Priorities, 4 names in all.
         tableWdgets = "4,AddWidget-Status,BrowseWidget-Status,AddWidget-Priorities,BrowseWidget-Priorities";
      
        widgets = new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Setup",widgets);


        return complexWidgets;
    }
    /**
     * Builds one Record per string, in input order, with the string set at column index pos. An
     * empty array yields an empty result.
     */
    private Record[] setColStringValues(MetaData metadata, int pos, String data[]) 
    {
		Record[] recs = new Record[data.length];
		
        for(int i = 0;i < data.length; i++)
        {
            recs[i] = new Record(metadata);
            recs[i].set(pos,data[i]);
        }
        	
		return recs;
    }
    private void loadData()
    {
        try
        {
            // Seeds 7 status strings and then 4 priority strings into column 1 of fresh records.
            // Each table is saved once, after all its records have been added.
            Table table =   Table.getHandle("Status");
            String statuses[] = {"Started", "Complete", "Pending", "Hold", "NotStarted", "Closed", "Open"};
            Record[] recs = setColStringValues(table.metaData, 1, statuses);
            for(int i = 0; i < recs.length; i++)
                table.shiftaddRecord(recs[i]);
            table.save();
            table =   Table.getHandle("Priorities");
            String priorities[] = {"High","Medium","Low","Not Applicable"};
            recs =    setColStringValues(table.metaData, 1, priorities);
            for(int i = 0; i < recs.length; i++)
                table.shiftaddRecord(recs[i]);
            table.save();

        } catch(Exception ex)
        {

        }
    }

    /**
     * The three getters return fixed text and read no table or field.
     */
    public String getAuthor() {
            return "Example Software Labs";
    }

    public String getDescription() {
       return "uQuote is a powerful quotation generator on your mobile. Generate and track quotes on the move. Maintain product, customer information.Export and send quotations.";
    }

    public String getCategory() {
       return "Business";
    }
}
