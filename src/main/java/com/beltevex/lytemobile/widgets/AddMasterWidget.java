/*
 * Two-screen form for adding a master record built from a template. render draws the screen chosen
 * by step: step 1 asks only for a name, and its Ok calls initializeStep2, which creates the table
 * through MasterTableHandler and stores the returned name under TABLENAME in paramMap. render then
 * draws step 2, with one input per column of that table's master metadata. The step-2 Ok reads
 * those inputs back in the same order, renames captured photos and saves the record through the
 * table. Image columns go out to VideoCaptureWidget, which reports back through notify so the
 * thumbnails and imgItemTable stay in step.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.masters.MasterTableHandler;
import com.beltevex.lytemobile.utils.CapturedImage;
import com.beltevex.lytemobile.utils.lyteImageUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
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

/**
 * Serves as the form's command listener, as the item listener for the Change Image links, and as
 * the Notifier handed to the capture widget, so all three kinds of callback arrive here.
 */
public class AddMasterWidget extends AbstractWidget implements CommandListener, ItemCommandListener, Notifier{
    String tableName = null;
    String template = null;
    /**
     * Both steps share this one command; commandAction tells them apart only by step, after
     * matching its label against "Ok".
     */
    private Command okCmd = new Command("Ok",Command.OK,4);
    /**
     * Maximum length of every text field; stored text longer than this is cut to it before display
     * in step 2.
     */
    private final int textBoxLen = 150;
    Display display ;
    /**
     * Maps an image column name to the form index of its thumbnail ImageItem, so a captured
     * picture or clearImages can find the item again; entries are written during the step-2
     * render.
     */
    Hashtable imgItemTable = new Hashtable();
    lyteImageUtils imageUtils = new lyteImageUtils();

    /**
     * 1 shows the name prompt and 2 the column editor; render and commandAction branch on it, and
     * a successful save sets it back to 1.
     */
    private short step = 1;


