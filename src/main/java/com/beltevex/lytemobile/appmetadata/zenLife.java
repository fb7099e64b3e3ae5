/*
 * Sets up a personal-records application by defining its tables, describing its screens and
 * reports, and seeding its lookup lists. install runs three steps in order: createDatabase builds
 * each table from a MetaData schema through MasterTableHandler, createRadlet hands widget groups
 * and two sum reports to RadletUtils, and loadData fills the small lookup tables with starter
 * values. Main tables link columns to key columns of other tables, for example HomeInventory to
 * Location, which links on to MyProperty. The loadData step assumes its tables already exist,
 * because it opens them by name.
 */
package com.beltevex.lytemobile.appmetadata;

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

public class zenLife extends AbstractApplication{
	
	/**
	constructor
	*/
	public zenLife(String name){
		// radletName comes from the parent class and later becomes the name passed to
		// createRadletFile.
		radletName = name;
	}

	/**
	 * The order matters: loadData opens tables that createDatabase must create first, and because
	 * loadData swallows every exception, a missing table only means missing seed rows, with no
	 * error.
	 */
	public void install() throws MobileException{
		createDatabase();
		createRadlet();
		loadData();
	}
	
	/**
	 * The helpers run one after another inside a single try, so an IOException from one stops
	 * every later table. It is rethrown as a MobileException with the same message, so install has
	 * only one exception type to declare.
	 */
	public void createDatabase() throws MobileException{
		try{
			collectibles();
			C_Categories();
			C_Sources();
			HI_Categories();
			HI_Handling();
			HomeInventory();
			iVault();
			iv_Type();
			Location();
			MF_Relation();
			MyFamily();
			MyProperty();
			P_Type();
		}catch (IOException ex){
			throw new MobileException(ex.getMessage());
		}
	}

	/**
	 * The table and column widget maps are always empty here; only the complex widgets and the
	 * reports carry content. The catch rethrows the same exception unchanged.
	 */
	public void createRadlet() throws MobileException{
		Hashtable tableWidgets = makeTableWidgets();
		Hashtable columnWidgets = makeColumnWidgets();
		Hashtable complexWidgets = makeComplexWidgets();
		Vector reports = makeReports();
		
		RadletUtils utils = new RadletUtils();
		try{
			utils.createRadletFile(radletName,complexWidgets,tableWidgets,columnWidgets,reports);
		}catch(MobileException ex){throw ex;}
	}

	/**
	 * Each group name maps to a Vector of comma-separated strings. The leading number equals the
	 * count of entries after it, so "2,AddWidget-iVault,BrowseWidget-iVault" is a count of 2
	 * followed by two names. Entries read Kind-Table, or GroupedColumn-Table-Column for the
	 * optional second string, which only Collectibles and HomeInventory have.
	 */
	private Hashtable makeComplexWidgets() {
		Hashtable complexWidgets = new Hashtable();
	
		//collectibles
		String tableWdgets = "4,AddWidget-Collectibles,BrowseWidget-Collectibles,AddWidget-C_Sources,BrowseWidget-C_Sources";
		Vector widgets = new Vector();
		widgets.addElement(tableWdgets);
		String colWidgets = "1,GroupedColumn-Collectibles-Category";
		widgets.addElement(colWidgets);
		complexWidgets.put("Collectibles",widgets);

		//homeinventory
		tableWdgets = "2,AddWidget-HomeInventory,BrowseWidget-HomeInventory";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		colWidgets = "1,GroupedColumn-HomeInventory-Category";
		widgets.addElement(colWidgets);
		complexWidgets.put("HomeInventory",widgets);
		
		
		//Vault
		tableWdgets = "2,AddWidget-iVault,BrowseWidget-iVault";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("MyVault",widgets);
		

		//myfamily
		tableWdgets = "2,AddWidget-MyFamily,BrowseWidget-MyFamily";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("MyFamily",widgets);
		
	
		tableWdgets = "4,AddWidget-MyProperty,BrowseWidget-MyProperty,AddWidget-Location,BrowseWidget-Location";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("MyProperty",widgets);
		
		return complexWidgets;
	}

	private Hashtable makeTableWidgets(){
		Hashtable tablewidgets = new Hashtable();
		return tablewidgets;
	}
	
	private Hashtable makeColumnWidgets(){
		Hashtable columnwidgets = new Hashtable();
		return columnwidgets;
	}
	
	/**
	 * Builds one new Record per input string and sets only the column at pos. Other columns stay
	 * as a fresh Record leaves them, and an empty array yields an empty result.
	 */
	private Record[] setColStringValues(MetaData metadata, int pos, String[] data){
		Record[] recs = new Record[data.length];
		for(int i=0;i < data.length;i++){
			recs[i] = new Record(metadata);
			recs[i].set(pos,data[i]);
		}
		return recs;
	}	
	
