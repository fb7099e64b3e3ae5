/*
 * Builds a report tagged with the SUM type code, the given names and record flag.
 */
package com.beltevex.lytemobile.reports;

public class SumReport extends AbstractReport {

	public SumReport(String reportName, String reportNameType, boolean sRecs) {
		reportType = SUM;
		showRecs = sRecs;
		super.setReportName(reportName);
		super.setReportNameType(reportNameType);
	}
	
}
