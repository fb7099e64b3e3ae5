/*
 * Groups every row of a table by a name column and totals a numeric column per group. render
 * clears the widget, re-adds the header image, splits the COLUMNNAME parameter into the two column
 * names and stores them in fields. It then calls getChart, which reads those fields, and passes
 * getChart's result to the display.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Notifier;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public class PieChart extends AbstractWidget {

    /**
     * Set on each render call and read by getChart, so getChart depends on render having run
     * first.
     */
    String tableName;
    String sumColName;
    String nameCol;

    public PieChart(String title, Notifier notifier) {
        super(title, notifier);
    }

    public void render(Display display) {

        this.deleteAll();
        this.append(imgHeader);

        tableName = (String) paramMap.get("TABLENAME");
        // COLUMNNAME holds "<name column>-<sum column>"
        nameCol = (String) paramMap.get("COLUMNNAME");
        // The text after the first hyphen is the sum column, so "REGION-SALES" gives SALES and
        // REGION. Without a hyphen, indexOf returns -1, so this line keeps the whole string and
        // the next line throws StringIndexOutOfBoundsException.
        sumColName = nameCol.substring(nameCol.indexOf("-") + 1, nameCol.length());
        nameCol = nameCol.substring(0, nameCol.indexOf("-"));
        display.setCurrent(getChart());
    }

    private Canvas getChart() {
        Table table = com.beltevex.lyteRAD.mobile.lytestore.Table.getHandle(tableName);
        Element column = table.metaData.getElement(nameCol);
        Element sumCol = table.metaData.getElement(sumColName);
        Hashtable chartData = new Hashtable();

        RecordsIterator itr = table.getIterator();
        while (itr.hasNext()) {
            Record rec = itr.getNext();
            String value = null;
            // Non-date names are upper-cased, so "east" and "East" share one key. Dates are turned
            // into strings by the table.
            if (column.getType() != MetaData.DATE) {
                value = rec.getAsString(column.getName()).toUpperCase();
            } else {
                value = table.getStringFromDate((Date) rec.get(column.getName()));
            }
            // Sum columns other than INTEGER, AUTOINC and FLOAT add 0 for the row, but the row's name still
            // gets a key.
            float floatVal = 0;
            if (sumCol.getType() == MetaData.INTEGER || sumCol.getType() == MetaData.AUTOINC) {
                floatVal = ((Integer) rec.get(sumCol.getName())).intValue();
            }
            if (sumCol.getType() == MetaData.FLOAT) {
                floatVal = ((Float) rec.get(sumCol.getName())).floatValue();
            }

            // Rows ("A", 2) and ("a", 3) leave key "A" mapped to 5.0.
            if (!chartData.containsKey(value)) {
                chartData.put(value, new Float(floatVal));
            } else {
                float sum = ((Float) chartData.get(value)).floatValue();
                sum += floatVal;
                chartData.put(value, new Float(sum));
            }
        }
        return null;

    }
}
