/*
 * Walks the user through a three-step form that builds a SumReport. Step 1 reads the name, the
 * description and the show-records flag. Ok then opens a GetTableNameParam picker, and its
 * PARAMTABLELIST reply through notify stores the table and moves to step 2. Step 2 lists every
 * column of that table for display, step 3 lists the numeric display columns for summing, and the
 * last Ok passes the finished report to the notifier as NEWREPORT. The step field and the single
 * ShowRecsCG choice group are shared by render, validate and commandAction, so render must run
 * again after each step change.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.reports.AbstractReport;
import com.beltevex.lytemobile.reports.SumReport;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class SumReportWidget extends AbstractWidget implements CommandListener, Notifier {
	/**
	 * Current wizard step, from 1 to 3; it selects what render shows and what validate reads, and
	 * only notify (to 2) and commandAction (to 3) advance it.
	 */
	int step = 1;

	private TextField reportNameField = new TextField("ReportName", "", 10, TextField.ANY);

	private TextField reportDescField = new TextField("Description", "", 10, TextField.ANY);

	/**
	 * One choice group reused by every step: first the show-records box, then the display columns,
	 * then the sum columns, emptied and refilled on each render.
	 */
	private ChoiceGroup ShowRecsCG = new ChoiceGroup("", ChoiceGroup.MULTIPLE);

	private String reportName = "";

	private String reportDescription = "";

	private boolean showrecs = true;

	private String tableName = "";

	/**
	 * Selected display column names, each followed by a comma, e.g. "Name,Qty,".
	 */
	private String displayCols = "";

	private String opCols = "";

	private Display display;

	public SumReportWidget(String title, Notifier notifier) {
		super(title, notifier);
	}

	public void render(Display display) {
		// The form is rebuilt from empty on every call, because the same widget is rendered again
		// for steps 2 and 3.
		this.deleteAll();
		this.append(this.imgHeaderItem);
		this.display = display;

		if (step == 1) {

			/*
			 * Step 1 - Collect basic report parameters.
			 */
			ShowRecsCG.deleteAll();
			ShowRecsCG.setLabel("");
			ShowRecsCG.append("Show Records", null);
			this.append(reportNameField);
			this.append(reportDescField);
			this.append(ShowRecsCG);

		}
		if (step == 2) {
			/*
			 * Step 2 - Collect Display Columns for Sum.
			 */
			ShowRecsCG.setLabel("Display Columns");
			ShowRecsCG.deleteAll();
			String tName = "";
			// A table picked as a template carries a "<Template>" suffix, which is cut off before
			// the lookup, so "Orders<Template>" gives "Orders".
			if (tableName.endsWith("<Template>"))
				tName = tableName.substring(0, tableName.indexOf("Template") - 1);
			else
				tName = tableName;
			Table table = Table.getHandle(tName);
			for (int i = 0; i < table.metaData.getNumCols(); i++) {
				Element element = table.metaData.getElement(i);
				ShowRecsCG.append(element.getName(), null);
			}
			this.append(ShowRecsCG);
		}

		if (step == 3) {
			/*
			 * Step 3 - Collect Sum Columns among the numeric display columns.
			 */
			ShowRecsCG.setLabel("Sum Columns");
			ShowRecsCG.deleteAll();
			String tName = "";
			if (tableName.endsWith("<Template>"))
				tName = tableName.substring(0, tableName.indexOf("Template") - 1);
			else
				tName = tableName;
			Table table = Table.getHandle(tName);
			for (int i = 0; i < table.metaData.getNumCols(); i++) {
				Element element = table.metaData.getElement(i);
				// displayCols is a comma list, matched here by substring; only INTEGER or FLOAT
				// columns are offered as sum columns.
				if (displayCols.indexOf(element.getName()) >= 0) {
					if (element.getType() == MetaData.INTEGER || element.getType() == MetaData.FLOAT)
						ShowRecsCG.append(element.getName(), null);
				}
			}
			this.append(ShowRecsCG);
		}

		// Each rerender adds the same commands again; under MIDP, adding a command that is already
		// on a Displayable has no effect.
		this.addCommand(this.backCmd);
		this.addCommand(this.okCommand);
		this.setCommandListener(this);

	}

	private void validate() throws MobileException {

		if (step == 1) {
			/*
			 * Step 1 - Collect basic report parameters.
			 */
			if (reportNameField.getString().equals("") || reportDescField.getString().equals(""))
				throw new MobileException("Field cannot be left blank.");
			reportName = reportNameField.getString().trim();
			reportDescription = reportDescField.getString().trim();
			// Index 0 is the lone "Show Records" entry that render appends in step 1.
			showrecs = ShowRecsCG.isSelected(0);

		}
		if (step == 2) {
			/*
			 * Step 2 - Collect Display Columns for Sum.
			 */
			for (int i = 0; i < ShowRecsCG.size(); i++) {
				if (ShowRecsCG.isSelected(i))
					displayCols = displayCols.concat(ShowRecsCG.getString(i) + ",");
			}
			if (displayCols.equals(""))
				throw new MobileException("Choose Atleast one column.");
		}

		if (step == 3) {
			/*
			 * Step 3 - Collect Sum Columns for Report.
			 */
			for (int i = 0; i < ShowRecsCG.size(); i++) {
				if (ShowRecsCG.isSelected(i))
					opCols = opCols.concat(ShowRecsCG.getString(i) + ",");
			}
			if (opCols.equals(""))
				throw new MobileException("Choose Atleast one column.");
		}

	}

	private AbstractReport createReport() {
		SumReport report = new SumReport(reportName, reportDescription, showrecs);
		// tableName goes in as chosen, including any "<Template>" suffix that render removes for
		// its own lookups.
		report.setTableName(tableName);
		report.setDisplayCols(displayCols);
		report.setOpCols(opCols);
		return report;
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals("Ok")) {
			try {

				// validate runs before any step branch, so a blank field or an empty selection
				// goes to the message widget and the step does not change.
				validate();

				if (step == 1) {
					/*
					 * Step1 - Ask user to choose a table
					 */
					AbstractWidget gettableName = new GetTableNameParam("Select Table", this);
					Hashtable params = new Hashtable();
					// SELECTONE asks the picker for a single table; its answer comes back through
					// notify, not here.
					params.put("SELECTONE", "true");
					gettableName.setParameters(params);
					gettableName.setPreviousWidget(this);
					gettableName.render(display);
					notifier.notify(AbstractWidget.SWITCH, gettableName);

				}

				else if (step == 2) {
					/*
					 * Step2 - Display Columns chosen, now ask user to choose the Sum Columns.
					 */
					step = 3;
					this.render(display);
					notifier.notify(AbstractWidget.SWITCH, this);

				}

				else if (step == 3) {
					/*
					 * Step3 - Create the report and hand it to the notifier.
					 */
					AbstractReport report = createReport();
					notifier.notify(AbstractWidget.NEWREPORT, report);

				}

			} catch (MobileException ex) {
				((MessageWidget) msgWidget).setMessage(ex.getMessage());
				((MessageWidget) msgWidget).setPreviousWidget(this);
				notifier.notify(AbstractWidget.SWITCH, msgWidget);
			}
		}

		if (c.getLabel().equals("Back")) {
			notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
		}
	}

	public void notify(byte evt, Object obj) {

		switch (evt) {

		case AbstractWidget.SWITCH:
			// Screen switches requested by the table picker are passed up to this widget's own
			// notifier.
			notifier.notify(AbstractWidget.SWITCH, obj);
			break;

		case AbstractWidget.PARAMTABLELIST:

			// Event 13 carries a Vector of names; with SELECTONE only the first element is used.
			// Cancel (null) or no table chosen comes back to this form.
			if (obj == null || ((Vector) obj).size() < 1) {
				notifier.notify(AbstractWidget.SWITCH, this);
				break;
			}
			tableName = (String) ((Vector) obj).elementAt(0);
			// The wizard reaches step 2 only here, after a table name has been stored.
			this.step = 2;
			this.render(display);
			notifier.notify(AbstractWidget.SWITCH, this);
			break;

		default:
			break;

		}

	}

}
