/*
 * Installs a fitness tracker app in three steps run by install: define the tables, write the
 * radlet file that lists its widgets and reports, then seed the exercise list. Master tables hold
 * foods, exercises and two kinds of dated readings. Two template sheets hold daily food and
 * exercise lines, and each has a header record with a calorie goal and a date range. createRadlet
 * hands RadletUtils four collections keyed by table or screen name. loadData runs last because it
 * opens the Exercises table that createDatabase made.
 */
package com.beltevex.lytemobile.appmetadata;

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

public class Fitness extends AbstractApplication
{
    /**
     * radletName is inherited from AbstractApplication and names the radlet file that createRadlet
     * writes.
     */
    public Fitness(String name)
    {
        radletName = name;
    }

    /**
     * A MobileException from either of the first two steps ends install early. Nothing is seeded
     * unless the tables and the radlet file were both created.
     */
    public void install() throws MobileException
    {
        createDatabase();
        createRadlet();
        loadData();
    }

    /**
     * Food and Exercises are created before the two sheets whose link columns name them. The first
     * table that fails stops the rest from being created.
     */
    public void createDatabase() throws MobileException
    {
        try
        {
        	createFoodTable();
        	createExercisesTable();
        	createBioMetricsTable();
        	createPhysicalMetricsTable();
            createNutritionSheetTable();
            createExerciseSheetTable();
        }
        catch(IOException ex)
        {
            // Only the message of the IOException is carried into the MobileException.
            throw new MobileException(ex.getMessage());
        }
    }
    
    private void createFoodTable() throws IOException
    {
    	MetaData metaData = new MetaData();
        metaData.add("Food",MetaData.STRING);
        metaData.add("Quantity",MetaData.STRING);
        metaData.add("Calories",MetaData.INTEGER);
        // Key index 0 makes the food name the key of each row.
        metaData.setKey(0);
        MasterTableHandler.createTable("Food", metaData);
    }
    
    private void createExercisesTable() throws IOException
    {
        MetaData metaData = new MetaData();
        metaData.add("Exercise",MetaData.STRING);        
        metaData.setKey(0);
        MasterTableHandler.createTable("Exercises", metaData);
    }
    
    private void createBioMetricsTable() throws IOException
    {
        MetaData metaData = new MetaData();
        // Date comes first so that setKey(0) keys each reading by its date. PhysicalReadings
        // follows the same layout.
        metaData.add("Date",MetaData.DATE);
        metaData.add("BloodSugar",MetaData.FLOAT);
        metaData.add("BloodPressure",MetaData.FLOAT);
        metaData.add("Cholestrol",MetaData.FLOAT);
        metaData.add("Fat",MetaData.FLOAT);
        metaData.add("Other1",MetaData.STRING);
        metaData.add("Other2",MetaData.STRING);
        metaData.add("Notes",MetaData.STRING);
        metaData.setKey(0);
        MasterTableHandler.createTable("Readings", metaData);
    }
    
    private void createPhysicalMetricsTable() throws IOException
    {
        MetaData metaData = new MetaData();
        metaData.add("Date",MetaData.DATE);
        metaData.add("Weight",MetaData.FLOAT);
        metaData.add("Height",MetaData.FLOAT);
        metaData.add("Chest",MetaData.FLOAT);
        metaData.add("Biceps",MetaData.FLOAT);
        metaData.add("Triceps",MetaData.FLOAT);
        metaData.add("Notes",MetaData.STRING);
        metaData.setKey(0);
        MasterTableHandler.createTable("PhysicalReadings", metaData);
    }
    
    private void createHeightToWeightTable() throws IOException
    {
    	MetaData metaData = new MetaData();
        metaData.add("Height",MetaData.STRING);
        metaData.add("Weight",MetaData.STRING);
        metaData.add("Notes",MetaData.STRING);
        metaData.setKey(0);
        MasterTableHandler.createTable("HeightToWeight", metaData);
    }
    
