/*
 * Shows a list of widget types and, for the chosen type, opens a parameter screen that asks for a
 * table or a column. The chosen list index is kept in widget. When the parameter screen reports
 * back through notify, that type and the chosen table name or names are packed into a Vector and
 * passed up as NEWWIGETSET.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.RadletUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class AddWidgetsRadlet extends AbstractWidget implements
		CommandListener , Notifier{

	private Command addWdgCmd = new Command("Add", Command.OK, 1);
	private Command newTableCmd = new Command("NewTable", Command.OK, 2);
	Display display;
	ChoiceGroup tableWidgets = new ChoiceGroup("Select Widgets",ChoiceGroup.EXCLUSIVE);
	/**
	 * Chosen list index, compared with the RadletUtils widget constants; -1 until Add is chosen.
	 */
	byte widget;

	public AddWidgetsRadlet(String title,Notifier notifier) {
		super(title,notifier);
	}

	public void render(Display display) {	
		
		// Both the form and the choice list are cleared so that rendering again does not duplicate
		// entries.
		this.deleteAll();
		this.tableWidgets.deleteAll();
		widget = -1;
		
		for(int i=0; i< RadletUtils.widgetStrings.length; i++)
		{
			tableWidgets.append(RadletUtils.widgetStrings[i], null);
		}
		
		append(imgHeaderItem);
		append(tableWidgets);
		addCommand(cancelCommand);
		addCommand(addWdgCmd);
		setCommandListener(this);

	}

	public void commandAction(Command command, Displayable displayable) {
		if(command.getLabel().equals("NewTable"))
		{
			AbstractWidget tableDesigner = new TableDesigner("New Table",notifier);
			tableDesigner.setPreviousWidget(this);
			tableDesigner.render(display);
			notifier.notify(AbstractWidget.SWITCH, tableDesigner);
		}
		
		if(command.getLabel().equals("Add"))
		{			
			// Index of the selected widget type
			widget = (byte)tableWidgets.getSelectedIndex();
			
			AbstractWidget paramWidget = null;
			
			// The selected index is compared directly with RadletUtils constants, so widgetStrings
			// must list the types in that constant order.
			switch ( widget )
			{
			case RadletUtils.BROWSEWIDGET:
			case RadletUtils.ADDWIDGET:
			case RadletUtils.HTTPWIDGET:
				paramWidget = new GetTableNameParam("TableList",this);
				Hashtable parm = new Hashtable();
				// Browse, add and HTTP widgets ask for a table with TABLETYPE -2, the master
				// record browser with TEMPLATE, and the chart with no TABLETYPE.
				parm.put("TABLETYPE", new Integer(-2));
				paramWidget.setParameters(parm);
				break;
			case RadletUtils.CHARTWIDGET:
				paramWidget = new GetTableNameParam("TableList",this);
				break;
			case RadletUtils.CALENDARWIDGET:
				paramWidget = new AddLinkColumn("Choose Column",this);
				Hashtable parm2 = new Hashtable();
				// Calendar widgets are offered only date columns.
				parm2.put("COLTYPE", new Byte(MetaData.DATE));
				paramWidget.setParameters(parm2);
				break;
			case RadletUtils.GROUPCOLUMNWIDGET:
				paramWidget = new AddLinkColumn("Choose Column",this);
				break;				
			case RadletUtils.MASTERRECBRWSRWIDGET:
				paramWidget = new GetTableNameParam("TableList",this);
				Hashtable parm3 = new Hashtable();
				parm3.put("TABLETYPE", new Integer(MetaData.TEMPLATE));
				paramWidget.setParameters(parm3);
				break;
			}
			
			paramWidget.render(display);
			notifier.notify(AbstractWidget.SWITCH,paramWidget);
		}
		
		if(command.getLabel().equals("Cancel"))
		{
			notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
		}
	}


	public void notify(byte evt, Object obj) 
	{
		// A null result switches back to the previous widget, and the event is still handled
		// below, so PARAMTABLELIST with null also sends NEWWIGETSET with null.
		if(obj == null)
		{
			notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
		}
		
		switch ( evt )
		{
		case AbstractWidget.NEWCOLUMN:

			// For NEWCOLUMN the Vector holds the widget type as a Byte and the returned object as
			// it came.
			Vector param = new Vector();
			param.addElement(new Byte(widget));  // Widget Type.
			param.addElement(obj);   // Table Name.
			notifier.notify(AbstractWidget.NEWWIGETSET, param);
			break;
			
		case AbstractWidget.PARAMTABLELIST:

			if(obj != null)
			{
			    // Copies the chosen names into a String array, keeping their order.
			    String[] tableNames = new String[((Vector)obj).size()];
			    for(int i=0;i<((Vector)obj).size();i++)
			    {
			        tableNames[i] = (String)((Vector)obj).elementAt(i);
			    }
    			Vector param2 = new Vector();
    			param2.addElement(new Byte(widget));  // Widget Type.
    			param2.addElement(tableNames);   // Array of Table Names.
    			notifier.notify(AbstractWidget.NEWWIGETSET, param2);
			}
			else
			{
			    notifier.notify(AbstractWidget.NEWWIGETSET, null);
			}
			break;
			
		case AbstractWidget.SWITCH:
			notifier.notify(AbstractWidget.SWITCH, obj);
		}
	}

}
