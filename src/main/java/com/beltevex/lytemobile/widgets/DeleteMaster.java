/*
 * Asks the user to confirm deleting the data file named by the FILENAME parameter. On Ok, it
 * deletes that file and then each link table, meaning each file in the data directory whose name
 * starts with the file's template part followed by an underscore. render builds the prompt and
 * registers this widget as its own command listener. commandAction runs deleteFile and returns to
 * the previous widget, or shows the failure in the message widget. tableName is set in render and
 * read by deleteFile, so render must run before any command arrives.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class DeleteMaster extends AbstractWidget implements CommandListener
{
    /**
     * Full path of the file to delete, taken from the FILENAME parameter. deleteFile also uses its
     * directory part as the prefix for link-table paths.
     */
    String tableName = "";

    public DeleteMaster(String aTitle, Notifier aNotifier)
    {
        super(aTitle, aNotifier);
    }

    public void render(Display display)
    {
        this.deleteAll();        
        if (super.paramMap != null){
            tableName = (String)super.paramMap.get("FILENAME");
        }
        this.append(super.imgHeaderItem);
        this.append("Delete ");
        // Strips the directory and then the extension, so a path ending in "/Orders.dat" shows
        // "Orders". The extension is kept when the first dot is at index 0 or 1, as in "a.dat".
        String fileName = tableName.substring(tableName.lastIndexOf('/') + 1);
        if (fileName.indexOf(".") > 1) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }
        this.append(fileName);
        this.append("Permananetly? ");

        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    private void deleteFile() throws MobileException {
        Vector linkTables = new Vector();
        
        FileConnection fc = null;
        try {
            // Lists the fixed data directory, not the directory of tableName. The link-table paths
            // built below only point at the listed files when the two directories are the same.
            fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir, Connector.READ);
            if (!fc.exists()) {
                fc.close();
                fc = null;
                throw new MobileException("Cannot open the data dir.");
            }
            // Derives the template name: "acct_Orders.dat" becomes "acct_Orders" and then
            // "Orders". An underscore at index 0 or 1 is not split on.
            String templateinst = tableName.substring(tableName.lastIndexOf('/') + 1);
            if (templateinst.indexOf(".") > 1) {
                templateinst = templateinst.substring(0, templateinst.lastIndexOf('.'));
            }
            if (templateinst.indexOf("_") > 1) {
                templateinst = templateinst.substring(templateinst.lastIndexOf('_') + 1);
            }
            // link tables are the data files named "<template>_*.dat"
            Enumeration fileList = fc.list();
            while (fileList.hasMoreElements()) {
                String fileName = (String) fileList.nextElement();
                // With template "Orders", this matches "orders_items" plus the table extension.
                // startsWith is case-sensitive, so only lowercase prefixes match.
                if (fileName.endsWith(LMGlobals.lyteTableExtension) && fileName.startsWith(templateinst.toLowerCase() + "_")) {
                    linkTables.addElement(tableName.substring(0, tableName.lastIndexOf('/') + 1) + fileName);
                    System.out.println("Delete link table ...." + tableName.substring(0, tableName.lastIndexOf('/') + 1) + fileName);
                }
            }
            fc.close();
            fc = null;
        } catch (IOException ex) {
            throw new MobileException(ex.getMessage());
        }        

        // The main file is deleted before its link tables. Any failure throws at once, so later
        // files stay while earlier deletions remain done.
        if (tableName != null && !tableName.equalsIgnoreCase("")) {
            FileConnection fc2 = null;
            try {
                fc2 = (FileConnection) Connector.open(tableName, Connector.READ_WRITE);
                if (!fc2.exists()) {
                    throw new MobileException("File doesnot exist");
                }
                fc2.delete();
                fc2.close();
                fc2 = null;
            } catch (IOException ex) {
                throw new MobileException("Cannot delete file " + ex.getMessage());
            }
        }
        for(int i = 0; i < linkTables.size(); i++){
            FileConnection fc3 = null;
            try {
                fc3 = (FileConnection) Connector.open((String)linkTables.elementAt(i), Connector.READ_WRITE);
                if (!fc3.exists()) {
                    throw new MobileException("File doesnot exist");
                }
                fc3.delete();
                fc3.close();
                fc3 = null;
            } catch (IOException ex) {
                throw new MobileException("Cannot delete file " + ex.getMessage());
            }
        }
    }

    public void commandAction(Command command, Displayable displayable)
    {
        
        // Labels are compared without regard to case, and commands with other labels are ignored.
        if (command.getLabel().equalsIgnoreCase("Ok")){
            try {
                deleteFile();
                super.notifier.notify((byte) 21, this.getPreviousWidget());
            } catch (MobileException ex) {
                ((MessageWidget)msgWidget).setMessage(ex.getMessage()); 
                ((MessageWidget)msgWidget).setPreviousWidget(this);
                // The message widget's previous widget is this screen, so leaving the error
                // returns to the prompt.
                super.notifier.notify(AbstractWidget.SWITCH, msgWidget);
            }
        }

        if (command.getLabel().equalsIgnoreCase("Cancel")){
            super.notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
        }

    }
}