	/**
	 * Each block follows the same pattern: open the table, turn the string list into records at
	 * column index 1, add them one by one with shiftaddRecord, then save. For example, the
	 * HI_Handling block adds two records.
	 */
	private void loadData(){
		try{
			Table table = Table.getHandle("C_Categories");
			String[] atypes = {"Audio CD","Audio DVD","Audio Tape","Vinyl Record","Movie CD","Movie DVD","Movie Tape","Comics","Toy","Book","Sports Equipment","Clothes","Jewellery","Other"};
			Record[] recs = setColStringValues(table.metaData,1,atypes);
			for(int i=0;i < recs.length;i++){
				table.shiftaddRecord(recs[i]);
			}
			table.save();

			table = Table.getHandle("HI_Categories");
			String[] btypes = {"Electronics","HouseHold","Furniture","Toys"};
			recs = setColStringValues(table.metaData,1,btypes);
			for(int i=0;i < recs.length;i++){
				table.shiftaddRecord(recs[i]);
			}
			table.save();

			table = Table.getHandle("HI_Handling");
			String[] ctypes = {"Heavy","Fragile"};
			recs = setColStringValues(table.metaData,1,ctypes);
			for(int i=0;i < recs.length;i++){
				table.shiftaddRecord(recs[i]);
			}
			table.save();


			table = Table.getHandle("iv_type");
			String[] dtypes = {"Bank Account","Credit Card","Debit Card","Insurance Policy","Fixed Deposit","Important Document","Emergency Infomation","ATM Card"};
			recs = setColStringValues(table.metaData,1,dtypes);
			for(int i=0;i < recs.length;i++){
				table.shiftaddRecord(recs[i]);
			}
			table.save();

			table = Table.getHandle("P_Type");
			String[] etypes = {"Apartment","Office Space","Highrise Condomonium","Townhouse","Standalone House","Multi-Family House","Residential Lost & Land","Commercial Property","Farmhouse","Farm & Acerage"};
			recs = setColStringValues(table.metaData,1,etypes);
			for(int i=0;i < recs.length;i++){
				table.shiftaddRecord(recs[i]);
			}
			table.save();

			table = Table.getHandle("MF_Relation");
			String[] ftypes = {"Mother","Father","Son","Daughter","Brother","Sister","Cousin","Grand Father","Grand Mother","Myself","Spouse"};
			recs = setColStringValues(table.metaData,1,ftypes);
			for(int i=0;i < recs.length;i++){
				table.shiftaddRecord(recs[i]);
			}
			// A failure in any block skips every later block, but tables saved before it keep
			// their rows.
			table.save();
					
		}catch(Exception ex){
			//ignore the exception may be table not found
		}
	}





	
	/**
	 * Collectibles has an integer Id, and its Category and Author/Band/Origin columns are links.
	 * The addLink arguments give the column name, then the target table and that table's column,
	 * here C_Categories.Type and C_Sources.Source.
	 */
	private void collectibles() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("Id",MetaData.INTEGER);
		metaData.add("Title",MetaData.STRING);
		metaData.addLink("Category","C_Categories","Type");
		metaData.addLink("Author/Band/Origin","C_Sources","Source");
		metaData.add("Picture",MetaData.SMALLIMAGE);
		metaData.add("EstimatedValue",MetaData.FLOAT);
		// setKey(0) makes the first column added the key. Every schema helper here uses this, so
		// column order decides the key.
		metaData.setKey(0);
		MasterTableHandler.createTable("Collectibles", metaData);
	}	


	/**
	 * Single-column lookup list whose Type values are what Collectibles.Category links to and what
	 * loadData seeds.
	 */
	private void C_Categories() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("Type",MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("C_Categories", metaData);
	}	

	
	private void C_Sources() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("Source",MetaData.STRING);
		metaData.add("Information",MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("C_Sources", metaData);
	}	

	
	private void HI_Categories() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("Category",MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("HI_Categories", metaData);
	}	
	
	private void HI_Handling() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("Type",MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("HI_Handling", metaData);
	}
	
	/**
	 * Builds two sum reports, one over HomeInventory and one over Collectibles. In each, the
	 * columns named in setOpCols are also among the display columns, so the summed values appear
	 * beside the item name or title.
	 */
	private Vector makeReports(){
		Vector reports = new Vector();
		SumReport sumReport = new SumReport("Summary","Value",true);
		sumReport.setTableName("HomeInventory");
		sumReport.setDisplayCols("ItemName,PricePaid,CurrentValue");
		sumReport.setOpCols("PricePaid,CurrentValue");
		reports.addElement(sumReport);
		
		sumReport = new SumReport("Summary","Collectibles",true);
		sumReport.setTableName("Collectibles");
		sumReport.setDisplayCols("Title,Category,EstimatedValue");
		sumReport.setOpCols("EstimatedValue");
		reports.addElement(sumReport);
		return reports;
	}
		
		
	/**
	 * HomeInventory has the most links: Category to HI_Categories, Location to
	 * Location.PhysicalLocation, HandlingInstructions to HI_Handling and CurrentOwner to
	 * MyFamily.FullName. Its PricePaid and CurrentValue FLOAT columns are what the first sum
	 * report totals.
	 */
	private void HomeInventory() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("Id",MetaData.INTEGER);
		metaData.add("ItemName",MetaData.STRING);
		metaData.addLink("Category","HI_Categories","Category");
		metaData.addLink("Location","Location","PhysicalLocation");
		metaData.add("Picture",MetaData.SMALLIMAGE);
		metaData.add("Notes",MetaData.STRING);
		metaData.add("BoughtOn",MetaData.DATE);
		metaData.add("PricePaid",MetaData.FLOAT);
		metaData.add("CurrentValue",MetaData.FLOAT);
		metaData.add("SerialNumber",MetaData.STRING);
		metaData.addLink("HandlingInstructions","HI_Handling","Type");
		metaData.addLink("CurrentOwner","MyFamily","FullName");
		metaData.setKey(0);
		MasterTableHandler.createTable("HomeInventory", metaData);
	}
	
	private void iv_Type() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("itype",MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("iv_Type", metaData);
	}


	/**
	 * Vault entries are typed through a link to iv_Type.itype and carry a DATE Reminder column
	 * next to free-text Information.
	 */
	private void iVault() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("Id",MetaData.INTEGER);
		metaData.add("Description",MetaData.STRING);
		metaData.addLink("ItemType","iv_Type","itype");
		metaData.add("Information",MetaData.STRING);
		metaData.add("Reminder",MetaData.DATE);
		metaData.setKey(0);
		MasterTableHandler.createTable("iVault", metaData);
	}
	
	private void P_Type() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("Type",MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("P_Type", metaData);
	}


	
	/**
	 * PropertyName is column 0 and so the key. Location.LocatedIn links to it, which makes this
	 * the end of the chain HomeInventory to Location to MyProperty.
	 */
	private void MyProperty() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("PropertyName",MetaData.STRING);
		metaData.addLink("PropertyType","P_Type","Type");
		metaData.add("EstimatedValue",MetaData.FLOAT);
		metaData.add("Information",MetaData.STRING);
		metaData.add("TotalArea",MetaData.FLOAT);
		metaData.setKey(0);
		MasterTableHandler.createTable("MyProperty", metaData);
	}


	/**
	 * Each PhysicalLocation names a place inside one property, and HomeInventory items point at it
	 * through their Location link.
	 */
	private void Location() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("PhysicalLocation",MetaData.STRING);
		metaData.addLink("LocatedIn","MyProperty","PropertyName");
		metaData.setKey(0);
		MasterTableHandler.createTable("Location", metaData);
	}


	private void MF_Relation() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("Relationship",MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("MF_Relation", metaData);
	}

	/**
	 * FullName is the key. HomeInventory.CurrentOwner links to it, and Relationship links to the
	 * MF_Relation list that loadData seeds.
	 */
	private void MyFamily() throws IOException{
		MetaData metaData = new MetaData();
		metaData.add("FullName",MetaData.STRING);
		metaData.add("Birthday",MetaData.DATE);
		metaData.addLink("Relationship","MF_Relation","Relationship");
		metaData.add("Address",MetaData.STRING);
		metaData.add("Photo",MetaData.SMALLIMAGE);
		metaData.add("Email",MetaData.STRING);
		metaData.add("Phone",MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("MyFamily", metaData);
	}

	/**
	 * The author, description and category getters return fixed strings that describe the
	 * application.
	 */
	public String getAuthor(){
		return "Acme Software Works";
	}
	
	public String getDescription(){
		return "LifeTracker is tiny application to give you a birds eye view of yourself through your possessions. A quick reference of your family members and contacts, A handy reference of your property, A home inventory tracker, A collectibles tracker for almost any kind of collection and a secret vault to store information all working together to assure you peace of mind is LifeTracker";
	}
	
	public String getCategory(){
		return "Personal";
	}


}
