/*
 * Builds a launcher menu from two parameter strings, TABLEWIDGETS and COLUMNWIDGETS. Each string
 * is a count followed by comma-separated entries. Every entry is split on "-" into a type prefix,
 * a table name and, for column entries, a column name. The prefix picks the widget kind,
 * WidgetUtils.createWidget builds it from a fresh parameter table, and getTitle supplies the start
 * of its title. Table entries fill the menu first and column entries follow, and the finished menu
 * goes to KLauncher's render together with a parallel array of widget types.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lytemobile.utils.WidgetUtils;
import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class KComplexwidget extends KLauncher {
    public KComplexwidget(String title, Display display) {
        super(title, display, notifier);
    }

    /**
	 * This breaks the message with seperator and returns no of tokens specified
	 * in count.
	 */
	private String[] getTokens(short count, String message, String seperator) {
		// Splits message on seperator into at most count pieces. Only one character is skipped
		// after each match, so the separator is taken as one character long. Once no separator is
		// left, the remaining text fills every remaining slot, e.g. count 3 on "a-b" gives a, b,
		// b. Slots stay null only when the text runs out, as after a trailing separator.
		String[] tokens = new String[count];
		String str = new String(message).trim();
		short i = 0;
			
		while ((i < count) && !str.trim().equalsIgnoreCase("")){
			if (str.indexOf(seperator) != -1) {
				tokens[i] = str.substring(0, str.indexOf(seperator));				
				str = str.substring(str.indexOf(seperator) + 1);
			} else {
				tokens[i] = str;		
			}
			i++;
		}

		return tokens;
	}

    public void render() {
        String tableWidgets = "";
        String[] tabWidgets = new String[0];
        String[] colWidgets = new String[0];
        
        if (paramMap != null)
        	tableWidgets = (String) paramMap.get("TABLEWIDGETS");

        if (tableWidgets != null) {
				// The count is the text before the first comma, so the value must contain a comma.
				// For example, "2,Add-Orders,Browse-Items" gives count 2 and the entries
				// Add-Orders and Browse-Items. A count of zero or less leaves the array empty.
				short tWidgetCount = Short.parseShort(tableWidgets
						.substring(0, tableWidgets.indexOf(",")));
				if (tWidgetCount > 0){							
					tableWidgets = tableWidgets
					.substring(tableWidgets.indexOf(",") + 1);

					tabWidgets = getTokens(tWidgetCount, tableWidgets, ",");

				}
        }


       	String columnWidgets = "";
        if (paramMap != null)
        	columnWidgets = (String) paramMap.get("COLUMNWIDGETS");

        if (columnWidgets != null) {
					// Same format as the table widgets, but each entry has three parts, e.g.
					// "1,DateView-Orders-Placed".
					short cWidgetCount = Short.parseShort(columnWidgets
							.substring(0, columnWidgets.indexOf(",")));
					if (cWidgetCount > 0){							
						columnWidgets = columnWidgets
						.substring(columnWidgets.indexOf(",") + 1);
	
						colWidgets = getTokens(cWidgetCount, columnWidgets, ",");	
					}
					
        }


            // Both arrays share one index: table widgets take slots 0 to tabWidgets.length-1 and
            // column widgets take the rest. An entry whose prefix matches no branch leaves a null
            // menu slot and type 0.
            Displayable[] menu = new Displayable[tabWidgets.length
                    + colWidgets.length];
            byte[] wTypes = new byte[tabWidgets.length + colWidgets.length];
            WidgetUtils util = new WidgetUtils();

            for (int i = 0; i < tabWidgets.length; i++) {
                // breaking the message to resolve the widget type
                String[] widgetType = getTokens((short) 2, tabWidgets[i], "-");

                // widgetType[1] is the table name. Each prefix is tested with startsWith in a
                // separate if, so only the start of the type part has to match.
                Hashtable param = new Hashtable();
                                
                // setting table name
                param.put("TABLENAME", widgetType[1]);
                //for add widget
                if (widgetType[0].startsWith("Add")) {
                    menu[i] = util.createWidget(
                    param,
                    notifier,
                    getTitle(WidgetFactory.AddWidget)
                    + widgetType[1],
                    WidgetFactory.AddWidget, display, this);
                    wTypes[i] = WidgetFactory.AddWidget;
                }
                //for browse widget
                if (widgetType[0].startsWith("Browse")) {
                    menu[i] = util
                    .createWidget(
							param,
							notifier,
							getTitle(WidgetFactory.BrowseWidget)
							+ widgetType[1],
                            WidgetFactory.BrowseWidget, display, this);
                    wTypes[i] = WidgetFactory.BrowseWidget;
                }
                //for graph widget
                if (widgetType[0].startsWith("Chart")) {
                    menu[i] = util.createWidget(param, notifier,
                            getTitle(WidgetFactory.ChartWidget)
                            + widgetType[1],
                            WidgetFactory.ChartWidget, display, this);
                    wTypes[i] = WidgetFactory.ChartWidget;
                }
                //for sync widget, over its one table
                if (widgetType[0].startsWith("SyncTable")) {
                    Vector tableNameList = new Vector();
                    tableNameList.addElement(widgetType[1]);
                    param.put("TABLENAMESLIST", tableNameList);
                    menu[i] = util.createWidget(param, notifier,
                            getTitle(WidgetFactory.HttpSyncTableWidget)
                            + widgetType[1],
                            WidgetFactory.HttpSyncTableWidget, display, this);
                    wTypes[i] = WidgetFactory.HttpSyncTableWidget;
                }
                //for template manager, named without "<Template>" as ungrouped
                if (widgetType[0].startsWith("TemplateManager")) {
                    // A table name ending in "<Template>" loses that suffix, e.g.
                    // "Orders<Template>" becomes "Orders", and TABLENAME is overwritten with the
                    // shortened name.
                    if (widgetType[1].endsWith("<Template>"))
                        widgetType[1] = widgetType[1].substring(0, widgetType[1]
                                .indexOf("<Template>"));
                    param.put("TABLENAME", widgetType[1]);
                    menu[i] = util.createWidget(param, notifier,
                            getTitle(WidgetFactory.MasterRecordViewer)
                            + widgetType[1],
                            WidgetFactory.MasterRecordViewer, display, this);
                    wTypes[i] = WidgetFactory.MasterRecordViewer;
                }

            }
            for (int i = tabWidgets.length; i < tabWidgets.length
                    + colWidgets.length; i++) {
            
				Hashtable param = new Hashtable();
				// colTypes holds the type, the table and the column, and the column name is also
				// the title suffix for each column widget.
				String[] colTypes = getTokens((short) 3, colWidgets[i
						- tabWidgets.length], "-");
				// setting table name
				param.put("TABLENAME", colTypes[1]);
				
				//setting column name
				param.put("COLUMNNAME", colTypes[2]);



				// DateView is the only prefix compared whole and case-insensitively; the other
				// column prefixes use startsWith.
				if (colTypes[0].equalsIgnoreCase("DateView")) {
					menu[i] = util.createWidget(param, notifier,
							getTitle(WidgetFactory.CalendarWidget)
							+ colTypes[2],
							WidgetFactory.CalendarWidget, display, this);
					wTypes[i] = WidgetFactory.CalendarWidget;

				}
	                
				if (colTypes[0].startsWith("GroupedColumn")){
					menu[i] = util.createWidget(param, notifier,
							getTitle(WidgetFactory.GroupedByCol)
							+colTypes[2],
							WidgetFactory.GroupedByCol, display, this);

					wTypes[i] = WidgetFactory.GroupedByCol;
				
				}
				
				if (colTypes[0].startsWith("Chart")){
					menu[i] = util.createWidget(param, notifier,
							getTitle(WidgetFactory.ChartWidget)
							+colTypes[2],
							WidgetFactory.ChartWidget, display, this);

					wTypes[i] = WidgetFactory.ChartWidget;
				
				}

				// A pie chart's column part is "name-sum", e.g. "PieChart-Items-Location-Value".
				if (colTypes[0].startsWith("PieChart")){
					// Replaces COLUMNNAME with all text after the type, the table and their two
					// dashes. For "PieChart-Items-Location-Value", 8+5+2 = 15 characters are cut,
					// leaving "Location-Value", while the title still uses colTypes[2], here
					// "Location".
					param.put("COLUMNNAME", colWidgets[i - tabWidgets.length].substring(colTypes[0].length() + colTypes[1].length() + 2));
					menu[i] = util.createWidget(param, notifier,
							getTitle(WidgetFactory.ChartWidget)
							+colTypes[2],
							WidgetFactory.PieChartWidget, display, this);
					wTypes[i] = WidgetFactory.PieChartWidget;
				}

            }

            super.render(menu, wTypes);

    }
    
    /**
     * Maps a widget type to a title prefix. A type that matches none of the tests gets an empty
     * string.
     */
    private String getTitle(byte type) {
        String titleName = "";
        if (type == WidgetFactory.AddWidget) {
            titleName = "Add To ";
        }
        if (type == WidgetFactory.BrowseWidget) {
            titleName = "Browse ";
        }
        if (type == WidgetFactory.CalendarWidget) {
            titleName = "Cal View of ";
        }
        if (type == WidgetFactory.ChartWidget) {
            titleName = "Chart View of ";
        }
        if (type == WidgetFactory.HttpSyncTableWidget) {
            titleName = "Sync ";
        }
        
        if (type == WidgetFactory.GroupedByCol) {
            titleName = "Group by  ";
        }



        return titleName;
    }
}
