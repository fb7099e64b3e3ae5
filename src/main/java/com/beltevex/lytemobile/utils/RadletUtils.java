package com.beltevex.lytemobile.utils;

import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Component;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.kaos.KLauncher;
import com.beltevex.lytemobile.reports.AbstractReport;
import com.beltevex.lytemobile.reports.Report;
import com.beltevex.lytemobile.reports.SumReport;
import com.beltevex.lytemobile.widgets.AbstractWidget;
import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Writes and reads the ".mobile" application file and builds the launcher from it. The file is a
 * sequence of DataOutputStream UTF strings in a fixed order: marker, app tag, Name, optional
 * DataDir, Components count, ReportCount, then the component blocks and report blocks.
 */
public class RadletUtils {

	public static final byte BROWSEWIDGET = 0;
	public static final byte ADDWIDGET = 1;
	public static final byte HTTPWIDGET = 2;
	public static final byte CHARTWIDGET = 3;
	public static final byte CALENDARWIDGET = 4;
	public static final byte GROUPCOLUMNWIDGET = 5;
	public static final byte MASTERRECBRWSRWIDGET = 6;
	/**
	 * Indexed by the widget byte constants above, so every widget byte must be 0 to 6. The reader
	 * matches these with startsWith, so "Browse" selects the browse branch.
	 */
	public static String[] widgetStrings = { "Browse", "Add", "SyncTable",
			"Chart", "DateView", "GroupedColumn", "TemplateManager" };
	/**
	 * Parallel to widgetStrings. It supplies the prefix of each component name, e.g. ADDWIDGET on
	 * table "Emp" gives "New Emp", while BROWSEWIDGET gives " Emp" with a leading space.
	 */
	public String[] widgetNameStrings = { "", "New", "Sync", "View Chart",
			"View Calendar", "View Grouped", "" };
	public short SMSWIDGET = 0;

	public String[] invwidgetStrings = { "SMSWidget" };
	private Application app;

	private KLauncher kLauncher;
	private Displayable[] widgets;

	private Hashtable templateWidgets;

	public RadletUtils() {

	}

