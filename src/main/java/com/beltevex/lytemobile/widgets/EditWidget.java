/*
 * Builds an edit form for one existing table record, named by the TABLENAME and KEY parameters,
 * and writes the edited values back. render appends a header item, then one form item per column
 * in column order: a text field, a popup choice, a date field, or a thumbnail followed by a
 * "Change Image" link. On Ok, commandAction walks the form items from index 1 in that same order,
 * turns each back into a record value, renames image files, then updates and saves the table. The
 * Change link opens a picture-capture widget, and notify later swaps the thumbnail using the item
 * index that render stored in imgItemTable. render must run first, since it sets tableName and
 * display.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.kaos.KTable;
import com.beltevex.lytemobile.utils.CapturedImage;
import com.beltevex.lytemobile.utils.lyteImageUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class EditWidget extends AbstractWidget implements CommandListener, ItemCommandListener, Notifier {
    private String tableName = null;
    /**
     * commandAction recognises this command by its label "Ok", not by object identity, so the
     * label text must stay in step with that check.
     */
    private Command okCmd = new Command("Ok", Command.OK, 4);
    /**
     * Fixed size for every TextField on the form; values of the default column types that are
     * longer are cut to this length in render.
     */
    private final int textBoxLen = 150;
    /**
     * Kept from render so that the capture widget opened by the Change link can render onto the
     * same display.
     */
    Display display;
    /**
     * Maps a SMALLIMAGE column name to the form index, as an Integer, of its thumbnail ImageItem;
     * filled in render and read in notify after a capture.
     */
    Hashtable imgItemTable;
    lyteImageUtils imageUtils;

    public EditWidget(String title, Notifier notifier) {
        super(title, notifier);
        imgItemTable = new Hashtable();
        imageUtils = new lyteImageUtils();
    }

    public void render(Display display) {
        String key = null;
        this.display = display;
        append(imgHeaderItem);

        // Both values come from parameters set before render; commandAction reads KEY from
        // paramMap again to update and to name image files.
        if (paramMap != null) {
            tableName = paramMap.get("TABLENAME").toString();
            key = paramMap.get("KEY").toString();
        }
        Table table = Table.getHandle(tableName);
        Record oldRec = null;
        if (key != null) {
            try {
                // If the lookup fails, the form shows why and offers only Back.
                oldRec = table.getRecord(key);
            } catch (MobileException ex) {
                append(ex.getMessage());
                addCommand(backCmd);
                setCommandListener(this);
                return;
            }
        }
        // The key column is shown as an uneditable TextField whatever its type, so at Ok time its
        // value comes back as text through table.getObject.
        int keyCol = table.metaData.getKey();
        TextField item = null;
        ChoiceGroup cg = null;
        for (int i = 0; i < table.metaData.getNumCols(); i++) {
            Element element = table.metaData.getElement(i);
            String colName = element.getName();
            switch (element.getType()) {
                case MetaData.DATE:
                    DateField df = new DateField(element.getName(), DateField.DATE);
                    // The DateField is built and filled even for the key column, but only a
                    // non-key column appends it.
                    df.setDate(((Date) oldRec.get(element.getName())));
                    if(i==keyCol){
                        Date dt = (Date) oldRec.get(element.getName());
                        item = new TextField(element.getName(), table.getStringFromDate(dt), textBoxLen, TextField.UNEDITABLE);
                        append(item);
                    }else{
                        append(df);
                    }

                    break;
                case MetaData.BOOLEAN:
                    cg = new ChoiceGroup(element.getName(), ChoiceGroup.POPUP);
                    cg.append("True", null);
                    cg.append("False", null);
                    String value = oldRec.get(element.getName()).toString();
                    // A value that matches neither "True" nor "False", ignoring case, shows as
                    // True.
                    int selIndex = 0;
                    if (value.equalsIgnoreCase("True")) {
                        selIndex = 0;
                    }
                    if (value.equalsIgnoreCase("False")) {
                        selIndex = 1;
                    }
                    cg.setSelectedIndex(selIndex, true);
                    if (i == keyCol) {
                            // The asterisk marks the key column in its label.
                            item = new TextField(element.getName() + "*", value, textBoxLen, TextField.UNEDITABLE);
                            append(item);
                    }else{
                            append(cg);
                    }
                        break;
                case MetaData.LINK:
                    value = oldRec.get(element.getName()).toString();
                    cg = new ChoiceGroup(element.getName(), ChoiceGroup.POPUP);
                    LinkElement lnElement = (LinkElement) element;
                    String linkTable = lnElement.getLinkTable();
                    String linkField = lnElement.getLinkField();
                    Table lnTable = Table.getHandle(linkTable);
                    RecordsIterator recIter = lnTable.getIterator();
                    // -1 means no match. cg.size() read before the append is the index the new
                    // entry will get: for link values "a", "b", "c" and value "B", selIndex ends
                    // at 1. With duplicate values, the last match wins.
                    selIndex = -1;
                    while (recIter.hasNext()) {
                        Record rec = recIter.getNext();
                        String linkValue = rec.get(linkField).toString();
                        if (linkValue.equalsIgnoreCase(value)) {
                            selIndex = cg.size();
                        }
                        cg.append(linkValue, null);
                    }
                    // With no match in a non-empty list, no selection is set and the popup keeps
                    // its own default. With an empty linked table, "<Empty>" becomes the only
                    // choice, and Ok passes it to table.getObject.
                    if (selIndex > -1) {
                        cg.setSelectedIndex(selIndex, true);
                    } else if (cg.size() < 1) {
                        cg.append("<Empty>", null);
                        cg.setSelectedIndex(0, true);
                    }
                    if (i == keyCol) {
                        item = new TextField(element.getName(), value, textBoxLen, TextField.UNEDITABLE);
                        append(item);
                    }else {
                        append(cg);
                    }


                    break;
                case MetaData.SMALLIMAGE:
                    // The stored file name becomes the thumbnail's alt text, which commandAction
                    // later uses as the old file name.
                    String fileName = oldRec.get(element.getName()).toString();
                    Image img = imageUtils.loadImage(fileName);
                    img = imageUtils.createThumbnail(img);
                    ImageItem thumbNail = new ImageItem(colName,
                            img,
                            ImageItem.LAYOUT_LEFT, fileName);
                    append(thumbNail);

                    StringItem imageHyperLink = new StringItem(colName, "Change Image", Item.HYPERLINK);
                    imageHyperLink.setItemCommandListener(this);

                    imageHyperLink.setDefaultCommand(new Command("Change", Command.OK, 1));
                    append(imageHyperLink);
                    // remember the index of the thumbnail item for this column
                    imgItemTable.put(colName, new Integer(this.size() - 2));
                    break;
                default:
                    // Truncation here means a 200-character value keeps its first 150 characters,
                    // and that shortened text is what Ok writes back.
                    value = oldRec.getAsString(element.getName());
                    if (value.length() > textBoxLen) {
                        value = value.substring(0, textBoxLen);
                    }
                    if (i == keyCol) {
                        item = new TextField(element.getName() + "*", value, textBoxLen, TextField.UNEDITABLE);
                    } else {
                        // Only INTEGER columns get a numeric keypad; FLOAT and other types accept
                        // any text.
                        int type = TextField.ANY;
                        if (element.getType() == MetaData.INTEGER) {
                            type = TextField.NUMERIC;
                        }
                        item = new TextField(element.getName(), value, textBoxLen, type);
                    }
                    append(item);
                    break;
            }
        }
        addCommand(okCmd);
        addCommand(backCmd);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Back switches only when a previous widget is set; otherwise the command does nothing.
        if (command.getLabel().equals("Back") && this.getPreviousWidget() != null) {
            notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
        }
        if (command.getLabel().equals("Ok")) {
            //update record
            try {
                Table table = Table.getHandle(this.tableName);
                Record record = new Record(table.metaData);
                // j indexes form items and starts at 1 to pass the header item that render appends
                // first. i indexes columns. The two drift apart by one after each image column,
                // because it takes two items.
                int j = 1;
                for (int i = 0; i < table.metaData.getNumCols(); i++) {
                    Item item = get(j++);
                    if(item.getClass().getName().endsWith("TextField")){
                        String value = "";
                        value = ((TextField) item).getString();
                        // A blank field is replaced by the type default from getDefaultString,
                        // which is "" for types other than INTEGER, FLOAT and STRING.
                        if(value.trim().equalsIgnoreCase("")){
                            Element element = table.metaData.getElement(i) ;
                            value = this.getDefaultString(element.getType());
                        }
                        // Record positions are 1-based, so column i is stored at i + 1.
                        record.set(i + 1, table.getObject(i, value));
                    }
                    if(item.getClass().getName().endsWith("ChoiceGroup")){
                        String value = "";
                        // The selected entry's label is converted to the column's type by
                        // table.getObject.
                        value = ((ChoiceGroup) item).getString(((ChoiceGroup) item).getSelectedIndex());
                        record.set(i + 1, table.getObject(i, value));
                    }
                    if(item.getClass().getName().endsWith("DateField")){
                        Date value = ((DateField) item).getDate();
                        record.set(i + 1, value);
                    }
                    if(item.getClass().getName().endsWith("ImageItem")){
                        ImageItem imageItem = (ImageItem) item;
                        // skip the "Change Image" link that follows the thumbnail
                        j++;
                        // Image files live in this directory. Alt text and the new name hold only
                        // the file name, and this path is prefixed here.
                        String filePath = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + LMGlobals.lyteMobilephotosDir ;
                        String oldFile = filePath + imageItem.getAltText();
                        String newFile = "";
                        // The target name is table, "__", column index, "_", key value. Table
                        // "orders", column 3, key "17" gives "orders__3_17". The key is read from
                        // the stored record, as the form's key cannot change and its column may
                        // come after this one. With no picture (no alt text) the record keeps no name.
                        if (!imageItem.getAltText().equalsIgnoreCase(""))
                            newFile = newFile.concat(tableName + "_" + "_" +
                                    new Integer(i).toString() + "_" +
                                    table.getRecord(paramMap.get("KEY").toString()).getAsString(table.metaData.getElement(table.metaData.getKey()).getName()));
                        // A rename runs only when the name changes. Any file already at the target
                        // name is deleted first, so the rename has a free name. With empty alt
                        // text, both names are "" and this block is passed over.
                        if(!newFile.equalsIgnoreCase(imageItem.getAltText())){
                            try {
                                FileConnection fconn = (FileConnection) Connector.open(filePath + newFile, Connector.READ_WRITE);
                                if(fconn.exists()){
                                    fconn.delete();
                                }
                                fconn.close();
                                if(!imageItem.getAltText().equalsIgnoreCase("")){
                                    fconn = (FileConnection) Connector.open(oldFile, Connector.READ_WRITE);
                                    if(fconn.exists()){
                                        fconn.rename(newFile);
                                    }
                                    fconn.close();
                                }
                            } catch (IOException ex) {
                                // I/O failures are only printed. The record still gets newFile
                                // whether or not the rename worked.
                                ex.printStackTrace();
                            }
                        }
                        // The record stores the bare file name, without the directory.
                        record.set(i+1, newFile);
                    }
                }

                // The update is keyed by the original KEY parameter, since the key field on the
                // form is uneditable.
                String pKey = paramMap.get("KEY").toString();
                table.updateRecord(pKey, record);
                table.save();
                // The reload flags are set only after a successful save, so those viewers re-read
                // the changed data.
                KTable.reload = true;
                com.beltevex.lytemobile.kaos.KSumReportViewer.reload = true;
                if (this.getPreviousWidget() != null) {
                    notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
                }
            } catch (MobileException ex) {
                ((MessageWidget) msgWidget).setMessage("Update Record Failed. " + ex.getMessage());
                ((MessageWidget) msgWidget).setPreviousWidget(this.getPreviousWidget());
                notifier.notify(AbstractWidget.SWITCH, msgWidget);
            }
        }
   }

    public void commandAction(Command command, Item item) {

        // "Change" is the default command that render gives each image link, so the item here is
        // that link, whose label is the column name.
        if (command.getLabel().equalsIgnoreCase("Change")) {

            Hashtable param = new Hashtable();
            // FILENAME is the table name, an underscore, and the column name. COLUMNNAME lets
            // notify find the thumbnail again through imgItemTable.
            param.put("FILENAME", this.tableName + "_" + item.getLabel());
            param.put("COLUMNNAME", item.getLabel());

            VideoCaptureWidget videoWidget = new VideoCaptureWidget("Picture", this);
            videoWidget.setParameters(param);
            videoWidget.setPreviousWidget(this);
            // The capture widget is rendered before being switched to, because switching only
            // shows it.
            videoWidget.render(display);
            notifier.notify(AbstractWidget.SWITCH, videoWidget);
        }
    }

    public void notify(byte evt, Object obj) {
        switch (evt) {
            case AbstractWidget.PICTURECAPTURED:
                // The form is shown again first; with a null obj, nothing else happens.
                notifier.notify(AbstractWidget.SWITCH, this);
                if (obj != null) {
                    CapturedImage newImage = (CapturedImage) obj;
                    // The column name carried by the captured image selects the thumbnail index
                    // recorded in render.
                    ImageItem imgItem = (ImageItem) this.get(((Integer) imgItemTable.get(newImage.colName)).intValue());
                    Image thumbNail;
                    try{
                       Image img = imageUtils.loadImage(newImage.imageFileName);
                       thumbNail = imageUtils.createThumbnail(img);
                      imgItem.setImage(thumbNail);
                      imgItem.setAltText(newImage.imageFileName);
                    }catch(Exception ex){
                        thumbNail = new lyteImageUtils().dummyThumbnail();
                    }
                }
                break;
            default:
                // Events other than a captured picture are passed up unchanged to this widget's
                // own notifier.
                notifier.notify(evt, obj);
                break;
        }
    }

    /**
     * Gives the text used for blank fields: INTEGER gives "2147483647", FLOAT gives
     * Float.MAX_VALUE as text, STRING gives "<Empty>", and any other type gives "".
     */
    private String getDefaultString(byte datatype){
        String val = "";
        switch(datatype){
            case MetaData.INTEGER: val = new Integer(Integer.MAX_VALUE).toString();
                break;
            case MetaData.FLOAT: val = new Float(Float.MAX_VALUE).toString();
                break;
            case MetaData.STRING: val = "<Empty>";
                break;
                default:
                break;
        }
        return val;
    }

}
