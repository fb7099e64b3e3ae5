/*
 * Installs a cricket-tournament app on the device store in three steps run by install.
 * createDatabase defines the tables. createRadlet writes the radlet file, which says which widgets
 * appear for which tables and menus. loadData fills the lookup tables and makes four named
 * instances of the Matches template. Each create method builds a MetaData column list, marks
 * column 0 as key and registers it through MasterTableHandler.createTable under a fixed name. Link
 * columns point at other tables by table and column name, so those names must stay in step across
 * methods.
 */
package com.beltevex.lytemobile.appmetadata;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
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
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds only the radlet name given to the constructor; every table, widget and seed value is fixed
 * in code.
 */
public class mCric extends AbstractApplication {

	public mCric(String name) {
		radletName = name;
	}

	/**
	 * Order matters: the tables must exist before loadData opens them with Table.getHandle. An
	 * exception from createDatabase or createRadlet ends install before any data is loaded.
	 */
	public void install() throws MobileException {
		createDatabase();
		createRadlet();
		loadData();

	}

	/**
	 * An IOException from any table creation is rewrapped as MobileException keeping only its
	 * message, so callers of install see one exception type.
	 */
	public void createDatabase() throws MobileException {
		try {

			createMasters();

		}

		catch (IOException e) {
			throw new MobileException(e.getMessage());
		}
	}

	/**
	 * Stats links to Players and is created after it; Matches and Points link to Team and are
	 * created after createTeamTransactions.
	 */
	private void createMasters() throws IOException {

		createTypesTable();
		createPlayersTable();
		createStadiaTable();
		createGroupsTable();
		createCountryTable();
		createPlayerStatsTable();
		createTeamTransactions();
		createMatchTransactions();
		createTeamStandingsTable();

	}

	private void createCountryTable() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("Country", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("Countries", metaData);
	}

	/**
	 * Players is keyed on Name; Country and Type are links checked against Countries.Country and
	 * Types.Type, and Pic holds a small image.
	 */
	private void createPlayersTable() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("Name", MetaData.STRING);
		metaData.addLink("Country", "Countries", "Country");
		metaData.add("BirthDay", MetaData.DATE);
		metaData.addLink("Type", "Types", "Type");
		metaData.add("Married", MetaData.BOOLEAN);
		metaData.add("City", MetaData.STRING);
		metaData.add("Notes", MetaData.STRING);
		metaData.add("Pic", MetaData.SMALLIMAGE);

		metaData.setKey(0);

