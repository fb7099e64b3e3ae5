/*
 * Counts how often each value of one table column occurs and shows the counts as a chart. The
 * screen works in two steps tracked by step: step 1 picks a table from TABLENAMESLIST unless
 * TABLENAME is already set, and step 2 picks a column. Select at step 2 builds the counts and
 * switches to a ChartDisplay.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Display.ChartDisplay;
import com.beltevex.lytemobile.Notifier;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ChartWidget extends AbstractWidget implements CommandListener {

	private Command okCmd = new Command("Select", Command.OK, 4);
	/**
	 * 1 while choosing a table and 2 while choosing a column; it goes back to 1 once a chart is
	 * shown or on Cancel at step 2.
	 */
	int step = 1;
	Display dis;
	String tableName;
	Element col;
	Table table;
	ChoiceGroup chooseTableList;
	ChoiceGroup chooseColumnList;

	public ChartWidget(String title, Notifier notifier) 
	{
		super(title, notifier);
	}

	public void render(Display display)
	{		
		if (step == 1)
		{
			dis = display;
			this.deleteAll();	
			// A preset TABLENAME skips the table list and renders the column list at once.
			if(paramMap.containsKey("TABLENAME"))
			{
				step = 2;
				render(display);
				return;
			}
			Vector tableList = (Vector)paramMap.get("TABLENAMESLIST");		
			chooseTableList = new ChoiceGroup("Select Table", ChoiceGroup.EXCLUSIVE);
			for(int i = 0; i < tableList.size(); i++)
			{
				chooseTableList.append(((String)tableList.elementAt(i)), null);
			}
			append(imgHeaderItem);
			this.setTitle("Chart");
			this.append(chooseTableList);
			// Adding the same Command object again on a later render has no effect in MIDP.
			addCommand(okCmd);
			addCommand(cancelCommand);
			setCommandListener(this);
		}
		
		if (step == 2)
		{
			this.deleteAll();
			tableName = (String) paramMap.get("TABLENAME");
			
			table = Table.getHandle(tableName);
			chooseColumnList = new ChoiceGroup("Select Column",ChoiceGroup.EXCLUSIVE);
			
			Element element;
			
			for(int i = 0; i < table.metaData.getNumCols();i++) 
			{	
				element = table.metaData.getElement(i);
				chooseColumnList.append(element.getName(),null);
			}
			
			append(imgHeaderItem);
			append(chooseColumnList);
			addCommand(okCmd);
			addCommand(cancelCommand);
			setCommandListener(this);
		}
	}

	// This method handles the menu select operations.
	public void commandAction(Command command, Displayable displayable) 
	{
		// Cancel switches to the previous widget; at step 2 it also resets step and renders again,
		// and because TABLENAME stays in paramMap that render shows the column list once more.
		if(command.getLabel().equals("Cancel"))
		{
			if(this.getPreviousWidget() != null)
			{
				notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
			}
			if(step == 2)
			{
				step = 1;
				this.render(dis);

			}
		}

		if(command.getLabel().equals("Select"))
		{
			if(step == 1)
			{
				tableName = chooseTableList.getString(chooseTableList.getSelectedIndex());
				// Step 2 of render reads the table name from paramMap, so it is stored there.
				paramMap.put("TABLENAME", tableName);
				step = 2;
				this.render(dis);
			}
			else if(step == 2)
			{
				// step returns to 1 before the chart is built.
				step = 1;
				// The list index equals the column index because step 2 lists the columns in
				// metadata order.
				col = table.metaData.getElement(chooseColumnList.getSelectedIndex());
				notifier.notify(AbstractWidget.SWITCH, getChart(col,this.getPreviousWidget()));
			}		
				
		}

	}

	/**
	 * Tallies a count per distinct value across every record, using the upper-cased string for
	 * ordinary columns and the table's date formatting for dates; values "a", "A" and "b" give
	 * {"A"=2, "B"=1}. prevWidget becomes the chart's return target.
	 */
	private Canvas getChart(Element column, Displayable prevWidget)
	{
		Hashtable chartData = new Hashtable();
		int count;
		RecordsIterator itr = table.getIterator();
	
		while(itr.hasNext())
		{
			Record rec = itr.getNext();
			String value = null;

			if(column.getType() != MetaData.DATE)
				value = rec.getAsString(column.getName()).toUpperCase();
			else
			{
				value = table.getStringFromDate((java.util.Date)rec.get(column.getName()));
			}

			
			if(!chartData.containsKey(value))
			{
				chartData.put(value, new Integer(1));
			}
			else
			{
				count = ((Integer)chartData.get(value)).intValue();
				count++;
				chartData.put(value, new Integer(count));
			}
		}
		return new ChartDisplay(chartData, notifier, prevWidget, tableName);
	}
}
