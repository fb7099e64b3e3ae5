/*
 * Installs a project-planning application in three steps. install creates four single-column
 * lookup tables and a Project template table, writes a radlet description of the application's
 * screens, and then seeds two of the lookup tables with fixed values. createProjectTransactions
 * links each project row's Task, Resource, Priority and Status columns to the lookup tables, and
 * it attaches header fields through MasterData. createRadlet builds table-level and column-level
 * widgets keyed by "Project<Template>", plus grouped screens keyed by name, and passes them to
 * RadletUtils without a report list. loadData opens Status and Priorities by name, so it relies on
 * createDatabase having run first.
 */
package com.beltevex.lytemobile.appmetadata;

import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.masters.MasterTableHandler;
import com.beltevex.lytemobile.utils.RadletUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The uPlan radlet.
 */
public class uPlan extends AbstractApplication{
	
	/**
	 * radletName is inherited and is passed later as the first argument to createRadletFile.
	 */
	public uPlan(String radletName){
		this.radletName = radletName;
	}
	
	/**
	 * Installs the radlet by creating the tables, the UI and the default data.
	 */
    public void install() throws MobileException{
        // A MobileException from createDatabase or createRadlet stops install before loadData adds
        // any rows.
        createDatabase();
        createRadlet();
        loadData();
    }
    
    @Override
    public void createDatabase()throws MobileException {
        try {
            createTaskMaster();
            createResourceMaster();
            createPriorityMaster();
            createStatusMaster();
            createProjectTransactions();
        } catch (IOException ex) {
            throw new MobileException(ex.getMessage());
        }		
	}

    /**
     * Tasks, Resources, Priorities and Status share one shape: a single STRING column that is also
     * key 0. They differ only in their names.
     */
    private void createTaskMaster() throws IOException {

         int keyColumn = 0;
         MetaData metaData = new MetaData();

         metaData.add("Task", MetaData.STRING);
         metaData.setKey(keyColumn);

         MasterTableHandler.createTable("Tasks", metaData);
    }
    
    private void createResourceMaster() throws IOException{

         int keyColumn = 0;
         MetaData metaData = new MetaData();

         metaData.add("Resource", MetaData.STRING);
         metaData.setKey(keyColumn);

         MasterTableHandler.createTable("Resources", metaData);
     }

    private void createPriorityMaster() throws IOException{
         int keyColumn = 0;
         MetaData metaData = new MetaData();

         metaData.add("Priority", MetaData.STRING);
         metaData.setKey(keyColumn);

         MasterTableHandler.createTable("Priorities", metaData);
     }
    
    private void createStatusMaster() throws IOException{
         int keyColumn = 0;
         MetaData metaData = new MetaData();

         metaData.add("Status", MetaData.STRING);
         metaData.setKey(keyColumn);

         MasterTableHandler.createTable("Status", metaData);
     }
    
    /**
     * Each project row carries a task, a resource, three dates, a priority, a status and notes.
     * The key is set to 0 after the columns are added, so it falls on the Task link, the first
     * column.
     */
    private void createProjectTransactions() throws IOException {
        String detailName ="Project";
		MetaData     metaData = new MetaData();
                MetaData  mastermeData = new MetaData();
                MasterData masterData  = new MasterData();

                //Project Info
                metaData.addLink("Task",     "Tasks",        "Task");
                metaData.addLink("Resource", "Resources",    "Resource");
                metaData.add    ("StartDate",              MetaData.DATE);
                metaData.add    ("EndDate",                MetaData.DATE);
                metaData.add    ("ActualEnd",              MetaData.DATE);
                metaData.addLink("Priority", "Priorities",   "Priority");
                metaData.addLink("Status",   "Status",    "Status");
                metaData.add    ("Notes",                 MetaData.STRING);
                
                metaData.setKey(0);

                //Reference Info
                mastermeData.add    ("Name",              MetaData.STRING);
                mastermeData.add    ("Description",       MetaData.STRING);
                mastermeData.add    ("StartDate",         MetaData.DATE);
                mastermeData.add    ("EndDate",           MetaData.DATE);
                mastermeData.add    ("ActualEnd",         MetaData.DATE);
                masterData.setMetaData(mastermeData);
                metaData.setTableVersion(MetaData.TEMPLATE);
                metaData.setMasterData(masterData);

                // The two arrays are paired by position: columns 1 and 2 each receive the same
                // flag value, the bitwise OR of HASAUTOMASTER and LOCALAUTOMASTER.
                short autoColNos[] = {1, 2};
                short s = (short)(masterData.HASAUTOMASTER | masterData.LOCALAUTOMASTER);
                short autoColFlags[] = {s, s};
                masterData.setmasteLinkData(autoColNos, autoColFlags);
                MasterTableHandler.createTable(detailName, metaData);
     }

