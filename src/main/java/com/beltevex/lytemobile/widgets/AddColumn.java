/*
 * Collects a name and a data type for one new column. The type code is the index of the chosen
 * label in columnTypes. A non-link type goes straight back to the notifier as a NEWCOLUMN Element.
 * A link type hands the entered name to AddLinkColumn under COLUMNNAME, and that screen reports
 * NEWCOLUMN itself. Cancel reports NEWCOLUMN with null, and validation errors are shown on the
 * shared message screen.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.Notifier;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class AddColumn extends AbstractWidget implements CommandListener {
    
    private Command addColCmd = new Command("Add",Command.OK, 1);
    /**
     * Names are capped at 8 characters.
     */
    private TextField colName = new TextField("ColumnName", "", 8, TextField.INITIAL_CAPS_WORD);
    private ChoiceGroup columnType = new ChoiceGroup("DataType", ChoiceGroup.EXCLUSIVE);
    Display display;
    
    // index of each entry is the column type code; empty entries are not offered
    String columnTypes[] = {"","Integer","Float","Text","Boolean","Date","Link","","","","","Picture"};
    public AddColumn(String title, Notifier notifier) {
        super(title,notifier);
    }
    
    private void initializeColType() {
        // Because blank entries are skipped, a choice position differs from its type code: choice
        // 5 "Link" is code 6 and choice 6 "Picture" is code 11.
        for (int i = 0; i < columnTypes.length; i++) {
            if(!columnTypes[i].trim().equals(""))
                columnType.append(columnTypes[i], null);
        }
    }

    public void render(Display display) {
        this.deleteAll();
        this.display = display;
        colName.setString("");
        // Both the name and the choices are reset, so each render starts a fresh entry.
        columnType.deleteAll();

        initializeColType();

        this.append(imgHeaderItem);
        this.append(colName);
        this.append(columnType);
        this.addCommand(cancelCommand);
        this.addCommand(addColCmd);
        this.setCommandListener(this);
    }
    
    private void verifyDetails()throws MobileException {
        // The trim means a name of only spaces is rejected too.
        if (colName.getString().trim().equals("")) {
            throw new MobileException("Column Name Cannot be Empty");
        }
    }

    /**
     * The selected label is mapped back to its index by string comparison, and code 0 remains if
     * nothing matches.
     */
    private Element getElement() {
        String name = colName.getString().trim();

        byte coltypeIndex = 0;
        for (int i = 0; i < columnTypes.length; i++) {
            if (columnTypes[i].equals(columnType.getString(columnType.getSelectedIndex())))
                coltypeIndex = (byte) i;
        }

        return new Element(name, coltypeIndex);
    }
    
    public void commandAction(Command command, Displayable displayable) {
        if(command.getLabel().equals("Add")){
            try {
                verifyDetails();
                String name = colName.getString().trim();

                byte coltypeIndex = 0;
                // The code is found the same way as in getElement; the selected label is compared
                // with every entry and the matching index is kept.
                for (int i = 0; i < columnTypes.length; i++) {
                    if (columnTypes[i].equals(columnType.getString(columnType.getSelectedIndex())))
                        coltypeIndex = (byte) i;
                }

                Element element;
                // type 6 is a link column, which needs the table and column chosen first
                if (coltypeIndex != MetaData.LINK) {
                    // A plain column goes straight to the notifier, for example
                    // AddMasterDataWidget.notify, which adds it.
                    element = new Element(name, coltypeIndex);
                    notifier.notify(AbstractWidget.NEWCOLUMN, element);
                } else {
                    // The link screen is rendered before its parameters are set. Its first step
                    // reads only TABLETYPE, and COLUMNNAME is read later on its second Ok, so the
                    // name still arrives.
                    AbstractWidget lincolWidget = new AddLinkColumn("AddLinkColumn", notifier);
                    lincolWidget.render(display);

                    Hashtable param = new Hashtable();
                    param.put("COLUMNNAME", name);
                    lincolWidget.setParameters(param);
                    notifier.notify(AbstractWidget.SWITCH, lincolWidget);
                }

            } catch (MobileException ex) {

                ((MessageWidget)msgWidget).setMessage(ex.getMessage());
                ((MessageWidget)msgWidget).setPreviousWidget(this);
                // The message screen links back to this form, so the typed name and type survive
                // the error.
                notifier.notify(AbstractWidget.SWITCH, msgWidget);
            }
        }
        // A null column is ignored by AddMasterDataWidget.addColumn, which still switches back to
        // its own screen.
        if (command.getLabel().equals("Cancel")) {
            notifier.notify(AbstractWidget.NEWCOLUMN, null);
        }
    }
    
}
