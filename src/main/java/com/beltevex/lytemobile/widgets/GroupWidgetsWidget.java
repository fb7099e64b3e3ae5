/*
 * Lets the user bundle chosen widgets from the per-table and per-column widget maps in paramMap
 * into a new named group in the complex-widgets map. populateWidgets lists every table entry, then
 * every column entry, each in the order the map's keys enumerate. rearrangeWidgets walks the same
 * maps in the same order with one running counter, so a selection flag lines up with its widget
 * only if the maps are not changed between render and Group. Chosen widgets are removed from their
 * source maps in place. All three maps are then sent to the notifier as GROUPWIDGETS.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.RadletUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class  GroupWidgetsWidget extends AbstractWidget  implements CommandListener{

    /**
     * The group name, at most 16 characters, used after trimming as the key in complexWidgets.
     */
    TextField txtGroupName = new TextField("GroupName", null, 16, TextField.NON_PREDICTIVE);
    /**
     * Holds one entry per widget byte. The entries' positions are the indexes rearrangeWidgets
     * reads from getSelectedFlags.
     */
    ChoiceGroup widgetsChoiceGroup = new ChoiceGroup("ChooseWidgets", ChoiceGroup.MULTIPLE);

    /**
     * These three maps come from paramMap by reference and are edited in place, so the caller sees
     * the changes.
     */
    Hashtable tableWidgets = null;
    Hashtable columnWidgets = null;
    Hashtable complexWidgets = null;

    public GroupWidgetsWidget(String title, Notifier notifier) {
        super( title, notifier);
    }

    public void render( Display display){
       this.deleteAll();
       this.append( this.imgHeaderItem);
       this.append(this.txtGroupName);
       this.append(this.widgetsChoiceGroup);
       this.populateWidgets();
       this.addCommand(new Command("Group", Command.ITEM, 1));
       this.addCommand(this.cancelCommand);
       this.setCommandListener(this);
    }

    private void populateWidgets() {
        if( this.paramMap != null) {
            // TABLEWIDGETS maps a table name to a Vector of Byte. COLUMNWIDGETS maps a LinkElement
            // to a Vector of Byte. COMPLEXWIDGETS maps a group name to a Vector of two strings.
            tableWidgets = (Hashtable) paramMap.get("TABLEWIDGETS");
            columnWidgets = (Hashtable) paramMap.get("COLUMNWIDGETS");
            complexWidgets = (Hashtable) paramMap.get("COMPLEXWIDGETS");
        }
        Enumeration tableKeys = null;
        if(tableWidgets != null) {
            tableKeys = tableWidgets.keys();
        }
        while(tableKeys.hasMoreElements()) {
            String tableName = (String) tableKeys.nextElement();
            Vector widgets = (Vector) tableWidgets.get(tableName);
            for(int i=0; i<widgets.size(); i++) {
                byte widget = ((Byte) widgets.elementAt(i)).byteValue();
                // Each widget byte indexes RadletUtils.widgetStrings. The label is that string, a
                // space, and the table name.
                widgetsChoiceGroup.append(RadletUtils.widgetStrings[widget] + " " + tableName, null);
            }
        }
        Enumeration columnKeys = null;
        if(columnWidgets != null) {
            columnKeys = columnWidgets.keys();
        }
        while(columnKeys.hasMoreElements()) {
            LinkElement element = (LinkElement) columnKeys.nextElement();
            Vector widgets = (Vector) columnWidgets.get(element);
            for(int i=0; i<widgets.size(); i++) {
                byte widget = ((Byte) widgets.elementAt(i)).byteValue();
                // Column entries also show the linked table and field, separated by spaces.
                widgetsChoiceGroup.append(RadletUtils.widgetStrings[widget] + " " + element.getLinkTable() +" " + element.getLinkField(), null);
            }
        }
    }

    private void rearrangeWidgets() throws MobileException {
        String compWidgetName = txtGroupName.getString().trim();
        if( compWidgetName.equals( ""))
            throw new MobileException( "Widget name cannot" + "be blank.");
        // The name is compared exactly, so group names that differ only in case count as distinct.
        if(this.complexWidgets.containsKey(compWidgetName))
            throw new MobileException( "Duplicate name, a group widget with this name exists.");

        // One flag per choice entry, filled by getSelectedFlags in list order.
        boolean[] selWidgets = new boolean[widgetsChoiceGroup.size()];
        widgetsChoiceGroup.getSelectedFlags(selWidgets);

        Vector tableWidgetVector = new Vector();
        Vector colWidgetVector = new Vector();

        /* Now get the widgets which have been deleted from the list of table widgets
         * and the column widgets
         */
        int widgetCounter = 0;
        Enumeration tableKeys = null;
        if(tableWidgets != null) {
            tableKeys = tableWidgets.keys();
        }
        while(tableKeys.hasMoreElements()) {
            String tableName = (String) tableKeys.nextElement();
            Vector widgets = (Vector) tableWidgets.get(tableName);
            Vector newWidgets = new Vector();
            for(int i=0; i<widgets.size(); i++) {
                byte widget = ((Byte) widgets.elementAt(i)).byteValue();
                // widgetCounter runs across both loops in the same order populateWidgets used. For
                // example, table A with two widgets and column B with one give flags 0 and 1 for A
                // and flag 2 for B.
                if(selWidgets[widgetCounter++]) {
                    // Stored names use "-" separators, unlike the space-separated labels on
                    // screen, for example widgetString-orders.
                    String wName = RadletUtils.widgetStrings[widget] + "-" + tableName;
                    tableWidgetVector.addElement(wName);
                } else {
                    newWidgets.addElement(new Byte(widget));
                }
            }
            // Unselected widgets are kept under their key, and a table left with no widgets is
            // dropped from the map.
            if(newWidgets.size() > 0)
                tableWidgets.put(tableName, newWidgets);
            else
                tableWidgets.remove(tableName);
        }

        Enumeration columnKeys = null;
        if(columnWidgets != null) {
            columnKeys = columnWidgets.keys();
        }
        while(columnKeys.hasMoreElements()) {
            LinkElement element = (LinkElement) columnKeys.nextElement();
            Vector widgets = (Vector) columnWidgets.get(element);
            Vector newWidgets = new Vector();
            for(int i=0; i<widgets.size(); i++) {
                byte widget = ((Byte) widgets.elementAt(i)).byteValue();
                if(selWidgets[widgetCounter++]) {
                    String wName = RadletUtils.widgetStrings[widget] + "-" + element.getLinkTable()
                                   + "-" + element.getLinkField();
                    colWidgetVector.addElement(wName);
                } else
                    newWidgets.addElement(new Byte(widget));
            }
            if(newWidgets.size() > 0)
                columnWidgets.put(element, newWidgets);
            else
                columnWidgets.remove(element);
        }
        // When nothing is selected, every widget has been put back into an equal Vector, so the
        // maps keep their contents when this throws. The blank-name and duplicate-name checks
        // throw before any edit.
        if(tableWidgetVector.size() == 0 && colWidgetVector.size() == 0)
            throw new MobileException("No widgets selected to group.");
        StringBuffer tabSB =  new StringBuffer();
        // now write them out as the count followed by comma separated widget names
        tabSB.append(Integer.toString( tableWidgetVector.size()));
        if( tableWidgetVector.size() == 0)
            tabSB.append( ",");
        for( int i=0; i < tableWidgetVector.size(); i++){
            tabSB.append( ",");
            tabSB.append( (String)tableWidgetVector.elementAt( i));
        }
        StringBuffer colSB =  new StringBuffer();
        colSB.append(Integer.toString( colWidgetVector.size()));
        if( colWidgetVector.size() == 0)
            colSB.append( ",");
        for( int i=0; i < colWidgetVector.size(); i++){
            colSB.append( ",");
            colSB.append( (String)colWidgetVector.elementAt( i));
        }
        // Element 0 is the table part and element 1 is the column part.
        Vector grpVector = new Vector();
        grpVector.addElement(tabSB.toString());
        grpVector.addElement(colSB.toString());
        this.complexWidgets.put(compWidgetName, grpVector);
    }
    public void commandAction(Command command, Displayable displayable) {
        if( command.getLabel().equals("Group")){
            try{
                rearrangeWidgets();
                Vector widgets = new Vector();
                // The receiver gets the maps in a fixed order: table, column, then complex.
                widgets.addElement(this.tableWidgets);
                widgets.addElement(this.columnWidgets);
                widgets.addElement(this.complexWidgets);
                notifier.notify(AbstractWidget.GROUPWIDGETS, widgets);
            } catch (MobileException ex){
                ((MessageWidget)msgWidget).setMessage( ex.getMessage());
                ((MessageWidget)msgWidget).setPreviousWidget( this);
                notifier.notify(AbstractWidget.SWITCH, msgWidget);
            }
        }
        if( command.getLabel().equals( "Cancel")){
            notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
        }
    }
}
