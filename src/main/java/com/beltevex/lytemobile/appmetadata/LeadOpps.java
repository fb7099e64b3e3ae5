/*
 * Installs a lead and opportunity tracker in the same three steps: install defines the tables,
 * writes the radlet file, then seeds the Stage and Type lists. Small master tables hold owners,
 * products, sources, stages, types and customers. Leads is a template table: its header record
 * describes one lead through link columns into those masters, and its detail lines are dated
 * follow-ups. The radlet gets a widget set for Leads<Template> and four grouped screens of add and
 * browse widgets, but no reports.
 */
package com.beltevex.lytemobile.appmetadata;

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

public class LeadOpps extends AbstractApplication
{
    /**
     * radletName is inherited and names the radlet file written by createRadlet.
     */
    public LeadOpps(String name)
    {
        radletName = name;
    }

    /**
     * loadData comes last because it opens the Stage and Type tables made by createDatabase. An
     * exception from the first two steps skips seeding.
     */
    public void install() throws MobileException
    {
        createDatabase();
        createRadlet();
        loadData();
    }

    /**
     * Customer is created after Leads even though a Leads header column links to it. Any
     * IOException stops the remaining tables and is rethrown with only its message kept.
     */
    public void createDatabase() throws MobileException
    {
        try
        {
            createOwnerMaster();
            createProductMaster();
            createSourceMaster();
            createStageMaster();
            createTypeMaster();   
            createLeadManager();
            createCustomerMaster();
        }
        catch(IOException ex)
        {
            throw new MobileException(ex.getMessage());
        }
    }
    
    /**
     * Detail lines are follow-ups keyed by FollowUpID. The lead itself lives in the header
     * MetaData attached through MasterData.
     */
    private void createLeadManager() throws IOException
    {
        String detailName="Leads";
        MetaData metaData = new MetaData();
        MetaData mastermeData = new MetaData();
        MasterData masterData = new MasterData();
        metaData.add("FollowUpID",MetaData.INTEGER);
        metaData.add("FollowUpDate",MetaData.DATE);
        metaData.add("Notes",MetaData.STRING);
        metaData.setKey(0);
        
        mastermeData.add("Name",MetaData.STRING);
        // Each addLink names the header column, then the master table and the column in it that
        // supplies the value. Owner, for example, takes values from the Name column of the Owner
        // table.
        mastermeData.addLink("Owner","Owner","Name");
        mastermeData.addLink("Stage","Stage","Stage");
        mastermeData.addLink("Source","Source","Name");
        mastermeData.addLink("Customer","Customer","Name");
        mastermeData.add("RevenueSize",MetaData.FLOAT);
        mastermeData.add("OpenDate",MetaData.DATE);   
        mastermeData.add("EstCloseDate",MetaData.DATE); 
        mastermeData.add("ActualClose",MetaData.DATE); 
        mastermeData.addLink("Type","Type","Type");        
        masterData.setMetaData(mastermeData);
        
        // The TEMPLATE version is why the widgets refer to this table as Leads<Template>.
        metaData.setTableVersion(MetaData.TEMPLATE);
        metaData.setMasterData(masterData);
        short colNos[]={1,2};
        short s=(short)(masterData.HASAUTOMASTER|masterData.LOCALAUTOMASTER);
        short colFlags[]={s,s};
        MasterTableHandler.createTable(detailName, metaData);
    }
    
    private void createProductMaster() throws IOException
    {
        MetaData metaData = new MetaData();
        metaData.add("Products",MetaData.STRING);
        metaData.setKey(0);
        MasterTableHandler.createTable("Products", metaData);
    }
    
    /**
     * Source and Customer share the same five contact columns, each keyed on Name.
     */
    private void createSourceMaster() throws IOException
    {
        MetaData metaData = new MetaData();
        metaData.add("Name",MetaData.STRING);
        metaData.add("Address",MetaData.STRING);  
        metaData.add("Phone",MetaData.STRING);  
        metaData.add("Email",MetaData.STRING);  
        metaData.add("Notes",MetaData.STRING);  
        metaData.setKey(0);
        MasterTableHandler.createTable("Source", metaData);
    }
    
    private void createCustomerMaster() throws IOException
    {
        MetaData metaData = new MetaData();
        metaData.add("Name",MetaData.STRING);
        metaData.add("Address",MetaData.STRING);  
        metaData.add("Phone",MetaData.STRING);  
        metaData.add("Email",MetaData.STRING);  
        metaData.add("Notes",MetaData.STRING);  
        metaData.setKey(0);
        MasterTableHandler.createTable("Customer", metaData);
    }
    
