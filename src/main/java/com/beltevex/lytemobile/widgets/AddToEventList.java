/*
 * Builds a calendar event from a table record and writes it through PIMManager. render clears the
 * form and calls initialize, which sets both dates to today. When paramMap names a table and key,
 * initialize then copies that record's first date column into the start date and all its column
 * values into the notes. Add works out the alarm offset from the hour and day fields and passes
 * everything to PIMManager.writeRec. Cancel, and an Add that succeeds, return to the previous
 * widget.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.PIMManager;

import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class AddToEventList extends AbstractWidget implements CommandListener{
    private Command addCmd = new Command("Add",Command.OK,1);
    private DateField startDate = new DateField("Start Date",DateField.DATE);
    private DateField endDate = new DateField("End Date",DateField.DATE);
    private ChoiceGroup setAlaram = new ChoiceGroup("Set Alaram",ChoiceGroup.MULTIPLE);
    /**
     * Holds the hours of the alarm lead time, and dayField holds the days; with the note appended
     * after them, the labels read At, Hours And, Days Before Start Date.
     */
    private TextField hourField = new TextField("At","1",2,TextField.NUMERIC);
    private TextField dayField = new TextField("Hours And","0",2,TextField.NUMERIC);
    private TextField notesTxtFld = new TextField("Event Notes","",225,TextField.ANY);
    public AddToEventList(String title,Notifier notifier){
        super(title, notifier);
    }
    public void render(Display display){
        deleteAll();
        append(imgHeader);
        initialize();
        append(startDate);
        append(endDate);
        append(setAlaram);
        append(hourField);
        append(dayField);
        StringItem daysNote = new StringItem("Days Before Start Date.","",Item.PLAIN);
        append(daysNote);
        append(notesTxtFld);
        addCommand(addCmd);
        addCommand(cancelCommand);
        setCommandListener(this);
    }
    private void initialize(){
        Record record = null;
        String tableName = null;
        String keyValue = null;
        startDate.setDate(new Date());
        endDate.setDate(new Date());
        if(paramMap !=null ){
            keyValue =(String)paramMap.get("KEYVALUE") ;
            tableName = (String)paramMap.get("TABLENAME");
        }
        StringBuffer notes = new StringBuffer();
        if(tableName != null){
            Table table = Table.getHandle(tableName);
            try{
                // keyValue is null when paramMap lacks KEYVALUE; a MobileException from here is
                // swallowed, leaving today's dates and whatever notes were already gathered.
                record = table.getRecord(keyValue);
                MetaData metadata = table.metaData;
                boolean initStartDate = false;
                for(int i = 0;i < metadata.getNumCols();i++){
                    Element element = metadata.getElement(i);
                    // the first date column becomes the event's start date
                    if(!initStartDate && element.getType() == MetaData.DATE){
                        startDate.setDate((Date)record.get(element.getName()));
                        initStartDate =true;
                    }
                    // Values are joined with no separator, e.g. Alice and 42 give Alice42.
                    notes.append(record.getAsString(element.getName()));
                }

            }catch(MobileException ex){

            }
        }
        notesTxtFld.setString(notes.toString());
        // The choice group is rebuilt on every render so it holds exactly one option, which
        // commandAction reads as index 0.
        setAlaram.deleteAll();
        setAlaram.append("SetAlarm",null);
    }
    public void commandAction(Command command,Displayable displayable){
        if(command.getLabel().equals("Add")){
            //Set All The Selections And Save To Event List
            //Then Return To Normal Windows
            int hours = 0;
            if(!hourField.getString().trim().equals("")){
                hours = Integer.parseInt(hourField.getString());
                // Hours are capped at 23; days have no cap beyond the two-digit field.
                if(hours > 23){
                    hours = 23;
                }
            }
            int days = 0;
            if(!dayField.getString().trim().equals("")){
                days = Integer.parseInt(dayField.getString());

            }
            int alaram = 24; //24 Hours In A Full Day
            alaram = alaram * days;
            // Offset in seconds is (24 × days + hours) × 3600, e.g. 1 day and 2 hours give 26 ×
            // 3600 = 93600.
            alaram = (alaram+hours) * 3600;

            boolean setAL = false;
            if(setAlaram.isSelected(0))setAL = true;

            try{
                PIMManager pim = new PIMManager();
                // Dates are passed as milliseconds from Date.getTime, and the notes text is passed
                // twice.
                pim.writeRec(startDate.getDate().getTime(),
                             endDate.getDate().getTime(),
                             notesTxtFld.getString(),
                             notesTxtFld.getString(),
                             setAL,
                             alaram);
                notifier.notify(AbstractWidget.SWITCH,getPreviousWidget());
            }catch(MobileException ex){
                ((MessageWidget)msgWidget).setMessage(ex.getMessage());
                ((MessageWidget)msgWidget).setPreviousWidget(this);
                notifier.notify(AbstractWidget.SWITCH, msgWidget);
            }
        }
        if(command.getLabel().equals("Cancel")){
            notifier.notify(AbstractWidget.SWITCH,getPreviousWidget());
        }
    }
}