		MasterTableHandler.createTable("Players", metaData);
	}

	private void createTypesTable() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("Type", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("Types", metaData);
	}

	private void createStadiaTable() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("Name", MetaData.STRING);
		metaData.add("City", MetaData.STRING);
		metaData.add("Address", MetaData.STRING);
		metaData.add("Trivia", MetaData.STRING);

		metaData.setKey(0);

		MasterTableHandler.createTable("Stadia", metaData);
	}

	private void createGroupsTable() throws IOException {
		MetaData metaData = new MetaData();

		metaData.add("Group", MetaData.STRING);
		metaData.setKey(0);

		MasterTableHandler.createTable("Groups", metaData);
	}

	/**
	 * Stats is keyed on a link to Players.Name, giving one row per player; the counts are INTEGER
	 * columns while the last two are free text.
	 */
	private void createPlayerStatsTable() throws IOException {
		MetaData metaData = new MetaData();
		metaData.addLink("Name", "Players", "Name");
		metaData.add("Runs", MetaData.INTEGER);
		metaData.add("Fours", MetaData.INTEGER);
		metaData.add("Sixes", MetaData.INTEGER);
		metaData.add("Wickets", MetaData.INTEGER);
		metaData.add("CarrerBest", MetaData.STRING);
		metaData.add("Trivia", MetaData.STRING);
		metaData.setKey(0);
		MasterTableHandler.createTable("Stats", metaData);
	}

	/**
	 * Team is a template table (TEMPLATE version): the detail columns list a squad, one row per
	 * player, and the attached MasterData carries a separate header schema for each team instance.
	 * Matches and Points link to Team by Name, a column that exists only in this header schema,
	 * not in the detail rows.
	 */
	private void createTeamTransactions() throws IOException {
		String detailName = "Team";

		MetaData metaData = new MetaData();
		MetaData mastermeData = new MetaData();
		MasterData masterData = new MasterData();

		mastermeData.add("Name", MetaData.STRING);
		mastermeData.add("PlayingSince", MetaData.DATE);
		mastermeData.add("Coach", MetaData.STRING);
		mastermeData.add("Colours", MetaData.STRING);
		mastermeData.add("Owner", MetaData.STRING);
		mastermeData.add("Notes", MetaData.STRING);
		metaData.setKey(0);

		metaData.add("ID", MetaData.INTEGER);
		metaData.addLink("Player", "Players", "Name");
		metaData.add("PlayingSince", MetaData.DATE);

		masterData.setMetaData(mastermeData);

		metaData.setTableVersion(MetaData.TEMPLATE);
		metaData.setMasterData(masterData);

		MasterTableHandler.createTable(detailName, metaData);

	}

	/**
	 * Points is keyed on a link to Team.Name and takes its group from Groups; the standings
	 * figures, NRR included, are stored as INTEGER.
	 */
	private void createTeamStandingsTable() throws IOException {
		MetaData metaData = new MetaData();

		metaData.addLink("Team", "Team", "Name");
		metaData.addLink("Group", "Groups", "Group");
		metaData.add("Played", MetaData.INTEGER);
		metaData.add("Won", MetaData.INTEGER);
		metaData.add("Lost", MetaData.INTEGER);
		metaData.add("Points", MetaData.INTEGER);
		metaData.add("NRR", MetaData.INTEGER);
		metaData.setKey(0);
		MasterTableHandler.createTable("Points", metaData);
	}

	/**
	 * Builds a template whose header holds a stage name with its start and end dates and whose
	 * rows are fixtures. Five columns are links: Team1, Team2, TossWon and Winner point at
	 * Team.Name, and Stadium points at Stadia.Name. Taking detailName as a parameter lets the same
	 * layout be registered under any name.
	 */
	private void createMatchTable(String detailName) throws IOException {

		MetaData metaData = new MetaData();
		MetaData mastermeData = new MetaData();
		MasterData masterData = new MasterData();

		mastermeData.add("Name", MetaData.STRING);
		mastermeData.add("StartDate", MetaData.DATE);
		mastermeData.add("EndDate", MetaData.DATE);
		metaData.setKey(0);

		metaData.add("No", MetaData.INTEGER);
		metaData.addLink("Team1", "Team", "Name");
		metaData.addLink("Team2", "Team", "Name");
		metaData.add("Date", MetaData.DATE);
		metaData.addLink("Stadium", "Stadia", "Name");
		metaData.addLink("TossWon", "Team", "Name");
		metaData.add("Score1", MetaData.STRING);
		metaData.add("Score2", MetaData.STRING);
		metaData.addLink("Winner", "Team", "Name");
		metaData.add("Notes", MetaData.STRING);
		masterData.setMetaData(mastermeData);

		metaData.setTableVersion(MetaData.TEMPLATE);
		metaData.setMasterData(masterData);

		MasterTableHandler.createTable(detailName, metaData);

	}

	private void createMatchTransactions() throws IOException {

		createMatchTable("Matches");

	}

	/**
	 * Returns one SumReport over Players; display and operation columns are given as
	 * comma-separated column names that the report resolves against that table.
	 */
	private Vector makeReports() {

		Vector reports = new Vector();
		SumReport sumReport = new SumReport("Sum", "PlayerCost", true);

		sumReport.setTableName("Players");
		sumReport.setDisplayCols("Name,Country,Salary");
		sumReport.setOpCols("Salary");
		reports.addElement(sumReport);
		return reports;
	}

	/**
	 * Builds the table, column and complex widget maps and writes them into the radlet file named
	 * by radletName; the last argument, the report list, is given as null here.
	 */
	public void createRadlet() throws MobileException {

		Hashtable tableWidgets = makeTableWidgets();
		Hashtable columnWidgets = makeColumnWidgets();
		Hashtable complexWidgets = makeComplexWidgets();
		makeReports();
		RadletUtils utils = new RadletUtils();
		try {
			// A failure to write the radlet file is passed on, so install stops before loadData.
			utils.createRadletFile(radletName, complexWidgets, tableWidgets,
					columnWidgets, null);
		}

		catch (MobileException me) {
			throw me;
		}
	}

	/**
	 * Table widgets are keyed by the template name with the <Template> suffix, and each widget is
	 * a RadletUtils Byte constant in a Vector. Matches gets a master-record browser and a chart;
	 * Team gets only the browser.
	 */
	private Hashtable makeTableWidgets() {

		Hashtable tablewidgets = new Hashtable();
		Vector widgets = new Vector();
		widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
		widgets.addElement(new Byte(RadletUtils.CHARTWIDGET));
		tablewidgets.put("Matches<Template>", widgets);
		widgets = new Vector();
		widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
		tablewidgets.put("Team<Template>", widgets);
		return tablewidgets;
	}

	/**
	 * Column widgets are keyed by a LinkElement naming table and column; here the Date column of
	 * the Matches template gets a calendar widget.
	 */
	private Hashtable makeColumnWidgets() {

		Hashtable columnwidgets = new Hashtable();
		Vector widgets = new Vector();
		widgets.addElement(new Byte(RadletUtils.CALENDARWIDGET));
		LinkElement element = new LinkElement("", "Matches<Template>", "Date");
		columnwidgets.put(element, widgets);
		return columnwidgets;
	}

	/**
	 * Each menu name maps to a Vector holding one string: a count, then that many comma-separated
	 * widget names of the form AddWidget-Table or BrowseWidget-Table. For example, Settings holds
	 * 6 entries, an add and a browse widget for each of Types, Groups and Countries. The leading
	 * count must be updated whenever names are added or removed.
	 */
	private Hashtable makeComplexWidgets() {
		Hashtable complexWidgets = new Hashtable();
		String tableWdgets = "6,AddWidget-Types,BrowseWidget-Types,"
				+ "AddWidget-Groups,BrowseWidget-Groups,"
				+ "AddWidget-Countries,BrowseWidget-Countries";
		Vector widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("Settings", widgets);
		tableWdgets = "4,AddWidget-Players,BrowseWidget-Players,"
				+ "AddWidget-Stats,BrowseWidget-Stats";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("Players", widgets);
		tableWdgets = "2,AddWidget-Stadia,BrowseWidget-Stadia";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("Stadia", widgets);
		tableWdgets = "2,AddWidget-Points,BrowseWidget-Points";
		widgets = new Vector();
		widgets.addElement(tableWdgets);
		complexWidgets.put("Points", widgets);

		return complexWidgets;
	}

	/**
	 * Makes one record per string and sets only position pos. loadData passes 1 to fill the first
	 * column, matching the i + 1 offset that setValues uses. An empty array gives an empty result.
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
	 * Builds one record from strings given in column order. DATE columns are parsed by
	 * table.getDateFromString and others are converted by table.getObject. Metadata column i is
	 * stored at record position i + 1. Any exception, including one from a data array shorter than
	 * getNumCols, is printed, and the partly filled record is still returned.
	 */
	private Record setValues(Table table, String[] data) {
		MetaData metadata = table.metaData;
		Object value;
		Record rec = new Record(metadata);
		try {
			for (int i = 0; i < metadata.getNumCols(); i++) {

				Element element = metadata.getElement(i);
				if (element.getType() == MetaData.DATE) {
					value = table.getDateFromString(data[i]);
				} else {
					value = table.getObject(i, data[i]);
				}
				rec.set(i + 1, value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rec;
	}

	/**
	 * Seeds Types, Groups and Countries, then creates the Leagues, QuarterFinals, SemiFinals and
	 * Finals instances of the Matches template. Any exception ends loading without a report and
	 * leaves the later steps undone.
	 */
	private void loadData() {
		try {
			Table table = Table.getHandle("Types");
			String[] types = new String[] { "Batsman", "Bowler", "AllRounder",
					"BatsmanWK" };
			Record[] recs = setColStringValues(table.metaData, 1, types);
			for (int i = 0; i < recs.length; i++) {
				// Records are added one at a time, and the table is saved once after the loop.
				table.shiftaddRecord(recs[i]);
			}
			table.save();

			table = Table.getHandle("Groups");
			String[] groups = new String[] { "GroupA", "GroupB", "GroupC",
					"GroupD", "GroupE" };
			recs = setColStringValues(table.metaData, 1, groups);
			for (int i = 0; i < recs.length; i++) {
				table.shiftaddRecord(recs[i]);
			}
			table.save();

			table = Table.getHandle("Countries");
			String[] countries = new String[] { "India", "Australia",
					"Pakistan", "Srilanka", "Bangladesh", "NewZealand",
					"SouthAfrica", "WestIndies", "England", "NetherLands" };
			recs = setColStringValues(table.metaData, 1, countries);
			for (int i = 0; i < recs.length; i++) {
				table.shiftaddRecord(recs[i]);
			}
			table.save();
			// Instance tables are opened afterwards as template and instance name joined by an
			// underscore, so Matches with Leagues becomes Matches_Leagues.
			MasterTableHandler masterHandler = new MasterTableHandler("Matches",
					"Leagues");
			masterHandler.create();

			table = Table.getHandle("Matches_Leagues");
			// The header record is built against the master schema from createMatchTable (Name,
			// StartDate, EndDate), not the fixture columns. It is handed to setRecord before
			// updateMasterRecord stores it. Both dates are set to the time of install.
			MasterData masterData = table.metaData.getMasterData();
			MetaData metaData = masterData.getMetaData();
			Record record = new Record(metaData);
			record.set("Name", "Leagues");
			record.set("StartDate", new Date());
			record.set("EndDate", new Date());
			masterData.setRecord(record);
			table.updateMasterRecord();

			// The same handler is reused: changing the instance name and calling create again
			// makes the next instance table, opened under the same underscore naming.
			masterHandler.setInstanceName("QuarterFinals");
			masterHandler.create();

			table = Table.getHandle("Matches_QuarterFinals");
			masterData = table.metaData.getMasterData();
			metaData = masterData.getMetaData();
			record = new Record(metaData);
			record.set("Name", "QuarterFinals");
			record.set("StartDate", new Date());
			record.set("EndDate", new Date());
			masterData.setRecord(record);
			table.updateMasterRecord();

			masterHandler.setInstanceName("SemiFinals");
			masterHandler.create();

			table = Table.getHandle("Matches_SemiFinals");
			masterData = table.metaData.getMasterData();
			metaData = masterData.getMetaData();
			record = new Record(metaData);
			record.set("Name", "SemiFinals");
			record.set("StartDate", new Date());
			record.set("EndDate", new Date());
			masterData.setRecord(record);
			table.updateMasterRecord();

			masterHandler.setInstanceName("Finals");
			masterHandler.create();

			table = Table.getHandle("Matches_Finals");
			masterData = table.metaData.getMasterData();
			metaData = masterData.getMetaData();
			record = new Record(metaData);
			record.set("Name", "Finals");
			record.set("StartDate", new Date());
			record.set("EndDate", new Date());
			masterData.setRecord(record);
			table.updateMasterRecord();

		} catch (Exception ex) {
		}
	}

	/**
	 * These three getters return the fixed author, description and category text for the app
	 * listing.
	 */
	public String getAuthor() {
		return "Quillbrook Labs";
	}

	public String getDescription() {
		return "Keep track of your favourite tournaments. Never forget a match schedule or a tournament status. All right in your pocket.";
	}

	public String getCategory() {
		return "Personal";
	}

}