	/**
	 * This creates a radlet file to disk.
	 * 
	 * @param appName
	 *            - Application name
	 * @param complexWidgets
	 *            - Stand-alone Complex widgets.
	 * @param columnWidgets
	 *            - Column Based Widget - Both Master and Detail widgets
	 *            (Browse, Add, Sync, DateView, Chart, Group and Rec Browser
	 * @param tableWidgets
	 *            - Table Based Widgets Chart
	 */
	public void createRadletFile(String appName, Hashtable complexWidgets,
			Hashtable tableWidgets, Hashtable columnWidgets, Vector reportWidgets)
			throws MobileException {
		// Only the file name is trimmed and lower-cased, e.g. " Emp Data " becomes "emp
		// data.mobile". The Name line below keeps appName as passed; read_application opens the
		// file under the same trimmed, lower-cased name.
		String appfileName = appName.trim().toLowerCase();

		// write data to file.
		try {
			// tableWidgets and columnWidgets are dereferenced without a null check. complexWidgets
			// and reportWidgets may be null.
			FileConnection fc = (FileConnection) Connector.open(
					LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAppDir + appfileName + LMGlobals.lyteAppExtension,
					Connector.READ_WRITE);

			// If the file already exist then delete it
			if (fc.exists())
				fc.delete();

			// Create the file
			fc.create();

			// Output stream
			DataOutputStream dos = fc.openDataOutputStream();

			// Write the file marker
			dos.writeUTF("<www.appmaker.example>");

			// Write the app tag
			dos.writeUTF(getAppTag());

			// Insert the name - like Employee Data Manager
			dos.writeUTF("Name:" + appName);

			
			// DataDir is written only outside launch mode. The reader treats this line as
			// optional.
			if(!LMGlobals.launchApp) {
				// Iff it is a Radlet then we need a data dir
				dos.writeUTF("DataDir:" + appfileName);
			}
			
			// Insert the number of components.
			int compWidgetsCount = 0;
			if (complexWidgets != null)
				compWidgetsCount = complexWidgets.size();
			int tableWidgetsCount = 0;
			// The count sums every entry in each vector; each is written as one block below. The
			// reader searches for this many "<Component>" blocks.
			Enumeration e = tableWidgets.keys();
			while (e.hasMoreElements()) {
				String tableName = (String) e.nextElement();
				Vector widgetsVector = (Vector) tableWidgets.get(tableName);
				tableWidgetsCount += widgetsVector.size();
			}

			int columnWidgetsCount = 0;
			e = columnWidgets.keys();
			while (e.hasMoreElements()) {
				LinkElement element = (LinkElement) e.nextElement();
				Vector widgetsVector = (Vector) columnWidgets.get(element);
				columnWidgetsCount += widgetsVector.size();
			}

			dos.writeUTF("Components:" + Integer
					.toString(tableWidgetsCount + columnWidgetsCount
							+ compWidgetsCount));

			dos.writeUTF("ReportCount:" + (reportWidgets == null ? 0
					: reportWidgets.size()));

			// Enter the complex components into the file.
			if (complexWidgets != null) {
				e = complexWidgets.keys();
				while (e.hasMoreElements()) {
					String tableName = (String) e.nextElement();
					Vector paramVector = (Vector) complexWidgets.get(tableName);
					dos.writeUTF("<Component>");
					dos.writeUTF("Type:Complex");
					dos.writeUTF("Name:" + tableName);
					dos.writeUTF("<params>");
					dos.writeUTF("TABLEWIDGETS:" + (String) paramVector.elementAt(0));
					// COLUMNWIDGETS is written only when the vector has exactly two entries.
					// Element 0 must always be present.
					if (paramVector.size() == 2)
						dos.writeUTF("COLUMNWIDGETS:" + (String) paramVector.elementAt(1));
					dos.writeUTF("</params>");
					dos.writeUTF("</Component>");
				}
			}

			// Table widgets: a sync widget is written as its own
			// component, and the browse widget of the table carries an HTTP
			// param too.
			e = tableWidgets.keys();
			while (e.hasMoreElements()) {
				String tableName = (String) e.nextElement();
				Vector widgetsVector = (Vector) tableWidgets.get(tableName);

				boolean hasSync = false;
				// This check runs as a separate pass so the browse widget gets the HTTP param even
				// when the sync entry comes after it in the vector.
				for (int i = 0; i < widgetsVector.size(); i++) {
					if (((Byte) widgetsVector.elementAt(i)).byteValue() == HTTPWIDGET) {
						hasSync = true;
					}
				}
				for (int i = 0; i < widgetsVector.size(); i++) {
					byte widget = ((Byte) widgetsVector.elementAt(i))
							.byteValue();
					dos.writeUTF("<Component>");
					dos.writeUTF("Type:" + widgetStrings[widget]);
					String compName = tableName;
					// The "<Template>" suffix is removed from the display name only. TABLENAME
					// below keeps it, and addComponent relies on that suffix to recognise template
					// tables.
					if (widget == MASTERRECBRWSRWIDGET
							&& compName.endsWith("<Template>"))
						compName = compName.substring(0, compName
								.indexOf("<Template>"));
					dos.writeUTF("Name:" + widgetNameStrings[widget] + " "
							+ compName);
					dos.writeUTF("<params>");
					if (((Byte) widgetsVector.elementAt(i)).byteValue() == BROWSEWIDGET
							&& hasSync) {
						// The reader splits at the last ':', so this param comes back as name
						// "HTTP" with value " SyncTable", including the leading space.
						dos.writeUTF("HTTP: " + widgetStrings[HTTPWIDGET]);
					}
					dos.writeUTF("TABLENAME:" + tableName);
					dos.writeUTF("</params>");
					dos.writeUTF("</Component>");
				}
			}

			// Write every column widget to file
			e = columnWidgets.keys();
			while (e.hasMoreElements()) {
				LinkElement element = (LinkElement) e.nextElement();
				Vector widgetsVector = (Vector) columnWidgets.get(element);

				for (int i = 0; i < widgetsVector.size(); i++) {
					byte widget = ((Byte) widgetsVector.elementAt(i))
							.byteValue();
					dos.writeUTF("<Component>");
					dos.writeUTF("Type:" + widgetStrings[widget]);
					dos.writeUTF("Name:" + widgetNameStrings[widget] + " "
							+ element.getLinkTable());
					dos.writeUTF("<params>");
					dos.writeUTF("TABLENAME:" + element.getLinkTable());
					dos.writeUTF("COLUMNNAME:" + element.getLinkField());
					dos.writeUTF("</params>");
					dos.writeUTF("</Component>");
				}
			}

			// Write Reports to file - report type, name, table,
			// displayed cols, op cols, show recs
			if (reportWidgets != null) {
				for (int i = 0; i < reportWidgets.size(); i++) {
					AbstractReport report = (AbstractReport) reportWidgets
							.elementAt(i);
					dos.writeUTF("<Report>");
					dos.writeUTF("Type:" + report.getReportNameType());
					dos.writeUTF("Name:" + report.getReportName());
					dos.writeUTF("<params>");
					// The byte is written in decimal. processReport builds a report only when this
					// value is 0.
					dos.writeUTF("REPORTOP:"
							+ new Byte(report.getReportType()).toString());
					dos.writeUTF("TABLENAME:" + report.getTableName());
					dos.writeUTF("DISPLAYCOLS:" + report.getDisplayCols());
					dos.writeUTF("OPCOLS:" + report.getOpCols());
					dos.writeUTF("SHOWRECS:"
							+ new Boolean(report.isShowRecs()).toString());
					dos.writeUTF("</params>");
					dos.writeUTF("</Report>");
				}
			}
			// Finish the file with the closing tag.
			dos.writeUTF("</LyteApp>");

			// Close the file - Done write to disk.
			dos.close();
			fc.close();

		} catch (IOException ex) {
			// Only the message survives the conversion to MobileException.
			throw new MobileException(ex.getMessage());
		}
	}

