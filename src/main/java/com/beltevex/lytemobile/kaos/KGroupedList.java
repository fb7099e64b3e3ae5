/*
 * Lists the distinct groups of one table column and opens a record browser for the chosen group.
 * Each paint reads TABLENAME and COLUMNNAME from the parameter map, builds a fresh
 * GroupedListManager and uses its group keys as the list options, so setParameters must come
 * before the first paint. FIRE or the View command passes what getGroupValues returns for the
 * selected key to a KRecordBrowser as KEYVALUEVECTOR. LEFT or Back returns to the previous widget.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lytemobile.widgets.GroupedListManager;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class KGroupedList extends KList 
    implements CommandListener {
    
    private String tableName = null;
    private String groupCol = null;
    private GroupedListManager groupList = null;
    private Command viewCmd = new Command("View",Command.OK,1);

    public KGroupedList(String title,Display display) {
        super(title,display);
    }
    
    public KGroupedList(String title, Display display, String scrollerText) {
        super(title, display);
        this.scrollerText = scrollerText;
    }
    
    public void paint(Graphics g) {
        getParams();
        initList();
        readyToRender = true;
        noIcons = true;
        super.paint(g);
        
    }
    
    public void render() {
        this.repaint();
	addCommand(backCmd);
        removeCommand(viewCmd);
        addCommand(this.viewCmd);
        setCommandListener(this);
    }
    
    private void doFire() {
        // selectedRow is taken as one-based here, so row 1 maps to listOptions[0]. The selected
        // key is both the browser's title and the lookup key into the group values.
        AbstractWidget recViewer = new KRecordBrowser(this.listOptions[this.selectedRow-1],this.display);
        
        Hashtable parms = new Hashtable();
        parms.put("TABLENAME",tableName);
        parms.put("KEYVALUEVECTOR",this.groupList.getGroupValues(this.listOptions[this.selectedRow-1]));
        recViewer.setParameters(parms);
        recViewer.setPreviousWidget(this);        
        recViewer.render();
        notifier.notify((byte) 1,recViewer);
    }
    
    public void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if(gameAction == Canvas.FIRE) {
            this.doFire();
        }
        else
        if(gameAction == Canvas.LEFT) {
        // LEFT goes back, and all other keys fall through to KList's navigation.
        notifier.notify((byte) 1,this.getPreviousWidget());
        }
        else
        super.keyPressed(keyCode);
    }
    
    private void getParams() {
        this.tableName = (String)paramMap.get("TABLENAME");
        this.groupCol  = (String)paramMap.get("COLUMNNAME");
        this.groupList = new GroupedListManager(tableName,groupCol);
    }
    
    private void initList() {
        this.listOptions = this.groupList.getGroupKeys();
    }

    public void commandAction(Command command, Displayable displayable) {
       // Back navigates only when a previous widget is set.
       if(command.getLabel().equals("Back"))
           if(this.getPreviousWidget()!=null)
                notifier.notify((byte) 1,this.getPreviousWidget());

        if(command.getLabel().equals("View")) {
            doFire();
        }
    }
}
