/*
 * Defines and installs a personal-possessions app. install creates the table schemas, then writes
 * the radlet file of screen widgets and summary reports, then seeds the lookup tables with default
 * values. Table and column names are plain strings that must match across the schema builders, the
 * widget strings, the reports and loadData. A failure in either of the first two steps stops
 * install before seeding starts.
 */
package com.beltevex.appsack.appmetadata;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.masters.MasterTableHandler;
import com.beltevex.lytemobile.reports.SumReport;
import com.beltevex.lytemobile.utils.RadletUtils;

import java.io.IOException;
import java.util.Vector;

public class AppMetaData extends AbstractApplication {

	public AppMetaData(String appname, String helpName) {
		this.appToLaunch = appname; 
		setHelpAppName(helpName);
	}
	
	public void install() throws MobileException{
		createDatabase();
		createRadlet();
		loadData();
	}
	
	/**
	 * Returns one Record per string, with only column pos set; three strings give three records,
	 * each carrying one value.
	 */
	private Record[] setColStringValues(MetaData metadata,int pos,String[] data)
	{
		Record recs[] = new Record[data.length];
		for(int i=0;i<data.length;i++)
		{
			recs[i] = new Record(metadata);
			recs[i].set(pos,data[i]);
		}
		return recs;
	}
	
	/**
	 * An IOException from any builder is rethrown as a MobileException carrying only its message.
	 * CCategories and CSource are created before collectibles, which links to both of them.
	 */
	public void createDatabase() throws MobileException
	{
		try{
			CCategories();
			CSource();
			collectibles();
			HI_Categories();
			HI_Handling();
			Location();
			HomeInventory();
			Property();
			P_Type();
			iVault();
			iv_Type();
		}catch(IOException ex)
		{
			throw new MobileException(ex.getMessage());
		}
	}
	
	public void createRadlet() throws MobileException
	{
		// The leading Integer 5 matches the five groups added below: Collectibles, Property,
		// Vault, HomeInventory and Settings.
		Vector widgets = new Vector();
		widgets.addElement(new Integer(5));
		Vector complexWidget = new Vector(4);
		// Each group holds a Byte 3, a title, a table-widget string and a column-widget string.
		// Each string begins with the number of comma-separated entries that follow it, so "4,..."
		// lists four entries.
		complexWidget.addElement(new Byte((byte)3));
		complexWidget.addElement("Collectibles");
		String tableWdgets = "4,AddWidget-Collectibles,"+
					"BrowseWidget-Collectibles,"+
					"AddWidget-CSource,BrowseWidget-CSource";
		// Entries read as Kind-Table-Column; the PieCharts below add a value column, as in
		// Location grouped by CurrentValue.
		String colWidgets = "2,GroupedColumn-Collectibles-Category,"+
		"GroupedColumn-Collectibles-Source";
		complexWidget.addElement(tableWdgets);
		complexWidget.addElement(colWidgets);
		widgets.addElement(complexWidget);
		
		complexWidget = new Vector(3);
		complexWidget.addElement(new Byte((byte)3));
		complexWidget.addElement("Property");
		tableWdgets = "2,AddWidget-Property,BrowseWidget-Property";
		colWidgets = "1,DateView-Property-TaxDue";
				
		complexWidget.addElement(tableWdgets);
		complexWidget.addElement(colWidgets);
		widgets.addElement(complexWidget);
		
		complexWidget = new Vector(3);
		complexWidget.addElement(new Byte((byte)3));
		complexWidget.addElement("Vault");
		tableWdgets = "2,AddWidget-Vault,BrowseWidget-Vault";
		colWidgets = "1,DateView-Vault-NextActivityDate";
		complexWidget.addElement(tableWdgets);
		complexWidget.addElement(colWidgets);
		widgets.addElement(complexWidget);
		
		complexWidget = new Vector(4);
		complexWidget.addElement(new Byte((byte)3));
		complexWidget.addElement("HomeInventory");
		tableWdgets = "2,AddWidget-HomeInventory,"+
						"BrowseWidget-HomeInventory";				
		colWidgets = "4,GroupedColumn-HomeInventory-Category,"+
		"GroupedColumn-HomeInventory-Location,"+
		"PieChart-HomeInventory-Location-CurrentValue,"+
		"PieChart-HomeInventory-Category-CurrentValue";
		
		complexWidget.addElement(tableWdgets);
		complexWidget.addElement(colWidgets);		
		widgets.addElement(complexWidget);
		
			// The Settings group adds no column-widget string, so it holds three elements; its
			// count of 6 matches its six browse entries.
			complexWidget = new Vector(4);
			complexWidget.addElement(new Byte((byte)3));
			complexWidget.addElement("Settings");
						
			tableWdgets = "6,BrowseWidget-CCategories,BrowseWidget-v_type,"+
							"BrowseWidget-Location,BrowseWidget-P_Type,"+
							"BrowseWidget-HI_Handling,BrowseWidget-HI_Categories";			
			complexWidget.addElement(tableWdgets);
			widgets.addElement(complexWidget);
			
			RadletUtils utils = new RadletUtils();
			// A MobileException from writing the file is passed on, so install stops before
			// loadData.
			try{		
				utils.writeRadletFile(this.appToLaunch,widgets,makeReports());
			}catch(MobileException ex){
				throw ex;
			}
	}
	