	/**
	 * Writes a radlet made of complex widgets only: widgets holds a leading count, then per screen a
	 * Vector of its type, its name, its table widget list and, optionally, its column widget list.
	 */
	public void writeRadletFile(String appName, Vector widgets, Vector reportWidgets)
			throws MobileException {
		Hashtable complexWidgets = new Hashtable();
		for (int i = 1; i < widgets.size(); i++) {
			Vector widget = (Vector) widgets.elementAt(i);
			Vector paramVector = new Vector();
			for (int j = 2; j < widget.size(); j++)
				paramVector.addElement(widget.elementAt(j));
			complexWidgets.put(widget.elementAt(1), paramVector);
		}
		createRadletFile(appName, complexWidgets, new Hashtable(), new Hashtable(), reportWidgets);
	}

	/**
	 * compIndex must point at the "<Component>" line. The Type, Name and "<params>" lines are then
	 * taken by position. A line that lacks the expected prefix is still consumed and leaves its
	 * field as "". The params block must end with a line starting "</params>". Otherwise the loop
	 * runs past the end of appLines.
	 */
	private void processComponent(Vector appLines, int compIndex) {
		String compName = "";
		String compType = "";

		String line = (String) appLines.elementAt(compIndex++);
		if (line.startsWith("<Component>")) {

			// Read the type line
			line = (String) appLines.elementAt(compIndex++);
			if (line.startsWith("Type:")) {
				compType = line.substring(line.lastIndexOf(':') + 1);
			}

			// Read the Name line
			line = (String) appLines.elementAt(compIndex++);
			if (line.startsWith("Name:")) {
				// Only the text after the last ':' is kept, so a name that contains ':' comes back
				// shortened.
				compName = line.substring(line.lastIndexOf(':') + 1);
			}

			// Read the param widgets.
			line = (String) appLines.elementAt(compIndex++);
			Hashtable params = new Hashtable();
			Vector tableNameList = new Vector();
			if (line.startsWith("<params>")) {
				line = (String) appLines.elementAt(compIndex++);
				while (!line.startsWith("</params>")) {

					// The key is the text before the last ':' and the value is the text after it.
					// For example, "TABLENAME:Emp" gives TABLENAME = "Emp".
					int index = line.lastIndexOf(':');
					String paramName = line.substring(0, index);
					String paramValue = line.substring(index + 1, line.length());
					if (compType.equals("SyncTable")) {
						tableNameList.addElement(paramValue);
					} else {
						params.put(paramName, paramValue);
					}
					line = (String) appLines.elementAt(compIndex++);
				}

				if (compType.equals("SyncTable")) {
					params.put("TABLENAMESLIST", tableNameList);
				}

			}

			addComponent(compType, compName, params);

		}
	}