    /**
     * Builds one template table: the detail columns describe single food entries, and a separate
     * header MetaData, wrapped in MasterData, describes the sheet as a whole with its calorie goal
     * and date range.
     */
    private void createNutritionSheetTable() throws IOException
    {
        String detailName="NutriSheet";
        MetaData metaData = new MetaData();
        MetaData mastermeData = new MetaData();
        MasterData masterData = new MasterData();
        metaData.add("No",MetaData.INTEGER);
        // The second and third arguments name the Food table and its Food column, matching
        // createFoodTable, so a line picks its food from that master.
        metaData.addLink("Food","Food","Food");
        metaData.add("Quantity",MetaData.STRING);
        metaData.add("Calories",MetaData.INTEGER);
        metaData.add("Date",MetaData.DATE);
        metaData.add("Notes",MetaData.STRING);
        metaData.setKey(0);
        
        mastermeData.add("Name",MetaData.STRING);
        mastermeData.add("Description",MetaData.STRING);
        mastermeData.add("CalorieGoal",MetaData.INTEGER);
        mastermeData.add("ActualCalories",MetaData.INTEGER);
        mastermeData.add("StartDate",MetaData.DATE);
        mastermeData.add("EndDate",MetaData.DATE);
        masterData.setMetaData(mastermeData);
        
        // Marking the table as TEMPLATE is what makes createRadlet and makeReports refer to it as
        // NutriSheet<Template> rather than NutriSheet.
        metaData.setTableVersion(MetaData.TEMPLATE);
        metaData.setMasterData(masterData);
        MasterTableHandler.createTable(detailName, metaData);
    }
    
    private void createExerciseSheetTable() throws IOException
    {
        String detailName="ExcerSheet";
        MetaData metaData = new MetaData();
        MetaData mastermeData = new MetaData();
        MasterData masterData = new MasterData();
        metaData.add("No",MetaData.INTEGER);
        metaData.add("Date",MetaData.DATE);
        // Links this column to the Exercise column of the Exercises table built in
        // createExercisesTable and seeded by loadData.
        metaData.addLink("Exercise","Exercises","Exercise");        
        metaData.add("Duration",MetaData.INTEGER);
        metaData.add("CaloriesBurnt",MetaData.INTEGER);
        metaData.add("Notes",MetaData.STRING);
        metaData.setKey(0);
        
        mastermeData.add("Name",MetaData.STRING);
        mastermeData.add("Description",MetaData.STRING);
        mastermeData.add("CalorieGoal",MetaData.INTEGER);
        mastermeData.add("ActualCalories",MetaData.INTEGER);
        mastermeData.add("StartDate",MetaData.DATE);
        mastermeData.add("EndDate",MetaData.DATE);
        masterData.setMetaData(mastermeData);
        
        metaData.setTableVersion(MetaData.TEMPLATE);
        metaData.setMasterData(masterData);
        MasterTableHandler.createTable(detailName, metaData);
    }
    
    /**
     * Builds two summary reports, one per template sheet. Each report sums the column named in
     * setOpCols and shows the columns named in setDisplayCols.
     */
    private Vector makeReports()
    {
		Vector reports=new Vector();
		// CalorieIntake totals Calories over NutriSheet lines. For example, lines of 250 and 400
		// calories show 650.
		SumReport sumReport = new SumReport("Summary", "CalorieIntake", true);
		sumReport.setTableName("NutriSheet<Template>");
		sumReport.setDisplayCols("Food, Calories");
		sumReport.setOpCols("Calories");
		reports.addElement(sumReport);
		sumReport = new SumReport("Summary", "CaloriesBurnt", true);
		sumReport.setTableName("ExcerSheet<Template>");
		sumReport.setDisplayCols("Exercise, CaloriesBurnt");
		sumReport.setOpCols("CaloriesBurnt");
		reports.addElement(sumReport);
		return reports;
    }
    
