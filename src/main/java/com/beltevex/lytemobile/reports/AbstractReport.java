/*
 * Holds the settings of one report as plain mutable properties: the table it belongs to, its name
 * and name type, a type code, the columns to display and to operate on, and whether records are
 * shown. Each getter and setter reads or writes its field directly with no checks, so any value,
 * null included, is accepted.
 */
package com.beltevex.lytemobile.reports;

public class AbstractReport {

/**
 * The only report type code defined here; SumReport assigns it in its constructor.
 */
public static final byte SUM = 0;

protected String tableName;

private String reportName;
private String reportNameType;

/**
 * Protected, like tableName and showRecs, so subclasses can set it without going through the
 * setter.
 */
protected byte reportType;
private String displayCols;
private String opCols;
protected boolean showRecs;
/**
 * @return the displayCols
 */
public String getDisplayCols() {
	return displayCols;
}


public void setDisplayCols(String displayCols) {
	this.displayCols = displayCols;
}


/**
 * @return the opCols
 */
public String getOpCols() {
	return opCols;
}


public void setOpCols(String opCols) {
	this.opCols = opCols;
}


/**
 * @return the tableName
 */
public String getTableName() {
	return tableName;
}

/**
 * @param tableName the tableName to set
 */
public void setTableName(String tableName) {
	this.tableName = tableName;
}

/**
 * @return the reportName
 */
public String getReportName() {
	return reportName;
}


public void setReportName(String reportName) {
	this.reportName = reportName;
}


/**
 * @return the reportNameType
 */
public String getReportNameType() {
	return reportNameType;
}


public void setReportNameType(String reportNameType) {
	this.reportNameType = reportNameType;
}


/**
 * @return the reportType
 */
public byte getReportType() {
	return reportType;
}


public void setReportType(byte reportType) {
	this.reportType = reportType;
}


/**
 * @return the showRecs
 */
public boolean isShowRecs() {
	return showRecs;
}


public void setShowRecs(boolean showRecs) {
	this.showRecs = showRecs;
}



}
