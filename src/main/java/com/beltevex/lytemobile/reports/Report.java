/*
 * Keeps one static registry, shared by all callers, of reports grouped by table name, with keys
 * lowercased so lookups ignore case.
 */
package com.beltevex.lytemobile.reports;

import java.util.Hashtable;
import java.util.Vector;

public class Report {

	private static Hashtable reports = null;

	public static Vector getReport(String tablename) {
		Vector reportVector = null;
		if (reports != null)
			reportVector = (Vector) reports.get(tablename.toLowerCase());
		// Null when nothing was ever added, when the table has no reports, or after clearReports.
		return reportVector;
	}

	public static void addReport(AbstractReport report, String tableName) {
		Vector reportVector = null;
		if (reports != null) {/* do nothing */
		} else {
			reports = new Hashtable();
		}
		reportVector = (Vector) reports.get(tableName.toLowerCase());

		if (reportVector == null) {
			reportVector = new Vector();
			reports.put(tableName.toLowerCase(), reportVector);
		}
		reportVector.addElement(report);
	}
	
	public static void clearReports(){
		if (reports != null)
			reports.clear();
	}

}