	/**
	 * The branches use startsWith and are not exclusive. A type that matches several prefixes adds
	 * several components.
	 */
	private void addComponent(String compType, String compName, Hashtable params) {
		if (compType.startsWith("Browse")) {
			Component browseComponent = new Component(compName,
					WidgetFactory.BrowseWidget);
			browseComponent.setWidgetParams(params);
			app.addComponent(browseComponent);
		}

		if (compType.startsWith("Add")) {
			Component addComponent = new Component(compName,
					WidgetFactory.AddWidget);
			addComponent.setWidgetParams(params);
			params.put("ADDTOLINK", "true");
			app.addComponent(addComponent);
		}

		if (compType.startsWith("SyncTable")) {
			Component syncComponent = new Component(compName,
					WidgetFactory.HttpSyncTableWidget);
			syncComponent.setWidgetParams(params);
			app.addComponent(syncComponent);
		}

		if (compType.startsWith("Chart")) {
			Component chartComponent = new Component(compName,
					WidgetFactory.ChartWidget);
			if (params.containsKey("TABLENAME")) {
				String tableName = (String) params.get("TABLENAME");
				// A template chart is not added as a component. It is recorded against the bare
				// table name and later attached to the matching TemplateManager by
				// processTemplateWidgets. Without a TABLENAME param, no chart is added at all.
				if (tableName.endsWith("<Template>")) {
					tableName = tableName.substring(0, tableName
							.indexOf("<Template>"));
					params.put("TABLENAME", tableName);
					addtoTemplateWidgets(tableName, CHARTWIDGET, "");
				} else {
					chartComponent.setWidgetParams(params);
					app.addComponent(chartComponent);
				}
			}
		}

		if (compType.startsWith("DateView")) {
			Component calComponent = new Component(compName,
					WidgetFactory.CalendarWidget);
			if (params.containsKey("TABLENAME")) {
				String tableName = (String) params.get("TABLENAME");
				if (tableName.endsWith("<Template>")) {
					tableName = tableName.substring(0, tableName
							.indexOf("<Template>"));
					params.put("TABLENAME", tableName);
					addtoTemplateWidgets(tableName, CALENDARWIDGET,
							(String) params.get("COLUMNNAME"));
				} else {
					calComponent.setWidgetParams(params);
					app.addComponent(calComponent);
				}
			}
		}

		if (compType.startsWith("GroupedColumn")) {
			Component grpComponent = new Component(compName,
					WidgetFactory.GroupedByCol);
			if (params.containsKey("TABLENAME")) {
				String tableName = (String) params.get("TABLENAME");
				if (tableName.endsWith("<Template>")) {
					tableName = tableName.substring(0, tableName
							.indexOf("<Template>"));
					params.put("TABLENAME", tableName);
					addtoTemplateWidgets(tableName, GROUPCOLUMNWIDGET,
							(String) params.get("COLUMNNAME"));
				} else {
					grpComponent.setWidgetParams(params);
					app.addComponent(grpComponent);
				}
			}
		}
		if (compType.startsWith("TemplateManager")) {
			Component templateManager = new Component(compName,
					WidgetFactory.MasterRecordViewer);
			if (params.containsKey("TABLENAME")) {
				String tableName = (String) params.get("TABLENAME");
				if (tableName.endsWith("<Template>")) {
					tableName = tableName.substring(0, tableName
							.indexOf("<Template>"));
				}
				// TemplateManager is always added. Its TABLENAME is stored without the suffix so
				// processTemplateWidgets can match it against the keys used in
				// addtoTemplateWidgets.
				params.put("TABLENAME", tableName);
			}
			templateManager.setWidgetParams(params);
			app.addComponent(templateManager);
		}

		if (compType.startsWith("Complex")) {
			Component complexComponent = new Component(compName,
					WidgetFactory.Complexwidget);
			complexComponent.setWidgetParams(params);
			app.addComponent(complexComponent);
		}
	}

