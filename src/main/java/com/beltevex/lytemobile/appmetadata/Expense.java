/*
 * Expense builds the ready-made expense application. install creates the PaymentTypes, Categories
 * and ExpenseSheet template tables, writes the radlet file from widget and report descriptions,
 * and then fills the two lookup tables with starter rows. ExpenseSheet links two of its columns to
 * the lookup tables, which are created first. The widget maps and the report vector are built
 * separately and passed together to RadletUtils.createRadletFile. radletName, set by the
 * constructor, names the radlet.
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

public class Expense extends AbstractApplication {

    public Expense(String name) {
        radletName = name;
    }

    public void install() throws MobileException {
        createDatabase();

        createRadlet();

        // Runs last because it fetches handles to tables that createDatabase made. Its failures
        // are swallowed, so install can succeed with empty lookup tables.
        loadData();
    }

    public void createDatabase() throws MobileException {
        try {
            createPaymentTypeTable();
            createCategoryTable();
            createExpenseTemplate();
        } catch (IOException ex) {
            throw new MobileException(ex.getMessage());
        }
    }

    private void createPaymentTypeTable() throws IOException {
        MetaData metaData = new MetaData();
        metaData.add("PaymentType", MetaData.STRING);
        metaData.setKey(0);

        MasterTableHandler.createTable("PaymentTypes", metaData);
    }

    private void createCategoryTable() throws IOException {
        MetaData metaData = new MetaData();
        metaData.add("Category", MetaData.STRING);
        metaData.setKey(0);

        MasterTableHandler.createTable("Categories", metaData);
    }

    private Vector makeReports() {
        Vector reports = new Vector();
        //Sum Report
        SumReport sumReport = new SumReport("Summary", "ExpenseSummary", true);
        // Uses the same "ExpenseSheet<Template>" name as the table and column widget maps, so all
        // three describe one table.
        sumReport.setTableName("ExpenseSheet<Template>");
        sumReport.setDisplayCols("Category,Amount");
        // Amount is the column the report operates on; Category and Amount are the columns it
        // displays.
        sumReport.setOpCols("Amount");

        reports.addElement(sumReport);
        return reports;
    }

    public void createRadlet() throws MobileException {
        Hashtable tableWidgets = makeTableWidgets();
        Hashtable columnWidgets = makeColumnWidgets();
        Hashtable complexWidgets = makeComplexWidgets();
        Vector reportWidgets = makeReports();

        RadletUtils utils = new RadletUtils();

        // A MobileException from writing the radlet file is passed on, so install stops before
        // loadData.
        try {
            utils.createRadletFile(radletName, complexWidgets, tableWidgets,
                columnWidgets, reportWidgets);
        } catch (MobileException ex) {
            throw ex;
        }
    }

    private Hashtable makeTableWidgets() {
        Hashtable tablewidgets = new Hashtable();
        Vector widgets = new Vector();
        // Widget kinds are wrapped in Byte because a Vector holds only objects.
        widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
        widgets.addElement(new Byte(RadletUtils.CHARTWIDGET));

        tablewidgets.put("ExpenseSheet<Template>", widgets);
        return tablewidgets;
    }

    private Hashtable makeColumnWidgets() {
        Hashtable columnwidgets = new Hashtable();
        Vector widgets = new Vector();

        widgets.addElement(new Byte(RadletUtils.GROUPCOLUMNWIDGET));

        // The column widget map is keyed by a LinkElement naming the Category column of the
        // template table, not by a plain table name.
        LinkElement element = new LinkElement("", "ExpenseSheet<Template>", "Category");
        columnwidgets.put(element, widgets);
        return columnwidgets;
    }

    private void createExpenseTemplate() throws IOException {
        String expenseName = "ExpenseSheet";

        MetaData metaData = new MetaData();
        MetaData mastermeData = new MetaData();
        MasterData masterData = new MasterData();

        metaData.add("No", MetaData.INTEGER);
        metaData.add("Date", MetaData.DATE);
        // This link ties the column to Categories.Category, and the next link ties PaymentType to
        // PaymentTypes.PaymentType. This is why createDatabase creates those two tables before
        // this one.
        metaData.addLink("Category", "Categories", "Category");
        metaData.add("Amount", MetaData.FLOAT);
        metaData.addLink("PaymentType", "PaymentTypes", "PaymentType");
        metaData.add("Other", MetaData.STRING);
        metaData.add("Notes", MetaData.STRING);
        metaData.setKey(0);

        mastermeData.add("Name", MetaData.STRING);
        mastermeData.add("Description", MetaData.STRING);
        mastermeData.add("StartDate", MetaData.DATE);
        mastermeData.add("EndDate", MetaData.DATE);
        masterData.setMetaData(mastermeData);

        // Marks the table as a template and attaches master data whose columns are Name,
        // Description, StartDate and EndDate.
        metaData.setTableVersion(MetaData.TEMPLATE);
        metaData.setMasterData(masterData);

        MasterTableHandler.createTable(expenseName, metaData);
    }

    private Hashtable makeComplexWidgets() {
        Hashtable complexWidgets = new Hashtable();

        // A leading 2 followed by two widget names. The same shape is repeated for PaymentTypes.
        String tableWdgets = "2,AddWidget-Categories,BrowseWidget-Categories";
        Vector widgets = new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Categories", widgets);

        tableWdgets = "2,AddWidget-PaymentTypes,BrowseWidget-PaymentTypes";
        widgets = new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("PaymentTypes", widgets);

        return complexWidgets;
    }

    /**
     * Sets data into an Column.
     * @param metadata MetaData.
     * @param pos Position.
     * @param data data.
     * @param recs Records.
     */
    private Record[] setColStringValues(MetaData metadata, int pos, String[] data,
        Record[] recs) {
        // The recs argument is replaced, so callers pass null. For the five payment types, this
        // makes five Records, each holding one name at pos.
        recs = new Record[data.length];
        for (int i = 0;i < data.length;i++) {
            recs[i] = new Record(metadata);
            recs[i].set(pos, data[i]);
        }
        return recs;
    }

    private void loadData() {
        try {
            Table table = Table.getHandle("PaymentTypes");
            String[] type = {"Cash", "DebitCard", "Creditcard", "Cheque", "OnlineTransfer"};

            // Each type name goes into column position 1 of its own new record.
            Record[] recs = setColStringValues(table.metaData, 1, type, null);

            for (int i = 0;i < recs.length;i++) {
                // Records are added one at a time, and the table is saved once after the loop.
                table.shiftaddRecord(recs[i]);
            }
            table.save();

            // Categories is filled the same way, with eight names giving eight records.
            table = Table.getHandle("Categories");
            String[] category = {"HomeNeeds", "Food", "ChildCare", "HealthCare", "Electronics", "Movies", "Travel", "Miscellaneous"};

            recs = setColStringValues(table.metaData, 1, category, null);

            for (int i = 0;i < recs.length;i++) {
                table.shiftaddRecord(recs[i]);
            }
            table.save();
        } catch (Exception ex) {
        }
    }

    public String getAuthor() {
        return "Brightfield Software";
    }

    public String getDescription() {
        return "The expense tracker for your Mobile.";
    }

    public String getCategory() {
        return "Personal";
    }
}