    public AddMasterWidget(String title,Notifier notifier){
        super(title,notifier);
    }
    /**
     * Rebuilds the whole form on each call; item 0 is always the header image, which is why later
     * reads start at index 1.
     */
    public void render(Display display){
        TextField item = null;
        this.display = display;
        deleteAll();
        if(step == 1){
            append(imgHeaderItem);
            if(paramMap != null){
                // Step 1 needs paramMap to hold TEMPLATE; without paramMap the title reads "Add
                // New null".
                template = paramMap.get("TEMPLATE").toString();
            }
            String value = "";
            item = new TextField("Name ",value, textBoxLen,TextField.ANY);
            append(item);
            setTitle("Add New " + template);
            addCommand(okCmd);
            addCommand(backCmd);
            setCommandListener(this);
        }
        if(step == 2){

            if(paramMap != null){
                // TABLENAME here is the value initializeStep2 put into paramMap, so step 2 edits
                // the table it just created.
                tableName = paramMap.get("TABLENAME").toString();
            }

            Table table = Table.getHandle(tableName);
            
            append(imgHeaderItem);
            MasterData masterData = table.metaData.getMasterData();
            MetaData metaData = masterData.getMetaData();
            Record rec = new Record(metaData);
            // The new Record is replaced at once by the stored master record, whose values prefill
            // each input.
            rec = masterData.getRecord();
            // Appends one input per column, or two for an image column; the save in commandAction
            // relies on this exact order and count when reading the inputs back.
            for(int i=0;i<metaData.getNumCols();i++){
                TextField item1 = null;
                ChoiceGroup group = null;
                Element element = metaData.getElement(i);
                String colName = element.getName();
                switch(element.getType()){
                    case MetaData.BOOLEAN:
                        group = new ChoiceGroup(element.getName(),ChoiceGroup.POPUP);
                        group.append("True", null);
                        group.append("False", null);
                        String value = rec.get(element.getName()).toString();
                        // A stored value other than True or False falls back to the first entry,
                        // True.
                        int selIndex = 0;
                        if(value.equalsIgnoreCase("True")){
                            selIndex = 0;
                        }
                        if(value.equalsIgnoreCase("False")){
                            selIndex = 1;
                        }
                        group.setSelectedIndex(selIndex, true);
                        append(group);
                        break;
                    case MetaData.DATE:
                        DateField dateField = new DateField(element.getName(),DateField.DATE);
                        dateField.setDate((Date)rec.get(element.getName()));
                        append(dateField);
                        break;
                    case MetaData.LINK:
                        value = rec.get(element.getName()).toString();
                        group = new ChoiceGroup(element.getName(),ChoiceGroup.POPUP);
                        LinkElement lnElement = (LinkElement)element;
                        String linkTable = lnElement.getLinkTable();
                        String linkField = lnElement.getLinkField();
                        Table lnTable = Table.getHandle(linkTable);
                        RecordsIterator recIter = lnTable.getIterator();
                        // Each matching row sets selIndex to the group size before its own append,
                        // which is that row's index; if several rows match, the last one wins.
                        // Example: rows A, b, B with value "b" select index 2.
                        selIndex = -1;
                        while(recIter.hasNext()){
                            Record detrec = recIter.getNext();
                            String linkValue = detrec.get(linkField).toString();
                            if(linkValue.equalsIgnoreCase(value)){
                                selIndex = group.size();
                            }
                            group.append(linkValue, null);
                        }
                        if(selIndex > -1)
                            group.setSelectedIndex(selIndex, true);
                        else if(group.size() < 1){
                                group.append("<Empty>", null);
                                group.setSelectedIndex(0, true);
                        }
                        append(group);
                        break;
                    case MetaData.SMALLIMAGE:
                         // The stored value is a file name; it becomes the thumbnail's alt text,
                         // which the save step reads back as the picture to rename.
                         String fileName = rec.get(element.getName()).toString();
                         Image img = imageUtils.loadImage(fileName);
                         img = imageUtils.createThumbnail(img);                                                 
                         ImageItem thumbNail = new ImageItem(colName, img,ImageItem.LAYOUT_LEFT,fileName);
                         append(thumbNail);
                         // The link's label is the column name, which commandAction(Command, Item)
                         // uses as the imgItemTable key and in the capture file name.
                         StringItem imageHyperLink = new StringItem(colName,"Change Image",Item.HYPERLINK);
                         imageHyperLink.setItemCommandListener(this);
                         imageHyperLink.setDefaultCommand(new Command("Change", Command.OK, 1));
                         append(imageHyperLink);
                         // the thumbnail sits two items before the end, ahead of its link
                         imgItemTable.put(colName, new Integer(this.size()-2));
                        break;
                    default:
                        value = rec.get(element.getName()).toString();
                        value = value.trim();
                        // Example: a 200-character value keeps only its first 150 characters.
                        if(value.length() > textBoxLen)
                            value=value.substring(0, textBoxLen);
                        int type = TextField.ANY;
                        if(element.getType() == MetaData.INTEGER){
                            type = TextField.NUMERIC;
                        }
                        if(element.getType() == MetaData.FLOAT){
                            type = TextField.DECIMAL;
                        }
                        item1 = new TextField(element.getName(),value, textBoxLen,type);
                        append(item1);
                        break;
                }

            }
            setTitle("Properties ");
            addCommand(okCmd);
            addCommand(backCmd);
            setCommandListener(this);
        }
    }
    /**
     * Commands are matched by label text, so a command labelled Back leaves for the previous
     * widget in either step, and Ok drives the step logic.
     */
    public void commandAction(Command command, Displayable displayable){
        if(command.getLabel().equals("Back") && getPreviousWidget() != null){
            notifier.notify(AbstractWidget.SWITCH, getPreviousWidget());
        }
        if(command.getLabel().equals("Ok")){
            if(step == 1){
                // Item 1 is the Name field, since item 0 is the header.
                String name = ((TextField)get(1)).getString().trim();
                try{
                    this.initializeStep2(name);
                    // step changes only after the table is created; on failure it stays 1 and the
                    // message widget returns to this widget's previous widget.
                    step = 2;
                    render(display);
                }catch(MobileException ex){
                    ((MessageWidget)msgWidget).setMessage(ex.getMessage());
                    ((MessageWidget)msgWidget).setPreviousWidget(getPreviousWidget());
                    notifier.notify(AbstractWidget.SWITCH, msgWidget);
                }
            }else if(step == 2){
                Table table = null;
                Element element = null;
                Record record = null;
                try{
                    table = Table.getHandle(tableName);
                    MasterData masterData = table.metaData.getMasterData();
                    MetaData metaData = masterData.getMetaData();
                    record = new Record(metaData);
                    // Starts at 1 to skip the header; it advances once per column and once more
                    // for each image link.
                    int itemIndex = 1;
                    for(int i=0;i<metaData.getNumCols();i++){
                        element = metaData.getElement(i);
                        byte colType = element.getType();
                        // link columns are stored as their plain value
                        if(colType == MetaData.LINK) colType = MetaData.STRING;
                        // Item kinds are recognised by class name suffix, so each branch handles
                        // the input that render built for that column type.
                        Item item = get(itemIndex++);
                        if(item.getClass().getName().endsWith("TextField")){
                            String value = "";
                            value = ((TextField)item).getString();

                            // A blank text or choice aborts the whole save before anything is
                            // stored, and the message widget returns to this form with its entries
                            // intact.
                            if(value.trim().equalsIgnoreCase("")){
                                ((MessageWidget)msgWidget).setMessage("Field Is Empty. ");
                                ((MessageWidget)msgWidget).setPreviousWidget(this);
                                notifier.notify(AbstractWidget.SWITCH, msgWidget);
                                return;
                            }
                            // Record positions are 1-based, hence i+1; the stored value is what
                            // getIndexObject returns for the text and the column type.
                            record.set(i+1, table.getIndexObject(colType, value,false));
                        }
                        if(item.getClass().getName().endsWith("ChoiceGroup")){
                            String value = "";
                            if(((ChoiceGroup)item).getSelectedIndex() != -1) value =  ((ChoiceGroup)item).getString(((ChoiceGroup)item).getSelectedIndex());
                            if(value.trim().equalsIgnoreCase("")){
                                ((MessageWidget)msgWidget).setMessage("Field Is Empty. ");
                                ((MessageWidget)msgWidget).setPreviousWidget(this);
                                notifier.notify(AbstractWidget.SWITCH, msgWidget);
                                return;
                            }
                            // The placeholder <Empty> is not blank, so it passes this check and is
                            // stored as the value.
                            record.set(i+1, table.getIndexObject(colType, value,false));
                        }
                        if(item.getClass().getName().endsWith("DateField")){
                            Date value = ((DateField)item).getDate();
                            record.set(i+1, value);
                        }
                        if(item.getClass().getName().endsWith("ImageItem")){
                            ImageItem imageItem = (ImageItem)item;
                            // skip the "Change Image" link that follows the thumbnail
                            itemIndex++;
                            String filePath = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir +LMGlobals.lyteMobilephotosDir;
                            String oldFile = filePath + imageItem.getAltText();
                            String newFile = "";
                            // A blank alt text skips the rename and stores an empty name.
                            if(!imageItem.getAltText().trim().equalsIgnoreCase("")){
                                try{
                                    FileConnection fc = (FileConnection)Connector.open(oldFile,Connector.READ_WRITE);
                                    if(fc.exists()){
                                        // No file here means no picture was taken: the record keeps no name.
                                        newFile = newFile.concat(tableName+"_"+"_"+new Integer(i).toString()+"_" +record.getAsString(metaData.getElement(metaData.getKey()).getName()));
                                        // FileConnection.rename keeps the file in the same
                                        // directory, so the record stores only the bare name.
                                        fc.rename(newFile);
                                    }
                                    fc.close();
                                }catch(IOException ex){
                                    // An I/O failure is only printed; the save goes on with
                                    // whatever newFile holds at that point.
                                    ex.printStackTrace();
                                }
                            }
                            record.set(i+1, newFile);
                        }
                    }
                    masterData.setRecord(record);
                    table.updateMasterRecord();
                    // Resetting to 1 makes the next render of this widget show the name prompt
                    // again.
                    step = 1;
                    if(getPreviousWidget() != null){
                        // Thumbnails are reset only when there is a previous widget, just before
                        // control passes to the template app view for the new table.
                        clearImages();
                        notifier.notify(AbstractWidget.TEMPLATEAPP, tableName);
                    }
                }catch(MobileException ex){
                    ((MessageWidget)msgWidget).setMessage("Save Failed. " + ex.getMessage());
                    ((MessageWidget)msgWidget).setPreviousWidget(getPreviousWidget());
                    notifier.notify(AbstractWidget.SWITCH, msgWidget);
                }
            }
        }
    }
    /**
     * Resets each image column's thumbnail to the placeholder and its alt text to NoImage; the
     * outer loop repeats the full pass once per entry, so with two image columns each item is
     * reset twice.
     */
    private void clearImages(){
        for(int i=0;i<imgItemTable.size();i++){
            Enumeration keys = imgItemTable.keys();
            while(keys.hasMoreElements()){
                ImageItem imgItem = (ImageItem)get(((Integer)imgItemTable.get(keys.nextElement().toString())).intValue());
                imgItem.setImage(imageUtils.dummyThumbnail());
                imgItem.setAltText("NoImage");
            }
        }
    }
    /**
     * Opens the camera screen for the clicked link; the capture widget gets this widget as its
     * notifier and previous widget, so its result arrives in notify.
     */
    public void commandAction(Command command, Item item){
        if(command.getLabel().equalsIgnoreCase("Change")){
            Hashtable param = new Hashtable();
            // FILENAME joins table and column, e.g. T_Photo for table T and column Photo.
            param.put("FILENAME",tableName+"_"+item.getLabel());
            param.put("COLUMNNAME",item.getLabel());
            VideoCaptureWidget videoWidget = new VideoCaptureWidget("Picture",this);
            videoWidget.setParameters(param);
            videoWidget.setPreviousWidget(this);
            videoWidget.render(display);
            notifier.notify(AbstractWidget.SWITCH , videoWidget);
        }
    }
    /**
     * Handles only PICTURECAPTURED itself; every other event is passed on unchanged to this
     * widget's own notifier.
     */
    public void notify(byte evt,Object obj){
        switch(evt){
            case AbstractWidget.PICTURECAPTURED:
                // The form is shown again whether or not a picture came back; a null object leaves
                // the thumbnail as it was.
                notifier.notify(AbstractWidget.SWITCH,this);
                if(obj != null){
                    CapturedImage newImage = (CapturedImage)obj;
                    ImageItem imgItem = (ImageItem)get(((Integer)imgItemTable.get(newImage.colName)).intValue());
                    //Since We Know The Column We Can Pick It
                    Image thumbNail;
                    try{
                        Image img = imageUtils.loadImage(newImage.imageFileName);
                        thumbNail = imageUtils.createThumbnail(img);
                        imgItem.setImage(thumbNail);
                        // Setting the alt text to the captured file is what makes the save step
                        // rename that file.
                        imgItem.setAltText(newImage.imageFileName);
                    }catch(Exception ex){
                        thumbNail = (new lyteImageUtils()).dummyThumbnail();
                    }
                }
                break;
            default:
                notifier.notify(evt,obj);
                break;
        }

    }
    public void setStep(short step){
        this.step = step;
    }
    /**
     * Clears the form, creates the table from the template and the entered name, and stores the
     * name returned by create under TABLENAME for render; an IOException is rethrown as a
     * MobileException with its message appended.
     */
    private void initializeStep2(String name) throws MobileException{
        this.deleteAll();
        MasterTableHandler masterTableHandler = new MasterTableHandler(template,name);
        try{
            paramMap.put("TABLENAME", masterTableHandler.create());
        }catch(java.io.IOException ex){
            throw new MobileException("Couldnot create instance." + ex.getMessage());
        }
    }
}