	private Displayable renderAppComponents(String appName, Display display,
			Notifier notifier) {

		// Using the appName - Render the launcher
		// This will hold one of the components
		kLauncher = new KLauncher(appName, display, notifier);

		// We will get the applcation a component at a time and render
		widgets = new Displayable[app.components.size()];
		// Parallel to widgets, so kLauncher.render receives each widget with its type at the same
		// index.
		byte wTypes[] = new byte[widgets.length];

		for (int i = 0; i < app.components.size(); i++) {
			Component comp = (Component) app.components.elementAt(i);
			widgets[i] = WidgetFactory.createWidget(comp.getType(), comp
					.getName(), notifier);
			wTypes[i] = comp.getType();
			// Two widget families exist with the same calls. A widget of neither type is passed to
			// the launcher with no params and no render.
			if (widgets[i] instanceof AbstractWidget) {
				((AbstractWidget) widgets[i]).setParameters(comp
						.getWidgetParams());
				((AbstractWidget) widgets[i]).render(display);
				((AbstractWidget) widgets[i]).setPreviousWidget(kLauncher);
			} else if (widgets[i] instanceof com.beltevex.lytemobile.kaos.AbstractWidget) {
				((com.beltevex.lytemobile.kaos.AbstractWidget) widgets[i])
						.setParameters(comp.getWidgetParams());
				((com.beltevex.lytemobile.kaos.AbstractWidget) widgets[i]).render();
				((com.beltevex.lytemobile.kaos.AbstractWidget) widgets[i])
						.setPreviousWidget(kLauncher);
			}
		}
		kLauncher.render(widgets, wTypes);

		// Hand the launcher to the caller
		return kLauncher;
	}
	
	/**
	 * The file holds no line count. Reading stops at the EOFException from readUTF, so end of
	 * stream marks the last line.
	 */
	private Vector read_application(String appName) throws MobileException {
		
		Vector appLines = new Vector();
		String appURL = "";
		try {
			
			appURL = LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAppDir + appName.trim().toLowerCase() + LMGlobals.lyteAppExtension;
			
			FileConnection fc = (FileConnection) Connector.open(appURL,
					Connector.READ);

			// We are gonna read all the lines and put them in memory
			DataInputStream dis = fc.openDataInputStream();
			boolean done = false;
			do {
				try {
					appLines.addElement(dis.readUTF());
				} catch (EOFException ex) {
					done = true;
				}
			} while (!done);

			dis.close();
			fc.close();
			
			return appLines;

		} catch (IOException ex) {
			throw new MobileException(ex.getMessage());
		}

	}
	
