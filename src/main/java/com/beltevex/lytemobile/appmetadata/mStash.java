/*
 * Installs a personal records app in three steps run by install. createDatabase defines twelve
 * tables. createRadlet writes the radlet file with menu widgets and one summary report. loadData
 * seeds the four type lookup tables. Each table method builds a MetaData column list, marks column
 * 0 as key and registers it through MasterTableHandler.createTable under a fixed name. Link
 * columns tie tables to lookup or other tables by table and column name, so those names must match
 * between the defining methods, loadData and the report.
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

public class mStash extends AbstractApplication {

	public mStash(String name) {
		radletName = name;
	}

	/**
	 * The tables must exist before loadData opens them by name. An exception from createDatabase
	 * or createRadlet ends install before seeding.
	 */
	public void install() throws MobileException {
		createDatabase();
		createRadlet();
		loadData();

	}

	/**
	 * Tables that are linked to come first: CC_Types before CreditCards, DocTypes before
	 * Documents, Banks and Ins_Types before InsurancePolicies, InvTypes before Investments, and
	 * InsurancePolicies before Vehicles. An IOException is rewrapped as MobileException keeping
	 * its message.
	 */
	public void createDatabase() throws MobileException {
		try {
			// Credit Card Schema
			createBanksTable();
			createCCTypes();
			CreditCards();

			DocTypes();
			Documents();

			Ins_types();
			InsurancePolicies();

			Invtypes();
			Investments();

			MyFamily();

			Notes();

			Vehicles();
		}

		catch (IOException e) {
			throw new MobileException(e.getMessage());
		}
	}

	public void createRadlet() throws MobileException {

		// The table and column widget maps come back empty for this app; only the complex widget
		// map and the report list carry entries.
		Hashtable tableWidgets = makeTableWidgets();
		Hashtable columnWidgets = makeColumnWidgets();
		Hashtable complexWidgets = makeComplexWidgets();
		Vector reports = makeReports();
		RadletUtils utils = new RadletUtils();
		try {
			// Reports are passed here. A failure to write the radlet file is passed on, so
			// install stops before loadData.
			utils.createRadletFile(radletName, complexWidgets, tableWidgets,
					columnWidgets, reports);
		}

		catch (MobileException me) {
			throw me;
		}
	}

	private Hashtable makeTableWidgets() {

		Hashtable tablewidgets = new Hashtable();
		return tablewidgets;
	}

	private Hashtable makeColumnWidgets() {

		Hashtable columnwidgets = new Hashtable();
		return columnwidgets;
	}

	/**
	 * Uses the same format as the menu map in other apps: a count, then that many widget names.
	 * Finance lists 6, an add and a browse widget for each of Banks, Investments and
	 * InsurancePolicies; the other menus list 2. The lookup tables get no menu entry here.
	 */
	private Hashtable makeComplexWidgets() {
		Hashtable complexWidgets = new Hashtable();
		String tableWdgets = "6,AddWidget-Banks,BrowseWidget-Banks,"
				+ "AddWidget-Investments,BrowseWidget-Investments,"
				+ "AddWidget-InsurancePolicies,BrowseWidget-InsurancePolicies";
		Vector widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("Finance", widgets);
		
		tableWdgets = "2,AddWidget-MyFamily,BrowseWidget-MyFamily";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("MyFamily", widgets);
		
		tableWdgets = "2,AddWidget-Documents,BrowseWidget-Documents";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("Documents", widgets);
		
		tableWdgets = "2,AddWidget-Vehicles,BrowseWidget-Vehicles";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("Vehicles", widgets);
		
		tableWdgets = "2,AddWidget-CreditCards,BrowseWidget-CreditCards";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("CreditCards", widgets);
		
		tableWdgets = "2,AddWidget-Notes,BrowseWidget-Notes";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("Notes", widgets);

		return complexWidgets;
	}

	/**
	 * Makes one record per string with only position pos set; loadData passes 1 to fill the single
	 * Type column of each lookup table.
	 */
	private Record[] setColStringValues(MetaData metadata, int pos,
			String[] data) {
		Record[] recs = new Record[data.length];
		for (int i = 0; i < data.length; i++) {
			recs[i] = new Record(metadata);
			recs[i].set(pos, data[i]);
		}
		return recs;
	}

	/**
	 * Seeds CC_Types, DocTypes, Ins_Types and InvTypes, each by adding one record per name and
	 * then saving. The handle names must match the created table names exactly, for example
	 * Ins_Types rather than the method name Ins_types. Any exception stops the remaining tables
	 * from being seeded, with no report.
	 */
	private void loadData() {
		try {
			Table table = Table.getHandle("CC_Types");
			String[] types = new String[] { "Visa", "MasterCard", "Discover",
					"AmericanExpress", "Other", "Maestro" };
			Record[] recs = setColStringValues(table.metaData, 1, types);
			for (int i = 0; i < recs.length; i++) {
				table.shiftaddRecord(recs[i]);
			}
			table.save();

			table = Table.getHandle("DocTypes");
			String[] dtypes = new String[] { "Passport", "DrivingLicense",
					"PropertyPapers", "BirthCertificate", "Will",
					"MarriageCertificate", "PowerOfattorney",
					"Deed And Mortgage Info" };
			recs = setColStringValues(table.metaData, 1, dtypes);
			for (int i = 0; i < recs.length; i++) {
				table.shiftaddRecord(recs[i]);
			}
			table.save();

			table = Table.getHandle("Ins_Types");
			String[] stypes = new String[] { "Health Insurance",
					"Property Insurance", "Vehicle Insurance",
					"Life Insurance", "Other" };
			recs = setColStringValues(table.metaData, 1, stypes);
			for (int i = 0; i < recs.length; i++) {
				table.shiftaddRecord(recs[i]);
			}
			table.save();

			table = Table.getHandle("InvTypes");
			String[] vtypes = new String[] { "Stocks", "Fixed Deposit", "Other" };
			recs = setColStringValues(table.metaData, 1, vtypes);
			for (int i = 0; i < recs.length; i++) {
				table.shiftaddRecord(recs[i]);
			}
			table.save();

		} catch (Exception ex) {
		}
	}

	/**
	 * Banks is keyed on BankName, which InsurancePolicies.Issuer links to.
	 */
	private void createBanksTable() throws IOException {
		MetaData metaData = new MetaData();
		metaData.add("BankName", MetaData.STRING);
		metaData.add("Phone", MetaData.STRING);
		metaData.add("Email", MetaData.STRING);
		metaData.add("CustomerSupport", MetaData.STRING);
		metaData.add("Address", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("Banks", metaData);
	}

	private void createCCTypes() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("Type", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("CC_Types", metaData);
	}

	private void CreditCards() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("CardName", MetaData.STRING);
		metaData.addLink("CardType", "CC_Types", "Type");
		metaData.add("CardNumber", MetaData.STRING);
		metaData.add("IssueDate", MetaData.DATE);
		metaData.add("ExpiryDate", MetaData.DATE);
		metaData.add("CardHolder", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("CreditCards", metaData);
	}

	private void DocTypes() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("Type", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("DocTypes", metaData);
	}

	private void Documents() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("DocumentName", MetaData.STRING);
		metaData.addLink("Type", "DocTypes", "Type");
		metaData.add("Location", MetaData.STRING);
		metaData.add("Excerpt", MetaData.STRING);
		metaData.add("Picture", MetaData.SMALLIMAGE);
		metaData.setKey(0);

		MasterTableHandler.createTable("Documents", metaData);
	}

	private void Ins_types() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("PolicyType", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("Ins_Types", metaData);
	}
	
	/**
	 * Builds one SumReport named Summary over InsurancePolicies. It lists PolicyName, ExpiresOn
	 * and InsuredAmount and totals InsuredAmount; these names must stay equal to the columns
	 * defined in InsurancePolicies.
	 */
	private Vector makeReports()
	{
		
		Vector reports=new Vector();
    	SumReport sumReport=new SumReport("Summary","InsuranceValue",true);
    	
    	sumReport.setTableName("InsurancePolicies");
    	sumReport.setDisplayCols("PolicyName,ExpiresOn,InsuredAmount");
    	sumReport.setOpCols("InsuredAmount");
    	reports.addElement(sumReport);
		return reports;
	}

	/**
	 * PolicyName is the key and is what Vehicles.Insurance links to. Type links
	 * Ins_Types.PolicyType, Issuer links Banks.BankName, and the money columns are FLOAT.
	 */
	private void InsurancePolicies() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("PolicyName", MetaData.STRING);
		metaData.addLink("Type", "Ins_Types", "PolicyType");
		metaData.add("EffectiveDate", MetaData.DATE);
		metaData.add("ExpiresOn", MetaData.DATE);
		metaData.addLink("Issuer", "Banks", "BankName");
		metaData.add("InsuredInfo", MetaData.STRING);
		metaData.add("PremiumAmount", MetaData.FLOAT);
		metaData.add("NextDueDate", MetaData.DATE);
		metaData.add("InsuredAmount", MetaData.FLOAT);
		metaData.setKey(0);

		MasterTableHandler.createTable("InsurancePolicies", metaData);
	}

	private void Invtypes() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("Type", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("InvTypes", metaData);
	}

	/**
	 * Type links InvTypes.Type; amounts and the appreciation rate are FLOAT columns, and the two
	 * dates are DATE.
	 */
	private void Investments() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("Name", MetaData.STRING);
		metaData.addLink("Type", "InvTypes", "Type");
		metaData.add("InvestedDate", MetaData.DATE);
		metaData.add("AmountInvested", MetaData.FLOAT);
		metaData.add("AnnualAppreciationRate", MetaData.FLOAT);
		metaData.add("WithdrawalReminder", MetaData.DATE);
		metaData.setKey(0);

		MasterTableHandler.createTable("Investments", metaData);
	}

	/**
	 * MyFamily, like Notes, is keyed on an INTEGER Id rather than a name, so two people may share
	 * a name.
	 */
	private void MyFamily() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("Id", MetaData.INTEGER);
		metaData.add("FullName", MetaData.STRING);
		metaData.add("Picture", MetaData.SMALLIMAGE);
		metaData.add("BloodType", MetaData.STRING);
		metaData.add("SSN/PPNo", MetaData.STRING);
		metaData.add("Physician", MetaData.STRING);
		metaData.add("Allergies/Condition", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("MyFamily", metaData);
	}

	private void Notes() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("Id", MetaData.INTEGER);
		metaData.add("Title", MetaData.STRING);
		metaData.add("Notes", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("Notes", metaData);
	}

	/**
	 * Vehicles is keyed on NameAndMake. Insurance links to InsurancePolicies.PolicyName, so this
	 * table must be created after that one.
	 */
	private void Vehicles() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("NameAndMake", MetaData.STRING);
		metaData.add("YearOfPurchase", MetaData.DATE);
		metaData.add("PricePaid", MetaData.FLOAT);
		metaData.add("NextServiceDate", MetaData.DATE);
		metaData.addLink("Insurance", "InsurancePolicies", "PolicyName");
		metaData.add("CurrentMileage", MetaData.FLOAT);
		metaData.add("Picture", MetaData.SMALLIMAGE);
		metaData.add("Accessories", MetaData.STRING);
		metaData.add("AccessoriesValue", MetaData.FLOAT);
		metaData.add("VehicleCondition", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("Vehicles", metaData);
	}

	/**
	 * These three getters return the fixed author, description and category text for the app
	 * listing.
	 */
	public String getAuthor() {
		return "Quillbrook Labs";
	}

	public String getDescription() {
		return "mStash is a personal records keeper that removes the guess work of finding the right information on time. Organize important information like credit cards, passports, bank accounts, health insurance and vehicle information, all from one simple application.";
	}

	public String getCategory() {
		return "Productivity";
	}

}
