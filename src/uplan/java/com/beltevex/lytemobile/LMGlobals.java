/*
 * Mutable static flags and settings, plus fixed directory names, file extensions and labels, kept
 * as global state for the whole app.
 */
package com.beltevex.lytemobile;

public class LMGlobals {
	public static boolean launchApp=true;
	public static String appToLaunch="uPlan";
	public static boolean isPro=false;
	public static String lmVersion="2.4";
 
	/**
	 * These two have no initializer, so they stay null until assigned.
	 */
	public static String lyteMobileSettingsDir;
	public static String lyteMobileDir;
	public static int maxRecCount=39;

	/**
	 * Not final, unlike the directory names below, so it can be reassigned.
	 */
	public static String lyteCubeDirName="lytemobile/";
	public static final String lyteAppExtension = ".mobile";
	public static final String lyteTableExtension = ".dat";
	/**
	 * Each directory name ends with a slash, so appending a child name gives a path.
	 */
	public static final String lyteMobileAppDir="mobileapps/";
	public static final String lyteMobileDataDir="mobiledata/"; //Contains the data files
	public static final String lyteMobilephotosDir="pics/"; //Contains the photos subdirectory
	public static final String lyteMobileExportDir="export/";
	
	public static final String defaultValue="<Empty>";

	public static final String lmDirLabel = "LMDir:";
	public static final String lmPasswordLabel = "Password:";
	
}
