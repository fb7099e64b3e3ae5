/*
 * Lists the table files in the data folder as a choice group, filtered by table version, and sends
 * the user's choice to the notifier as PARAMTABLELIST. The "TABLETYPE" parameter picks the filter,
 * and the presence of "SELECTONE" switches to a single-choice popup. render must run before
 * commandAction, because it creates tableNames and stores the Display that NewTable passes to
 * TableDesigner. Ok sends a Vector of names, and Cancel sends null.
 */
package com.beltevex.lytemobile.widgets;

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

public class GetTableNameParam extends AbstractWidget implements CommandListener{

    private Command createTableCmd = new Command("NewTable", Command.OK, 1);
    private ChoiceGroup tableNames;
    /**
     * -1 unless "TABLETYPE" is given. Because render only overwrites it when the key is present, a
     * value from an earlier render carries over.
     */
    int tableType = -1;
    /**
     * Saved by render so that the NewTable command can render the TableDesigner.
     */
    Display display;

    public GetTableNameParam(String title,  Notifier notifier) {
        super( title,  notifier);
    }

    /**
     * Returns the file names ending in ext, cut at the first dot, so "sales.v2.dat" gives "sales".
     * A missing folder gives an empty list. An IOException returns whatever was collected up to
     * that point.
     */
    private Vector getTableList( String dir, String ext) {
        Vector files = new Vector();
        try {
            FileConnection fc = (FileConnection) Connector.open( dir, Connector.READ);
            if (!fc.exists()){
                return files;
            }

            Enumeration fileList = fc.list();
            while( fileList.hasMoreElements()){
                String fileName = (String) fileList.nextElement();
                if( fileName.endsWith(ext)){
                    files.addElement( fileName.substring( 0, fileName.indexOf(".")));
                }
            }
            fc.close();
        } catch( IOException ex) {
        }
        return files;
    }

    public void render( javax.microedition.lcdui.Display display){
        this.deleteAll();
        this.display = display;
        append( this.imgHeaderItem);
        Vector fileNames = getTableList( LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir, LMGlobals.lyteTableExtension);

        if(this.paramMap != null && this.paramMap.containsKey("TABLETYPE"))
            this.tableType = ((Integer)paramMap.get("TABLETYPE")).intValue();
        // Only the presence of "SELECTONE" matters; its value is ignored.
        if(this.paramMap != null && this.paramMap.containsKey("SELECTONE"))
            this.tableNames = new ChoiceGroup("Select Tables", ChoiceGroup.POPUP);
        else
            this.tableNames = new ChoiceGroup("Select Tables", ChoiceGroup.MULTIPLE);

        tableNames.deleteAll();
        // -1 lists all known table versions, -2 all but templates
        for(int i=0; i<fileNames.size(); i++) {
            // Each listed file is opened through Table.getHandle just to read its table version.
            Table table = Table.getHandle((String)fileNames.elementAt(i));
            // With -1, VANILLA, PROPERTIES and TEMPLATE tables are shown and any other version is
            // skipped. Any other type shows exact version matches. The -2 branch is reached only
            // when the version differs from -2, and it shows VANILLA and PROPERTIES tables.
            if(this.tableType == -1) {
                if(table.metaData.getTableVersion() == MetaData.VANILLA || table.metaData.getTableVersion() == MetaData.PROPERTIES
                        || table.metaData.getTableVersion() == MetaData.TEMPLATE)
                    tableNames.append((String)fileNames.elementAt(i), null);
            } else if (table.metaData.getTableVersion() == this.tableType)
                tableNames.append((String)fileNames.elementAt(i), null);
            else if (this.tableType == -2) {
                if(table.metaData.getTableVersion() == MetaData.VANILLA || table.metaData.getTableVersion() == MetaData.PROPERTIES)
                    tableNames.append((String)fileNames.elementAt(i), null);
            }
        }
        // When no table qualifies, a hint replaces the list, but all three commands are still
        // added. Ok then sends an empty Vector.
        if(tableNames.size() < 1)
            append("There are no tables available. Create a new table from the menu.");
        else
            append( tableNames);

        this.addCommand( this.okCommand);
        this.addCommand( this.createTableCmd);
        this.addCommand( this.cancelCommand);
        this.setCommandListener( this);
    }

    public void commandAction(Command command, javax.microedition.lcdui.Displayable displayable) {
        if( command.getLabel().equals("Ok")){
            Vector tablenamesVector = new Vector();
            // In POPUP mode a non-empty group has exactly one selected entry, so the Vector holds
            // one name. In MULTIPLE mode it can hold any number.
            for(int i=0; i<tableNames.size(); i++) {
                if(tableNames.isSelected(i)) {
                    String tabName = tableNames.getString(i);
                    Table table = Table.getHandle(tabName);
                    // Template tables are marked by appending "<Template>", so "orders" is sent as
                    // "orders<Template>". Each selected table is opened again to check its
                    // version.
                    if(table.metaData.getTableVersion() == MetaData.TEMPLATE)
                        tabName = tabName.concat("<Template>");
                    tablenamesVector.addElement(tabName);
                }
            }
            notifier.notify(AbstractWidget.PARAMTABLELIST, tablenamesVector);
        }
        if(command.getLabel().equals("NewTable")) {
            AbstractWidget createTable = new TableDesigner("New Table", notifier);
            createTable.setPreviousWidget(this);
            // The designer is rendered before the switch so its form is built when shown. Its back
            // target is this list.
            createTable.render(display);
            notifier.notify(AbstractWidget.SWITCH, createTable);
        }
        if( command.getLabel().equals( "Cancel")){
            // null, rather than an empty Vector, tells the receiver that the user cancelled.
            notifier.notify(AbstractWidget.PARAMTABLELIST, null);
        }
    }
}
