/*
 * Builds the column layout of a new template. render starts a MetaData holding a text Name column.
 * AddColumn opens a column screen with this widget as its notifier, so NEWCOLUMN results from
 * AddColumn or AddLinkColumn arrive at notify here. notify rejects names that clash
 * case-insensitively, then records the column in the metadata and lists it on the form. SWITCH
 * requests are forwarded to the outer notifier, Done reports a MasterData and Cancel reports null.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.Notifier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class AddMasterDataWidget extends AbstractWidget implements CommandListener, Notifier {

    private Command addColCmd = new Command("AddColumn", Command.OK, 1);
    private Command createCmd = new Command("Done", Command.OK, 2);
    Display display;
    MetaData metaData = null;

    public AddMasterDataWidget(String title, Notifier notifier) {
        super(title, notifier);
    }

    public void render(Display display) {
        this.display = display;
        this.deleteAll();
        // Re-rendering replaces metaData and clears the form, discarding any columns added so far.
        metaData = new MetaData();
        // every template starts with a text "Name" column
        metaData.add("Name", MetaData.STRING);

        this.append(imgHeaderItem);
        this.append("TemplateProperties\n");
        this.addCommand(cancelCommand);
        this.addCommand(addColCmd);
        this.addCommand(createCmd);
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("AddColumn")) {
            // Passing this as the notifier routes the column screen's results to notify below
            // rather than to the host.
            AbstractWidget colWidget = new AddColumn("AddColumn", this);
            colWidget.render(this.display);
            notifier.notify(AbstractWidget.SWITCH, colWidget);
        }
        if (command.getLabel().equals("Done")) {
            MasterData masterData = null;
            // After render the Name column is present, so this test holds and a MasterData is
            // reported.
            if (metaData.getNumCols() > 0) {
                masterData = new MasterData();
                masterData.setMetaData(metaData);
            }
            notifier.notify(AbstractWidget.NEWMASTERDATA, masterData);
        }
        if (command.getLabel().equals("Cancel")) {
            notifier.notify(AbstractWidget.NEWMASTERDATA, null);
        }
    }

    private void addColumn(Object obj) throws MobileException {
        if (obj == null) {
            // A null column is a cancelled add; nothing is recorded, and the caller still switches
            // back.
            return;
        }
        //check for prior existence
        for (int i = 0; i < metaData.getNumCols(); i++) {
            Element element = metaData.getElement(i);
            // The comparison ignores case, so "name" clashes with the starting "Name" column.
            if (element.getName().equalsIgnoreCase(((Element) obj).getName())) {
                throw new MobileException("Column with that name exists.");
            }
        }

        // The link case is tested before the plain Element case so that the link table and field
        // are kept.
        if (obj instanceof LinkElement) {
            LinkElement element = (LinkElement) obj;
            metaData.addLink(element.getName(), element.getLinkTable(),
                    element.getLinkField());
            this.append(element.getName() + '\n');
        } else if (obj instanceof Element) {
            Element element = (Element) obj;
            metaData.add(element.getName(), element.getType());
            this.append(element.getName() + '\n');
        }
    }

    public void notify(byte evt, Object obj) {
        switch (evt) {
            case AbstractWidget.SWITCH:
                // Forwarding lets AddColumn's hand-off to AddLinkColumn reach the host screen.
                notifier.notify(AbstractWidget.SWITCH, obj);
                break;
            case AbstractWidget.NEWCOLUMN:
                try {
                    addColumn(obj);
                    
                    // The switch back to this screen happens after both a successful add and a
                    // cancel.
                    notifier.notify(AbstractWidget.SWITCH, AddMasterDataWidget.this);
                } catch (MobileException ex) {
                    ((MessageWidget)msgWidget).setMessage(ex.getMessage());
                    ((MessageWidget)msgWidget).setPreviousWidget(this);
                    notifier.notify(AbstractWidget.SWITCH, msgWidget);
                }
                break;
            
            default:
                break;
        }
    }

}
