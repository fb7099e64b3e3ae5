/*
 * Lets the user pick and delete one application or table file from the app's folders. The paramMap
 * "FILEEXT" value picks the folder: the app extension selects the app directory and the table
 * extension selects the data directory, both under LMGlobals.lyteMobileDir. render lists the
 * matching files without their extension. Ok on the list opens confirmForm, and Ok there deletes
 * dir + name + fileExt, rebuilds the list and shows a message widget. initFileList sets dir and
 * fileExt during render and deleteFile relies on them, so render must run before any deletion.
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
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * This Widget is used for Deleting the Application Files.
 *
 */

public class DeleteFileWidget extends AbstractWidget implements CommandListener {
    ChoiceGroup fileList = new ChoiceGroup("Choose", ChoiceGroup.POPUP);
    String fileExt = "";
    /**
     * This is the second screen. It shares okCommand and this listener with the list, so
     * commandAction tells the two apart by comparing disp against this form.
     */
    Form confirmForm = new Form("Confirm Delete");
    String dir = "";
    /**
     * Kept from render so that a successful delete can re-render with the same display.
     */
    Display display;

    public DeleteFileWidget(String title, Notifier notifier) {
        super(title, notifier);
         }

    public void render(Display display) {
        this.display = display;
        this.deleteAll();
        this.append(imgHeader);
        initFileList();
        this.append(fileList);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    private void initFileList() {
        if (paramMap != null) {
            fileExt = (String) paramMap.get("FILEEXT");
        }
        // Reset on each render; if fileExt matches neither extension, dir stays empty.
        dir = "";

        if (fileExt.equalsIgnoreCase(LMGlobals.lyteAppExtension)) {
            dir = new StringBuffer().append(LMGlobals.lyteMobileDir).append(LMGlobals.lyteMobileAppDir).toString();
        }

        if (fileExt.equalsIgnoreCase(LMGlobals.lyteTableExtension)) {
            dir = new StringBuffer().append(LMGlobals.lyteMobileDir).append(LMGlobals.lyteMobileDataDir).toString();
        }
        fileList.deleteAll();
        Vector files = this.getFileList(dir, fileExt);
        for (int i = 0; i < files.size(); i++) {
            String fname = (String) files.elementAt(i);
            // Shows the name up to its last dot. deleteFile appends fileExt back, so "a.b.dat" is
            // listed as "a.b" and deleting targets "a.b.dat".
            fileList.append(fname.substring(0, fname.lastIndexOf('.')), null);
        }
    }

    private Vector getFileList(String dir, String Ext) {
        Vector files = new Vector();
        try {
            // Errors while opening or listing are swallowed by the catch, which returns whatever
            // names were collected so far, possibly none.
            FileConnection fc = (FileConnection) Connector.open(dir, Connector.READ);
            if (!fc.exists()) {
                return files;
            }

            Enumeration fileListEnum = fc.list();
            while (fileListEnum.hasMoreElements()) {

                String fileName = (String) fileListEnum.nextElement();
                // Matching uses a case-sensitive suffix, unlike the equalsIgnoreCase tests that
                // chose the folder.
                if (fileName.endsWith(Ext)) {
                    files.addElement(fileName);
                }
            }
            fc.close();
        } catch (IOException ex) {
        }
        return files;
    }

    private void deleteFile(String fileName) throws MobileException {
        try {
            // Rebuilds the full path from the shown name plus fileExt, the suffix that was removed
            // when listing.
            FileConnection fc = (FileConnection) Connector.open(new StringBuffer().append(dir).append(fileName).append(fileExt).toString(), Connector.READ_WRITE);
            if (!fc.exists()) {
                // Checked before delete, so a file that is gone since listing gives this message
                // instead of an IO error.
                throw new MobileException("File doesnot exist");
            }
            fc.delete();
            fc.close();
        } catch (IOException ex) {
            throw new MobileException(new StringBuffer().append("Cannot delete file ").append(ex.getMessage()).toString());
        }
    }

       public void commandAction(Command cmd, Displayable disp) {
        if (cmd.getLabel().equals("Ok")) {
            if (disp == confirmForm) {
                try {
                    this.deleteFile(fileList.getString(fileList.getSelectedIndex()));
                    // Re-rendering before the message switch means that returning from the message
                    // shows the list without the deleted file.
                    this.render(display);
                    ((MessageWidget) msgWidget).setMessage("Deletion Successful.");
                    ((MessageWidget) msgWidget).setPreviousWidget(this);
                    notifier.notify(AbstractWidget.SWITCH, msgWidget);
                } catch (MobileException ex) {
                    ((MessageWidget) msgWidget).setMessage(ex.getMessage());
                    ((MessageWidget) msgWidget).setPreviousWidget(this);
                    notifier.notify(AbstractWidget.SWITCH, msgWidget);
                }
            } else if (fileList.size() > 0) {
                confirmForm.deleteAll();
                confirmForm.append(imgHeader);
                confirmForm.addCommand(okCommand);
                confirmForm.addCommand(cancelCommand);
                confirmForm.append("Delete this file permanently?");
                confirmForm.setCommandListener(this);
                notifier.notify(AbstractWidget.SWITCH, confirmForm);
            }
        }
        if (cmd.getLabel().equals("Cancel")) {
              // This also fires from confirmForm, which then goes straight to the previous widget
              // rather than back to the list.
              notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
        }
    }
}
