/*
 * Installs a movie collection application: install runs createDatabase, then createRadlet, then
 * loadData. createDatabase builds the Genre and Media lookups and a MovieList table that links to
 * both. createRadlet hands widget descriptions to RadletUtils with no reports. loadData seeds both
 * lookups with default values.
 */
package com.beltevex.lytemobile.appmetadata;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.masters.MasterTableHandler;
import com.beltevex.lytemobile.utils.RadletUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class mCelluloid extends AbstractApplication {

    public mCelluloid(String rName) {
        radletName = rName;
    }

    public void install() throws MobileException {
        createDatabase();
        createRadlet(); 
        loadData();
    }

    /**
     * An IOException from any of the three builders skips the rest and is rethrown as a
     * MobileException carrying only its message.
     */
    public void createDatabase() throws MobileException {
        try {
            createGenreMaster();
            createMediaMaster();
            createMovieMaster();

        } catch (IOException ex) {
            throw new MobileException(ex.getMessage());
        }


    }
    /**
     * Genre and Media each hold one string column used as the key, and that column is the target
     * of the MovieList links.
     */
    private void createGenreMaster() throws IOException
    {
        MetaData metaData = new MetaData();

        metaData.add("Genre", MetaData.STRING);
        metaData.setKey(0);
        MasterTableHandler.createTable("Genre", metaData);

    }
    private void createMediaMaster() throws IOException
    {
        MetaData metaData = new MetaData();

        metaData.add("MediaType", MetaData.STRING);
        //Make First column as the Primary Key column.
        metaData.setKey(0);

        MasterTableHandler.createTable("Media", metaData);

    }
   
    /**
     * MovieList is keyed on its integer Id column. Genre links to Genre.Genre and Media links to
     * Media.MediaType.
     */
    private void createMovieMaster() throws IOException
    {
        MetaData metaData = new MetaData();

        metaData.add("Id", MetaData.INTEGER);
        metaData.add("Title", MetaData.STRING);
        metaData.add("CoverShot", MetaData.SMALLIMAGE);
        metaData.add("ReleaseDate", MetaData.DATE);
        metaData.addLink("Genre", "Genre", "Genre");
        metaData.add("Cast", MetaData.STRING);
        metaData.add("Plot", MetaData.STRING);
        metaData.add("Rating", MetaData.FLOAT);
        metaData.addLink("Media", "Media", "MediaType");
        metaData.add("Notes", MetaData.STRING);
        //Make First column as the Primary Key column.
        metaData.setKey(0);

        MasterTableHandler.createTable("MovieList", metaData);
    }

    public void createRadlet() throws MobileException {
         Hashtable tableWidgets = makeTableWidgets();
         Hashtable columnWidgets = makeColumnWidgets();
         Hashtable complexWidgets = makeComplexWidgets();
        
         //Create a utils class and pass on the widget information to it.
         //It would generate the radlet file.
         RadletUtils utils = new RadletUtils();
         try
         {
             // null is passed for the report list because this application defines no reports.
             utils.createRadletFile(radletName, complexWidgets, tableWidgets, columnWidgets, null);
         }
         catch (MobileException ex) {
             throw ex;
         }

    }

    /**
     * Both maps returned by the two methods below stay empty, so the table and column widget maps
     * are passed on with no entries.
     */
    private Hashtable makeTableWidgets() {
        
        Hashtable tablewidgets = new Hashtable();

        return tablewidgets;
    }

    private Hashtable makeColumnWidgets() {
       
        Hashtable columnwidgets = new Hashtable();

        return columnwidgets;
    }

    /**
     * The Movies screen pairs the MovieList add and browse widgets with two grouped columns. The
     * leading number in each string equals the count of entries after it, for example 4 for the
     * Genre and Media add and browse pairs under Settings.
     */
    private Hashtable makeComplexWidgets() {
        Hashtable complexWidgets = new Hashtable();
        String tableWdgets;
        String colWdgets;

        
        tableWdgets = "2,AddWidget-MovieList,BrowseWidget-MovieList";
        Vector widgets = new Vector();
        widgets.addElement(tableWdgets);
        colWdgets = "2,GroupedColumn-MovieList-Genre,GroupedColumn-MovieList-Media";
        widgets.addElement(colWdgets);

        complexWidgets.put("Movies", widgets);

        tableWdgets = "4,AddWidget-Genre,BrowseWidget-Genre,AddWidget-Media,BrowseWidget-Media";
        widgets = new Vector();
        widgets.addElement(tableWdgets);

        complexWidgets.put("Settings", widgets);
        return complexWidgets;
    }

    /**
     * Makes one Record per string with only column pos set; an empty array gives an empty result.
     */
    private Record[] setColStringValues(MetaData metadata, int pos,String[] data){
        Record[]  recs = new Record[data.length];
        for(int i=0; i < data.length;i++){
            recs[i] = new Record(metadata);
            recs[i].set(pos,data[i]);
        }
        return recs;
    } 

     /*This method will load default values into the genre and media tables*/
    private void loadData()
    {
        // Each table's records are added one by one, then saved once. Any exception silently ends
        // the method, so a failure on Genre leaves Media unseeded.
        try
        {
            Table table = Table.getHandle("Genre");

            String[] genre = {"Drama", "Thriller", "Action", "Comedy", "Animation", "Family", "Science Fiction", "Documentary"};

            // Values are written to column index 1 of each record.
            Record[] recs = setColStringValues(  table.metaData,1, genre);
            for(int i=0; i < recs.length;i++) table.shiftaddRecord(recs[i]);
            table.save();

            table = Table.getHandle("Media");

            String[] media = {"VCD", "DVD", "BluRay/HD", "DivX/XVid", "VHS", "LaserDisc"};

            recs = setColStringValues(  table.metaData,1, media);
            for(int i=0; i < recs.length;i++) table.shiftaddRecord(recs[i]);
            table.save();
        }
        catch(Exception ex)
        {
            
        }
    }

     /**
      * Constant metadata describing the application.
      */
     public String getAuthor()
    {
        return "Acme Mobile Apps";
        
    }

    public String getDescription() {
        return "The perfect mobile companion to your movie collection. Collect and manage movie information like cast, ratings, plot summaries on your phone. Use power search to locate information instantly.";

    }

    public String getCategory() {

        return "Personal";

    }


}
