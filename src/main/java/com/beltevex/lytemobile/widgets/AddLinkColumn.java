/*
 * A two-step picker for the target of a link column. Step 1 lists tables found as files in the
 * data directory and filters them by table version. Step 2 lists the chosen table's columns,
 * optionally only those of one type. Ok in step 1 stores the table, sets step to 2 and re-renders
 * the same form, while Ok in step 2 reports a LinkElement as NEWCOLUMN. step never returns to 1,
 * so each instance goes through the steps once. The optional parameters are TABLETYPE (an
 * Integer), COLTYPE (a Byte) and COLUMNNAME (a String).
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class AddLinkColumn extends AbstractWidget implements CommandListener {

    private ChoiceGroup lnTable = new ChoiceGroup("TableName", ChoiceGroup.EXCLUSIVE);
    private ChoiceGroup lnField = new ChoiceGroup("Column", ChoiceGroup.EXCLUSIVE);
    Display display;
    int step = 1;
    /**
     * -1 means no type filter for the column list; tableType uses -1 the same way.
     */
    byte colType = -1;
    int tableType = -1;
    String tableName = "";

    public AddLinkColumn(String title, Notifier notifier) {
        super(title,notifier);
    }

    public void render(Display display) {
        this.deleteAll();
        // The title is set before the header is rebuilt so that the image shows the current step's
        // name.
        if(step==1){this.setTitle("Choose Table");this.createImagesAgain();}
        if(step==2){this.setTitle("Choose Column");this.createImagesAgain();}
        this.display = display;
        this.append(imgHeaderItem);

        if (step == 1) {
            tableName = "";
            lnTable.deleteAll();
            if (paramMap != null && paramMap.containsKey("TABLETYPE")) {
                // TABLETYPE must be stored as an Integer, or this cast throws ClassCastException.
                tableType = ((Integer) paramMap.get("TABLETYPE")).intValue();
            }
            initializeTableList();
            this.append(lnTable);
        }
        if (step == 2) {
            lnField.deleteAll();
            if (paramMap != null && paramMap.containsKey("COLTYPE")) {
                // COLTYPE must be stored as a Byte, unlike TABLETYPE.
                colType = ((Byte) paramMap.get("COLTYPE")).byteValue();
            }
            initializeColumnList();
            this.append(lnField);
        }
        
        // render runs again for step 2, and re-adding a command already on a screen has no effect
        // under MIDP.
        this.addCommand(cancelCommand);
        this.addCommand(okCommand);

        this.setCommandListener(this);
        
    }

    /**
     * Returns each file name ending in Ext, cut at its first dot, so "a.b" plus the extension
     * gives "a". A missing directory gives an empty vector, and an IOException gives whatever was
     * collected before it.
     */
    private Vector getTableList(String dir, String Ext) {
        Vector files = new Vector();
        try {
            FileConnection fc = (FileConnection) Connector.open(dir, Connector.READ);
            if (!fc.exists()) {
                return files;
            }
            Enumeration fileList = fc.list();

            while (fileList.hasMoreElements()) {
                String fileName = (String) fileList.nextElement();
                if (fileName.endsWith(Ext)) {
                    files.addElement(fileName.substring(0, fileName.indexOf(".")));
                }
            }
            fc.close();
        } catch (IOException ex) {
        }
        return files;
    }

    private void initializeTableList(){
        Vector tables = getTableList(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir, LMGlobals.lyteTableExtension);

        for (int i = 0; i < tables.size(); i++) {
            String tname = (String) tables.elementAt(i);
            // Each listed table is opened to read its version before it is offered.
            Table table = Table.getHandle(tname);

            // without a requested table type, both data and template tables are offered
            if(tableType == -1) {
                if (table.metaData.getTableVersion() == MetaData.VANILLA ||
                        table.metaData.getTableVersion() == MetaData.TEMPLATE)
                    lnTable.append(tname, null);
            } else {
                if (table.metaData.getTableVersion() == tableType)
                    lnTable.append(tname, null);
            }

        }


    }

    private void initializeColumnList(){
        
        // tableName was stored by the step 1 Ok.
        Table table = Table.getHandle(tableName);

        for (int i = 0; i < table.metaData.getNumCols(); i++) {
            Element element = table.metaData.getElement(i);
            if(colType == -1) {
                lnField.append(element.getName(), null);
            } else {
                if (element.getType() == colType)
                    lnField.append(element.getName(), null);
            }
        }


    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("Ok")) {
            if(step==1) {
                // With no selection, such as an empty list, Ok does nothing and the screen stays
                // on this step.
                if(lnTable.getSelectedIndex() == -1)
                    return;

                tableName  = lnTable.getString(lnTable.getSelectedIndex());
                step = 2;
                this.render(display);
            } else if(step==2) {

                if(lnField.getSelectedIndex() == -1)
                    return;

                String lnCol = lnField.getString(lnField.getSelectedIndex());

                String colName = "";
                if (paramMap != null)
                    colName = (String) paramMap.get("COLUMNNAME");

                // Without COLUMNNAME the new column takes the name of the target column it links
                // to.
                if (colName == null)
                    colName = lnCol;
                Table table = Table.getHandle(tableName);
                if(table.metaData.getTableVersion() == MetaData.TEMPLATE) {//add hint that this column is from a templated table
                    // The suffix becomes part of the link table name carried by the element.
                    tableName = tableName.concat("<Template>");
                }
                LinkElement element = new LinkElement(colName, tableName, lnCol);
                notifier.notify(AbstractWidget.NEWCOLUMN, element);
            }
        }
        if (command.getLabel().equals("Cancel")) {
            notifier.notify(AbstractWidget.NEWCOLUMN, null);
        }
    }

}
