/*
 * Lets the user type a file name and writes the table named by the "TABLENAME" parameter to a
 * tab-separated text file in the export folder. render builds the form and registers this widget
 * as its command listener, and an Export command then runs exportToTextFile. If the table has
 * master data, each master column goes first as name, tab and value, followed by two CRLFs. Then
 * comes a header row of column names, a blank line, and one CRLF-ended line per record. Success or
 * failure is reported through the shared message widget.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;

import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class ExportTablewidget extends AbstractWidget implements CommandListener {

    /**
     * Holds the base file name, at most 16 characters. It is trimmed and lowercased wherever it is
     * used, so "Sales " becomes "sales.txt".
     */
    TextField fileName = new TextField("", null, 16,  TextField.NON_PREDICTIVE);
    /**
     * Appended both when the file is opened and in the success message, so the path the user is
     * shown matches the file that was written.
     */
    String fileExtension = ".txt";

    public ExportTablewidget( String title, Notifier notifier) {
        super( title, notifier);
    }

    public void render(Display display) {
        // throw the previous stack of elements out.
        this.deleteAll();

        append( this.imgHeaderItem);
        append("Export table to a text file: ");
        append( fileName);
        append( "This text file will be available at " + LMGlobals.lyteMobileDir + LMGlobals.lyteMobileExportDir);

        this.addCommand( cancelCommand);
        // commandAction matches this command by its label, so the text "Export" must stay the same
        // in both places.
        this.addCommand( new Command("Export", Command.OK, 1));
        this.setCommandListener( this);
    }

    private void exportToTextFile() throws MobileException{
        // A blank name is rejected before the table is looked up or any file is opened, so nothing
        // is touched on disk.
        if (fileName.getString().trim().equals("")){
            throw new MobileException("File name cannot be blank.");
        }

        // Without a paramMap the empty string is passed to Table.getHandle. Without a "TABLENAME"
        // key the value from get is passed unchanged.
        String tableName = "";
        if (this.paramMap != null){
            tableName = (String)this.paramMap.get("TABLENAME");
        }
        Table table = Table.getHandle( tableName);
        FileConnection fc = null;
        DataOutputStream dos = null;
        try{
            // Path is lyteMobileDir + lyteMobileExportDir + the lowercased name + extension.
            // READ_WRITE is needed because the file is created and written through this same
            // connection.
            fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileExportDir + fileName.getString().trim().toLowerCase()  + fileExtension, Connector.READ_WRITE);
            // An existing file is refused, not overwritten. This throw comes before dos is
            // assigned.
            if (fc.exists()){
                throw new MobileException("File already exists.");
            }
            fc.create();
            dos = fc.openDataOutputStream();
            MetaData metaData = table.metaData;
            // Master data, when present, is written before the column header, so it appears at the
            // top of the file.
            if (metaData.isHasMasterData()){
                MasterData masterData = metaData.getMasterData();
                MetaData masterMetaData = masterData.getMetaData();
                for (int i=0; i < masterMetaData.getNumCols(); i++){
                    Element element = masterMetaData.getElement(i);
                    Record masterRec = masterData.getRecord();
                    String name = element.getName();
                    byte[] ba = name.getBytes("US-ASCII");
                    dos.write(ba);
                    dos.writeByte(9); // tab
                    String value = "";
                    // Dates are written as the stored Date's millisecond time formatted by
                    // getDateString. Every other type goes through getAsString.
                    if (element.getType() == MetaData.DATE){
                        value =  masterRec.getDateString((((Date)masterRec.get(element.getName())).getTime()));
                    } else {
                        // Master text is stored padded with NULs to a fixed width; trim drops them.
                        value = masterRec.getAsString( element.getName()).trim();
                    }
                    ba = value.getBytes("US-ASCII");
                    dos.write( ba);
                    // Each master name/value pair ends with two CRLFs, so pairs are separated by a
                    // blank line.
                    dos.writeByte(13);
                    dos.writeByte(10); //crlf
                    dos.writeByte(13);
                    dos.writeByte(10);
                }
            }
            // Every column name is followed by a tab, including the last one. Three columns a, b,
            // c give "a\tb\tc\t".
            for (int i=0; i < metaData.getNumCols(); i++){
                Element element = metaData.getElement(i);
                String name = element.getName();
                byte[] ba = name.getBytes("US-ASCII");
                dos.write(ba);
                dos.writeByte(9); // tab
            }
            dos.writeByte(13);
            dos.writeByte(10); //crlf
            dos.writeByte(13);
            dos.writeByte(10); //crlf for a blank line

            /** iterate through the records in the table and write
             *  them to file
             */
            RecordsIterator recIter = table.getIterator();
            // Each record line uses the same getElement(i) order as the header, so values line up
            // under their column names.
            while (recIter.hasNext()){
                Record record = recIter.getNext();
                for (int i=0; i < metaData.getNumCols(); i++){
                    Element element = metaData.getElement(i);
                    String value = "";
                    if (element.getType() == MetaData.DATE){
                        value =  record.getDateString((((Date)record.get(element.getName())).getTime()));
                    } else {
                        // Unlike master values, record values are written without trim, so any
                        // padding in them reaches the file.
                        value = record.getAsString( element.getName());
                    }
                    byte[] ba = value.getBytes("US-ASCII");
                    dos.write(ba);
                    dos.writeByte(9); // tab
                }
                dos.writeByte(13);
                dos.writeByte(10); //crlf
            }
            // The stream is flushed and closed before the connection is closed, so all bytes are
            // written out first.
            dos.flush();
            dos.close();
            fc.close();
        } catch (Exception ex){
            // Closes what was opened; a file this export created is deleted, an existing one kept.
            try{
                if (dos != null){
                    dos.close();
                    fc.delete();
                }
                if (fc != null){
                    fc.close();
                }
            } catch (Exception closeEx){
            }
            // Any failure, including I/O and encoding errors, becomes a MobileException that keeps
            // only the message. commandAction shows that message to the user.
            throw new MobileException( ex.getMessage());
        }
    }
    public void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals( "Export")){
            try{
                exportToTextFile();
                    ((MessageWidget)this.msgWidget).setMessage("Data exported to " + LMGlobals.lyteMobileDir + LMGlobals.lyteMobileExportDir + fileName.getString().trim().toLowerCase() + fileExtension);
                    ((MessageWidget)this.msgWidget).setPreviousWidget( this.getPreviousWidget());
                    this.notifier.notify(AbstractWidget.SWITCH, this.msgWidget);
            } catch (MobileException ex){
                ((MessageWidget)this.msgWidget).setMessage(ex.getMessage());
                ((MessageWidget)this.msgWidget).setPreviousWidget(this);
                this.notifier.notify(AbstractWidget.SWITCH, this.msgWidget);
            }
        }

        // Cancel switches back without writing anything.
        if (command.getLabel().equals("Cancel")){
            notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
        }
    }
}