	/**
	 * Seeds each lookup table in turn: get a handle, build one record per value, add the records,
	 * then save. Any exception ends seeding at that point, and install does not see it.
	 */
	private void loadData(){
		try {
			Table table;
			Record[] recs;
			
			 table = Table.getHandle("CCategories");
			String[] collectibleCategories = new String[]{"Audio CD","Audio DVD",
					"Audio Tape","Vinyl Record",
					"Movie CD","Movie DVD","Movie Tape",
					"Comics","Toy","Book","Sports Equipment",
					"Clothes","Jewellery","Other"};
			
			// Values go into column 1 of each table; every table seeded here is defined with a
			// single string column.
			recs = setColStringValues(table.metaData, 1, collectibleCategories);
			for(int i=0;i<recs.length;i++)
			table.shiftaddRecord(recs[i]);			
			table.save();
			
			table = Table.getHandle("HI_Categories");
			String[] inventoryCategories = new String[]{"Electronics","HouseHold",
					"Furniture","Toys"};
			recs = setColStringValues(table.metaData,1,inventoryCategories);
			for(int i=0;i<recs.length;i++)
			table.shiftaddRecord(recs[i]);
			table.save();
			
			table = Table.getHandle("HI_Handling");
			String[] handlingTypes = new String[]{"Heavy",
					"Fragile"};
			recs = setColStringValues(table.metaData,1,handlingTypes);
			for(int i=0;i<recs.length;i++)
			table.shiftaddRecord(recs[i]);
			table.save();
			
			table = Table.getHandle("P_Type");
			String[] propertyTypes = new String[]{"Apartment","Office Space",
					"Highrise Condomonium","Townhouse",
					"Standalone House","Multi-Family House",
					"Residential Lost & Land","Commercial Property",
					"Farmhouse","Farm & Acerage"};
						recs = setColStringValues(table.metaData,1,propertyTypes);
			for(int i=0;i<recs.length;i++)
			table.shiftaddRecord(recs[i]);
			table.save();
			
			table = Table.getHandle("v_type");
			String[] vaultTypes = new String[]{"Bank Account","Credit Card",
					"Debit Card","Insurance Policy","Fixed Deposit",
					"Important Document","Emergency Infomation","ATM Card"};
					recs = setColStringValues(table.metaData,1,vaultTypes);
			for(int i=0;i<recs.length;i++)
			table.shiftaddRecord(recs[i]);
			table.save();
			
			table = Table.getHandle("Location");
			String[] locations = new String[]{"Living Room","Dining Room","Garden",
					"Master BedRoom","Kitchen","Master Study",
					"Kids Bedroom","Guest Bedroom","Garage",
					"Play Area","Attic","Basement"};
			recs = setColStringValues(table.metaData,1,locations);
			for(int i=0;i<recs.length;i++)
			table.shiftaddRecord(recs[i]);
			table.save();	
			
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Each lookup table has one string column that is also its key, so its values act as the
	 * choices that link columns point to.
	 */
	private void CCategories() throws IOException
	{
		MetaData metaData = new MetaData();
		metaData.add("Type",MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("CCategories", metaData);
	}
	
	private void CSource() throws IOException
	{
		MetaData metaData = new MetaData();
		metaData.add("Author/Brand/Origin",MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("CSource", metaData);
	}
	
	private void collectibles() throws IOException
	{
		MetaData metaData = new MetaData();
		metaData.add("Title",MetaData.STRING);
		// addLink takes the column name, then the target table and its column, here the Type
		// column of CCategories.
		metaData.addLink("Category","CCategories","Type");
		metaData.addLink("Source", "CSource", "Author/Brand/Origin");
		metaData.add("EstimatedValue",MetaData.INTEGER);		
		metaData.add("Notes",MetaData.STRING);
		metaData.addAutoInc("Id");
		// Counting Title 0, Category 1, Source 2, EstimatedValue 3 and Notes 4, index 5 is the
		// auto-increment Id.
		metaData.setKey(5);
		MasterTableHandler.createTable("Collectibles", metaData);		
	}
	
	private void HI_Categories() throws IOException
		{
			MetaData metaData = new MetaData();
			metaData.add("Category", MetaData.STRING);
			metaData.setKey(0);
			MasterTableHandler.createTable("HI_Categories", metaData);
		}
		
		private void HI_Handling() throws IOException
		{
			MetaData metaData = new MetaData();
			metaData.add("Type", MetaData.STRING);
			metaData.setKey(0);
			MasterTableHandler.createTable("HI_Handling", metaData);
		}
		
		private void iv_Type() throws IOException
		{
			MetaData metaData = new MetaData();
			metaData.add("v_type", MetaData.STRING);
			metaData.setKey(0);
			// The table is created as "v_Type", and the Vault link below names that same spelling.
			MasterTableHandler.createTable("v_Type", metaData);
		}
	
	private void iVault() throws IOException
	{
		MetaData metaData = new MetaData();
		metaData.add("Description", MetaData.STRING);
		metaData.addLink("ItemType","v_Type","v_type");
		metaData.add("Balance(+/-)",MetaData.INTEGER);
		metaData.add("NextActivityDate",MetaData.DATE);
		metaData.add("Notes",MetaData.STRING);
		metaData.addAutoInc("Id");
		// Description 0, ItemType 1, Balance 2, NextActivityDate 3, Notes 4, so key 5 is the Id.
		metaData.setKey(5);
		MasterTableHandler.createTable("Vault", metaData);		
	}
		
	/**
	 * Builds the four summary reports passed to writeRadletFile. Each report names a table, the
	 * columns to show and the numeric columns to operate on, all of which must match column names
	 * defined in createDatabase.
	 */
	private Vector makeReports()
	{
		Vector reports = new Vector();
		SumReport sumReport = new SumReport("Summary",
				"Value",
				true);
				sumReport.setTableName("HomeInventory");
				sumReport.setDisplayCols("ItemName,PricePaid,CurrentValue");
				// PricePaid and CurrentValue are the FLOAT columns of HomeInventory.
				sumReport.setOpCols("PricePaid,CurrentValue");
				reports.addElement(sumReport);
				
				sumReport = new SumReport("Summary",
						"Collectibles",
						true);
						sumReport.setTableName("Collectibles");
						sumReport.setDisplayCols("Title,Category,EstimatedValue");
						sumReport.setOpCols("EstimatedValue");
						reports.addElement(sumReport);
				
				sumReport = new SumReport("Value",
						"Property",
						true);
						sumReport.setTableName("Property");
						sumReport.setDisplayCols("PropertyName,EstimatedValue");
						sumReport.setOpCols("EstimatedValue");
						reports.addElement(sumReport);
						
				sumReport = new SumReport("NetWorth",
									"Vault",
									true);
									sumReport.setTableName("Vault");
									sumReport.setDisplayCols("Description,Balance(+/-)");
									// The column name includes "(+/-)" exactly as iVault defines
									// it.
									sumReport.setOpCols("Balance(+/-)");
									reports.addElement(sumReport);
		return reports;
	}
	private void Location() throws IOException
	{
		MetaData metaData = new MetaData();
		metaData.add("PhysicalLocation", MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("Location", metaData);
	}
	
	/**
	 * The table has ten columns, so the key index 9 points at the auto-increment Id added last.
	 */
	private void HomeInventory() throws IOException
	{
		MetaData metaData = new MetaData();
		metaData.add("ItemName",MetaData.STRING);
		metaData.addLink("Category","HI_Categories","Category");
		metaData.addLink("Location", "Location", "PhysicalLocation");
		metaData.add("Notes",MetaData.STRING);
		metaData.add("BoughtOn",MetaData.DATE);
		metaData.add("PricePaid",MetaData.FLOAT);
		metaData.add("CurrentValue",MetaData.FLOAT);
		metaData.add("SerialNumber",MetaData.STRING);
		metaData.addLink("HandlingInstructions", "HI_Handling", "Type");
		metaData.addAutoInc("Id");
		metaData.setKey(9);
		MasterTableHandler.createTable("HomeInventory", metaData);
	}
	
	private void P_Type() throws IOException
		{
			MetaData metaData = new MetaData();
			metaData.add("Type",MetaData.STRING);
			metaData.setKey(0);
			MasterTableHandler.createTable("P_Type", metaData);
		}

	private void Property() throws IOException
	{
		MetaData metaData = new MetaData();
		metaData.add("PropertyName",MetaData.STRING);
		metaData.addLink("PropertyType","P_Type","Type");
		metaData.add("EstimatedValue",MetaData.FLOAT);
		metaData.add("TotalArea",MetaData.FLOAT);
		metaData.add("TaxAmount",MetaData.FLOAT);
		metaData.add("TaxDue",MetaData.DATE);
		metaData.add("Information",MetaData.STRING);		
		// Unlike the other main tables, Property has no Id column, so PropertyName is its key.
		metaData.setKey(0);
		MasterTableHandler.createTable("Property", metaData);		
	}

	public String getAuthor() {
	return "Sample Apps Inc";
	}
	
	/**
	 * The app name appears at both the start and the end of the text.
	 */
	public String getDescription() {
		return this.appToLaunch +" is tiny application to give you a birds eye view of yourself through your possessions. " +
				"A quick reference of your family members " +
				"and contacts, A handy reference of your property, A home inventory tracker, A collectibles tracker " +
				"for almost any kind of collection and a secret vault to store information all " +
				"working " +
				"together to assure you peace of mind is "+ 
				this.appToLaunch;
	}
	
	public String getCategory() {
		return "Personal";
	}
}