    public void createRadlet() throws MobileException
    {
        Hashtable tableWidgets=makeTableWidgets();//Format is <TableName, Vector(Byte)>
        Hashtable columnWidgets=makeColumnWidgets();
        Hashtable complexWidgets=makeComplexWidgets();//<String,Vector(String)>
        Vector reportWidgets= makeReports();//Vector of Reports
        RadletUtils utils= new RadletUtils();
        // A failure writing the radlet file is passed on, so install stops before loadData.
        try
        {
        	utils.createRadletFile(radletName,complexWidgets,tableWidgets,columnWidgets,reportWidgets);
        }
        catch(MobileException ex)
        {
            throw ex;
        }
    }

    /**
     * Both template sheets get the same pair of widget codes, boxed as Byte because Vector holds
     * only objects. The keys must match the <Template> names used in makeReports.
     */
    private Hashtable makeTableWidgets()
    {
        Hashtable tablewidgets=new Hashtable();
        Vector widgets;
        widgets=new Vector();//For NutriSheet
        widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
        widgets.addElement(new Byte(RadletUtils.CHARTWIDGET));
        tablewidgets.put("NutriSheet<Template>",widgets);
        
        widgets=new Vector();//For ExcerSheet
        widgets.addElement(new Byte(RadletUtils.MASTERRECBRWSRWIDGET));
        widgets.addElement(new Byte(RadletUtils.CHARTWIDGET));
        tablewidgets.put("ExcerSheet<Template>",widgets);
        
        return tablewidgets;
    }
    
    /**
     * No column widgets are defined, so an empty table is passed to RadletUtils instead of null.
     */
    private Hashtable makeColumnWidgets()
    {
        Hashtable columnwidgets=new Hashtable();
        return columnwidgets;
    }

    private Hashtable makeComplexWidgets()
    {
        Hashtable complexWidgets=new Hashtable();
        
        String tableWdgets="4,AddWidget-Readings,BrowseWidget-Readings,AddWidget-PhysicalReadings,BrowseWidget-PhysicalReadings";//widget count, then the widgets
        Vector widgets= new Vector();
        widgets.addElement(tableWdgets);
        // The Metrics screen groups the add and browse widgets of both reading tables. The leading
        // 4 counts the entries that follow it, so adding a widget here means raising that count.
        complexWidgets.put("Metrics",widgets);
        
        tableWdgets="4,AddWidget-Food,BrowseWidget-Food,AddWidget-Exercises,BrowseWidget-Exercises";//widget count, then the widgets
        widgets= new Vector();
        widgets.addElement(tableWdgets);
        complexWidgets.put("Settings",widgets);
        
        return complexWidgets;
    }
    
	/**
	 * Makes one record per string, setting only column pos. The array passed in as recs is
	 * replaced by a new one of data.length, so callers pass null. An empty data array yields an
	 * empty result.
	 */
	private Record[] setColStringValues(MetaData metadata,int pos,String[] data,Record[] recs)
    {
    	recs = new Record[data.length];
    	for(int i=0; i<data.length; i++)
		{
			recs[i] = new Record(metadata);
			recs[i].set(pos,data[i]);
		}
    	return recs;
    }
    
    private void loadData()
    {
    	// Seeds the Exercises master. Any exception is ignored, so install still returns normally
    	// if the list is not stored.
    	try
		{
    	    Table table = Table.getHandle("Exercises");
			String[] exercises={"WorkOut", "Jogging/Running", "Aerobics/Dance","Cycling", "Sports", "Walking","Swimming","Yoga"};
			// Position 1 is where the exercise name is written in each new record.
			Record[] recs=setColStringValues(table.metaData,1,exercises,null);
	    	for(int i=0;i<recs.length;i++)
				table.shiftaddRecord(recs[i]);
	    	// One save after all eight records are added stores the whole list at once.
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
        return "Keep track of your fitness on your Mobile. Plan and track your calorie Intake and Burn rate. ";//Description
    }
    public String getCategory()
    {
        return "Personal";//Category
    }
}
