package com.beltevex.lytemobile.widgets;

import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.kaos.GetWebRADletsWidget;
import com.beltevex.lytemobile.kaos.KCalendarViewer;
import com.beltevex.lytemobile.kaos.KChartDisplay;
import com.beltevex.lytemobile.kaos.KComplexwidget;
import com.beltevex.lytemobile.kaos.KGroupedList;
import com.beltevex.lytemobile.kaos.KMasterRecBrowser;
import com.beltevex.lytemobile.kaos.KTable;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Maps a byte type code to a new Displayable. The codes are public static but not final, so
 * createWidget compares against whatever values they hold at call time.
 */
public class WidgetFactory {
   
    /**
    * Browse Widget (Table)
    */
    public static byte BrowseWidget = 0;

    /**
     * Record View Widget
     */
    public static byte RecordViewWidget = 1;

    /**
     * Add Record to Table
     */
    public static byte AddWidget=2;

    /**
     * Modify Record in Table
     */
    public static byte EditWidget=3;

    /**
     * Delete Record from Table
     */
    public static byte DeleteWidget=4;

    /**
     * Send SMS Widget
     */
    public static byte SMSWidget=5;

    /**
     * Send Record via HTTP
     */
    public static byte HttpSendWidget=6;
    
    /**
     * Sync Table via HTTP
     */
    public static byte HttpSyncTableWidget=7;
    public static byte MessageWidget = 8;
    public static byte ChartWidget = 9;
    public static byte InstallRADletWidget = 10;
    
    public static byte CalendarWidget = 11;
    // Grouped list by column
    public static byte GroupedByCol = 12;
    
    // Master record browser
    public static byte MasterRecordViewer = 13;

    public static byte Complexwidget = 14;

    public static byte ChangePassWord = 15;

    public static byte ChangeDirs = 16;
    

    public static byte ShareRadlet = 17;
    
    public static byte StartupRadlet = 18;

    // Pie chart of a column, COLUMNNAME holds "name-sum"
    public static byte PieChartWidget = 19;

    /**
     * Null until setDisplay is called. Widgets built with the Display get null if createWidget
     * runs before setDisplay.
     */
    private static Display display;

    public static Hashtable vars=new Hashtable();

   /**
    * Set the Display Object
    * @param disp Display Object
    */ 
    public static void setDisplay(Display disp){
        display=disp;
    }

   /**
    * creates the Widget of Type, Title and Notifier
    * @param type    Widget Type
    * @param title   String Title
    * @param notifier Notifier
    * @return Widget
    */
    public static Displayable createWidget(byte type,String title,Notifier notifier){
        // Stays null for any code without a branch, such as StartupRadlet (18) or anything above
        // 19. Callers must handle a null result.
        Displayable widget=null;
        // Table, calendar, grouped-list, master-record, complex and RADlet-install widgets take
        // the shared Display. The others take the caller's Notifier.
        if(type==BrowseWidget){
            widget=new KTable(title,display);
        }else if(type==RecordViewWidget){
            widget=new RecordViewWidget(title,notifier);
        }else if(type==AddWidget){
            widget=new AddWidget(title,notifier);
        }else if(type==EditWidget){
            widget=new EditWidget(title,notifier);
        }else if(type==DeleteWidget){
            widget=new DeleteWidget(title,notifier);
        }else if(type==SMSWidget){
            widget=new SMSWidget(title,notifier);
        }else if(type==HttpSendWidget){
            widget=new HttpSendRecord(title,notifier);
        }else if(type==HttpSyncTableWidget){
            widget=new HttpSyncTable(title,notifier);
        }else if(type==MessageWidget){
            widget=new MessageWidget(title,notifier);
        }else if(type==ChartWidget){
            widget=new ChartWidget(title,notifier);
        }else if(type==InstallRADletWidget) {
            widget=new GetWebRADletsWidget(title, display, notifier,false);
        }else if(type==CalendarWidget) {
            widget = new KCalendarViewer(title,display);
        }else if(type==GroupedByCol) {
            widget = new KGroupedList(title,display);
        }else if(type==MasterRecordViewer) {
            widget = new KMasterRecBrowser(title,display);
        }
        else if (type == Complexwidget) {
        	widget = new KComplexwidget(title,display);
        
        }else if(type==ChangePassWord)
    	{
    		widget = new ChangePassword(title,notifier);
    	}
    	else if(type==ChangeDirs)
    	{
    		widget = new ChangeSettingsDir(title,notifier);
    	}
    	else if(type==ShareRadlet)
    	{
    		widget = new ShareRadlet(title,notifier);
    	}
    	else if(type==PieChartWidget)
    	{
    		widget = new KChartDisplay(title,display,notifier);
    	}
        return widget;
    }
}