    @Override
    public void createRadlet() throws MobileException {
        Hashtable tableWidgets = makeTableWidgets();
        Hashtable columnWidgets = makeColumnWidgets();
        Hashtable complexWidgets = makeComplexWidgets();
        RadletUtils utils = new RadletUtils();
        try {
            utils.createRadletFile(radletName, complexWidgets, tableWidgets, columnWidgets, null);
        } catch (MobileException ex) {
            throw ex;
        }
    }

    private Hashtable makeTableWidgets(){
        Hashtable tablewidgets = new Hashtable();
        Vector widgets = new Vector();
        
        // Both table-level widgets are registered under "Project<Template>", the name used for the
        // template table throughout createRadlet.
        widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
        widgets.addElement(new Byte(RadletUtils.CHARTWIDGET));
        tablewidgets.put("Project<Template>",widgets);

        return tablewidgets;

    }

    private Hashtable makeColumnWidgets(){
        Hashtable columnwidgets = new Hashtable();
        Vector   widgets = new Vector();

        // One Vector holding the calendar widget is shared as the value for StartDate, EndDate and
        // ActualEnd, so adding to it would change all three entries. Resource gets its own Vector
        // with a grouped-column widget.
        widgets.addElement(new Byte(RadletUtils.CALENDARWIDGET));
        LinkElement element = new LinkElement("", "Project<Template>", "StartDate");
        columnwidgets.put(element, widgets);

        element = new LinkElement("", "Project<Template>", "EndDate");
        columnwidgets.put(element, widgets);
        
        element = new LinkElement("", "Project<Template>", "ActualEnd");
        columnwidgets.put(element, widgets);

        widgets = new Vector(); widgets.addElement(new Byte(RadletUtils.GROUPCOLUMNWIDGET));
        element = new LinkElement("", "Project<Template>", "Resource");
        columnwidgets.put(element,widgets);


        return columnwidgets;

    }

    private Hashtable makeComplexWidgets()
    {
        Hashtable complexWidgets = new Hashtable();
        
        // The leading number counts the widget names that follow it. "Settings" gets 4, for the
        // add and browse pairs of Priorities and Status, while Tasks and Resources get 2 each.
        String tableWdgets = "4,AddWidget-Priorities,BrowseWidget-Priorities,AddWidget-Status,BrowseWidget-Status";
        Vector widgets = new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Settings",widgets);
        
        tableWdgets = "2,AddWidget-Tasks,BrowseWidget-Tasks";
        widgets = new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Tasks",widgets);
       
        tableWdgets = "2,AddWidget-Resources,BrowseWidget-Resources";
        widgets = new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Resources",widgets);
        
  
       
        return complexWidgets;
    }
    /**
     * Returns one new Record per input string, in input order, with that string stored at column
     * index pos. An empty array gives an empty result; the 7 statuses below give 7 records.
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
            // Seeds fixed values: 7 status strings, then 4 priority strings, each placed in column
            // 1 of a fresh record. Records are added one at a time, and each table is saved once
            // after all its records are in.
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

    public boolean isInstalled() {
        return false;
    }

    /**
     * The three getters return fixed text and read no table or field.
     */
    public String getAuthor() {
        return "Example Software Labs";
    }

    public String getDescription() {
        return "The smart and easy way to manage your projects from your phone. Track multiple projects, tasks, resources. The next time you want to check your progress, just pull out your phone.";
    }

    public String getCategory() {
        return "Business";
    }

}