	private void readAndProcessApp(String appName) throws MobileException {
		// Read the application file
		// under the filename = appName + '.mobile'
		Vector appLines = read_application(appName);
		
		int lineIndex = 0;
		String line = new String();
		int noComponents = 0;
		int noReports = 0;

		// Read the first line and check it is a
		// Lyte Mobile File
		line = (String) appLines.elementAt(lineIndex++);
		// This is a substring check, so any first line that contains the marker is accepted.
		if (line.indexOf("www.appmaker.example") == -1) {
			throw new MobileException("Not a valid Application.");
		}

		// Check that this file is for this version of LyteMobile.
		line = (String) appLines.elementAt(lineIndex++);
		// A tag that fails validation leaves noComponents at 0, so the file is rejected by the
		// throw below.
		if (validateAppTag(line)) {

			// Read the app Name
			line = (String) appLines.elementAt(lineIndex++);
			if (line.startsWith("Name:")) {
				line.substring(line.lastIndexOf(':'));
			}

			// Read the data dir, if present
			line = (String) appLines.elementAt(lineIndex++);
			if (line.startsWith("DataDir:")) {
				String dataDir = line.substring(line.lastIndexOf(':') + 1);
				SettingsUtility settings = new SettingsUtility();
				settings.setRadletDataDir(dataDir);
				// When DataDir is present, the next line is fetched here. Either way, line now
				// holds the candidate Components line.
				line = (String) appLines.elementAt(lineIndex++);
			}

			// Read the number of components
			if (line.startsWith("Components:")) {
				noComponents = Integer.valueOf(line.substring(line
						.lastIndexOf(':') + 1));
			}

			// Read the number of reports
			String repLine = (String) appLines.elementAt(lineIndex);
			if (repLine.startsWith("ReportCount:")) {
				noReports = Integer.valueOf(repLine.substring(repLine
						.lastIndexOf(':') + 1));
				lineIndex++;
			}
		}

		// Process the components
		if (noComponents == 0)
			throw new MobileException("This Radlet has to widgets.");

		// Create a component
		app = new Application();
		for (int i = 0; i < noComponents; i++) {
			// indexOf needs an exact "<Component>" line and searches from lineIndex. Setting
			// lineIndex past the block start afterwards makes each pass find the next block.
			int compIndex = appLines.indexOf("<Component>", lineIndex++);
			processComponent(appLines, compIndex);
			lineIndex = compIndex+1;
			
		}

		// Assign the template widgets to the real widgets
		processTemplateWidgets();

		// Process the reports
		for (int i = 0; i < noReports; i++) {
			// Reports are searched from just after the last component start, so report blocks must
			// follow the component blocks.
			int compIndex = appLines.indexOf("<Report>", lineIndex++);
			processReport(appLines, compIndex);
			lineIndex = compIndex+1;
		}

	}

	private void processReport(Vector appLines, int compIndex) {
		String reportName = "";
		String reportType = "";

		String line = (String) appLines.elementAt(compIndex++);
		if (line.startsWith("<Report>")) {

			// Read the type line
			line = (String) appLines.elementAt(compIndex++);
			if (line.startsWith("Type:")) {
				reportType = line.substring(line.lastIndexOf(':') + 1);
			}

			// Read the Name line
			line = (String) appLines.elementAt(compIndex++);
			if (line.startsWith("Name:")) {
				reportName = line.substring(line.lastIndexOf(':') + 1);
			}

			// Read the param widgets.
			line = (String) appLines.elementAt(compIndex++);
			// The default stays -1 when REPORTOP is missing, and then no report is built. SHOWRECS
			// defaults to true. Any value other than "true" (case ignored) sets it to false.
			byte reptype = -1;
			String tableName = "";
			String displayCols = "";
			String opCols = "";
			boolean showRecs = true;
			if (line.startsWith("<params>")) {
				line = (String) appLines.elementAt(compIndex++);
				while (!line.startsWith("</params>")) {

					int index = line.lastIndexOf(':');
					String paramName = line.substring(0, index);
					String paramValue = line.substring(index + 1, line.length());
					if (paramName.equalsIgnoreCase("REPORTOP"))
						reptype = Byte.parseByte(paramValue);

					if (paramName.equalsIgnoreCase("TABLENAME"))
						tableName = paramValue;

					if (paramName.equalsIgnoreCase("DISPLAYCOLS"))
						displayCols = paramValue;

					if (paramName.equalsIgnoreCase("OPCOLS"))
						opCols = paramValue;

					if (paramName.equalsIgnoreCase("SHOWRECS")) {
						if (paramValue.equalsIgnoreCase("true")) {
							showRecs = true;
						} else
							showRecs = false;
					}

					line = (String) appLines.elementAt(compIndex++);
				}
			}

			// Report op 0 is a sum report
			if (reptype == AbstractReport.SUM) {
				SumReport sumReport = new SumReport(reportName, reportType,
						showRecs);
				sumReport.setTableName(tableName);
				sumReport.setDisplayCols(displayCols);
				sumReport.setOpCols(opCols);
				Report.addReport(sumReport, tableName);
			}

		}
	}

