/*
 * Fills a KTable with only the records of one table whose keys are listed in paramMap under
 * KEYVALUEVECTOR. Records are fetched one by one through the table's iterator and added to
 * passedOnRecItr, then the superclass renders that set instead of reading the table.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;

import java.util.Vector;

import javax.microedition.lcdui.Display;

public class KFilteredRecordBrowser extends KTable {

     public KFilteredRecordBrowser( String title, Display dis )
    {
       //Call the super class constructor to create the main
       //canvas
        super(title, dis);
        paintBackground =true;
    }

    public void render()
    {
      
        String tablename=(String) paramMap.get("TABLENAME");
        Vector keyValues = (Vector) paramMap.get("KEYVALUEVECTOR");

        Table table = Table.getHandle(tablename);
        MetaData metaData = table.metaData;

        passedOnRecItr=new RecordsIterator(metaData);

        RecordsIterator recIter = table.getIterator();

        // Keys whose lookup throws MobileException are skipped, so the list shows only the records
        // that were found.
        for(int i=0;i<keyValues.size();i++)
        {
            try {
                passedOnRecItr.addRecord(recIter.getRecord(keyValues.elementAt(i)));
            } catch (MobileException ex) {
            }
        }

        // These two flags are set before super.render so that it draws the collected records.
        setReadFromTable(false);
        readyToRender =true;
        super.render();
      

    }


  
 



}