    private void createTypeMaster() throws IOException
    {
        MetaData metaData = new MetaData();
        metaData.add("Type",MetaData.STRING);
        metaData.setKey(0);
        MasterTableHandler.createTable("Type", metaData);
    }
    
    private void createStageMaster() throws IOException
    {
        MetaData metaData = new MetaData();
        metaData.add("Stage",MetaData.STRING);
        metaData.setKey(0);
        MasterTableHandler.createTable("Stage", metaData);
    }
    
    private void createOwnerMaster() throws IOException
    {
        MetaData metaData = new MetaData();
        metaData.add("Name",MetaData.STRING);
        metaData.setKey(0);
        MasterTableHandler.createTable("Owner", metaData);
    }

    /**
     * Unlike Fitness, null is passed in place of a report vector.
     */
    public void createRadlet() throws MobileException
    {
        Hashtable tableWidgets=makeTableWidgets();//Format is <TableName, Vector(Byte)>
        Hashtable columnWidgets=makeColumnWidgets();
        Hashtable complexWidgets=makeComplexWidgets();//<String,Vector(String)>
        RadletUtils utils= new RadletUtils();
        try
        {
            // No reports are passed for this app. A failure writing the radlet file is passed on,
            // so install stops before loadData.
            utils.createRadletFile(radletName,complexWidgets,tableWidgets,columnWidgets,null);
        }
        catch(MobileException ex)
        {
            throw ex;
        }
    }

    /**
     * Only the Leads template gets table widgets: a record browser and a chart.
     */
    private Hashtable makeTableWidgets()
    {
        Hashtable tablewidgets=new Hashtable();
        Vector widgets;
        widgets=new Vector();
        widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
        widgets.addElement(new Byte(RadletUtils.CHARTWIDGET));
        tablewidgets.put("Leads<Template>",widgets);
        return tablewidgets;
    }
    
    private Hashtable makeColumnWidgets()
    {
        Hashtable columnwidgets=new Hashtable();
        return columnwidgets;
    }

    private Hashtable makeComplexWidgets()
    {
        Hashtable complexWidgets=new Hashtable();
 
        // Each entry starts with the number of widget names after it: 4 here, and 2 for the
        // Products and Customers screens.
        String tableWdgets="4,AddWidget-Type,BrowseWidget-Type,AddWidget-Stage,BrowseWidget-Stage"; 
        Vector widgets= new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Settings",widgets);
        
        tableWdgets="4,AddWidget-Owner,BrowseWidget-Owner,AddWidget-Source,BrowseWidget-Source";//widget count, then the widgets
        widgets= new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Resources",widgets);
        
        tableWdgets="2,AddWidget-Products,BrowseWidget-Products";//widget count, then the widgets
        widgets= new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Products",widgets);
        
        tableWdgets="2,AddWidget-Customer,BrowseWidget-Customer";//widget count, then the widgets
        widgets= new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Customers",widgets);
        
        return complexWidgets;
    }

	/**
	 * Makes one record per string with only column pos set, so the result has data.length records
	 * and is empty for empty input.
	 */
	private Record[] setColStringValues(MetaData metadata,int pos,String[] data)
    {
    	Record[] recs = new Record[data.length];
    	for(int i=0; i<data.length; i++)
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
    	    // Seeds both lists. Any exception is ignored, so a failure on Stage also skips Type
    	    // and install still returns normally.
    	    Table table = Table.getHandle("Stage");
			String[] stages={"Assessment", "Early", "Presentation","Proposal", "QualifiedLead", "SolutionRefinement"};
			Record[] recs=setColStringValues(table.metaData,1,stages);
	    	for(int i=0;i<recs.length;i++)
				table.shiftaddRecord(recs[i]);
	    	table.save();
	    	// The same table and recs variables are reused for the Type list, which is saved once
	    	// after its two records are added.
	    	table = Table.getHandle("Type");
			String[] types={"NewCustomer", "ExistingCustomer"};
			recs=setColStringValues(table.metaData,1,types);
	    	for(int i=0;i<recs.length;i++)
				table.shiftaddRecord(recs[i]);
	    	table.save();
		 }
		 catch(Exception ex){}
    }
    

    
    /**
     * The author, description and category strings describe the app in its listing.
     */
    public String getAuthor()
    {
    	return"Sample Vendor";//Developer
	}
    public String getDescription()
    {
        return "Track and manage your leads on your phone";//Description
    }
    public String getCategory()
    {
        return "Business";//Category
    }
}