	public Displayable launch_application(String appName, Display display,
			Notifier notifier) throws MobileException {

		// Clear all handles
		Table.clearHandles();

		// Clear the Reports list
		Report.clearReports();

		// Read and process application file line by line
		readAndProcessApp(appName);

		return renderAppComponents(appName, display, notifier);

	}

	/**
	 * The same launch, from a start that runs one app only (standAlone) or from a chooser.
	 */
	public Displayable launch_application(String appName, Display display,
			Notifier notifier, boolean standAlone) throws MobileException {
		return launch_application(appName, display, notifier);
	}

	/**
	 * The vector holds flat (Byte type, String column) pairs per template, e.g. [CHARTWIDGET, "",
	 * CALENDARWIDGET, "Date"]. A chart always stores "" as its column.
	 */
	private void addtoTemplateWidgets(String templateName, byte widgetType,
			String colName) {
		if (templateWidgets == null)
			templateWidgets = new Hashtable();
		if (!templateWidgets.containsKey(templateName)) {
			Vector widgetVector = new Vector();
			widgetVector.addElement(new Byte(widgetType));
			widgetVector.addElement(colName);
			templateWidgets.put(templateName, widgetVector);
		} else {
			Vector widgetVector = (Vector) templateWidgets.get(templateName);
			widgetVector.addElement(new Byte(widgetType));
			widgetVector.addElement(colName);
			templateWidgets.put(templateName, widgetVector);
		}
	}

	private void processTemplateWidgets() {
		if (templateWidgets == null)
			return;
		for (int i = 0; i < app.components.size(); i++) {

			Component comp = (Component) app.components.elementAt(i);

			if (comp.getType() == WidgetFactory.MasterRecordViewer) {

				Hashtable param = comp.getWidgetParams();

				// The lookup uses the suffix-free table name that addComponent stored for
				// TemplateManager.
				if (templateWidgets.containsKey(param.get("TABLENAME"))) {
					Vector widgetParamVector = (Vector) templateWidgets
							.get(param.get("TABLENAME"));

					param.put("TEMPLATEWIDGETS", widgetParamVector);
				}
			}
		}

	}

	private String getAppTag() {
		if(!LMGlobals.launchApp)
			return "<LyteApp>";
		
		// The version is embedded in the tag only in launch mode, so validateAppTag must be called
		// in the same mode the file was written in.
		return "<LyteApp" + LMGlobals.lmVersion +">";
	}

	private boolean validateAppTag(String line) {
		boolean valid = false;
		
		if(LMGlobals.launchApp) {
			// The three characters after "<LyteApp" are compared with lmVersion, so a written tag
			// matches only when lmVersion is three characters long. A shorter tag gives fewer, so
			// the plain "<LyteApp>" gives ">" and is rejected.
			String ver = line.substring(new String("<LyteApp").length(),
					Math.min(line.length(), new String("<LyteApp").length() + 3));
			if(ver.equalsIgnoreCase(""))
				valid = true;
			if(ver.equalsIgnoreCase(LMGlobals.lmVersion))
				valid = true;
		}
		
		// Outside launch mode, only the exact version-free tag is accepted.
		if(!LMGlobals.launchApp && line.equals("<LyteApp>"))
			valid = true;
		
		return valid;
	}

}
