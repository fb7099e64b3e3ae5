/*
 * Shared static values for the app: launch flags, version text, a record limit, directory names
 * and the labels used in settings lines. Table adds lyteTableExtension to a table name to name its
 * file, and LoadApp reads the installation label to decide whether to install the apps.
 */
package com.beltevex.lytemobile;

public class LMGlobals {
    
    /**
     * When true, LoadApp.run does nothing and leaves its screen null.
     */
    public static boolean launchApp = false;
    
    public static String appToLaunch = "lyteMobile";    

    public static boolean isPro = false; 

    public static String lmVersion = "2.6";    

    public static boolean notAdModel = true;
    
    public static int maxRecCount = 15;

    public static String lyteMobileSettingsDir ;
    
    public static String lyteMobileDir ;
    
    public static String lyteCubeDirName = "lytemobile/";

    public static final String lyteAppExtension = ".mobile";

    /**
     * Table.open adds this to the table name to form the file name.
     */
    public static final String lyteTableExtension = ".dat";

    public static final String lyteMobileAppDir = "mobileapps/";
    
    public static String lyteMobileDataDir = "mobiledata/";

    public static final String lyteMobilephotosDir = "pics/";
    
    public static final String lyteMobileExportDir = "export/";

    public static final String lyteMobileAdvtDir = "advt/";

    //Default values for various conditions in lytemobile reuseables
    public static final String defaultValue = "<Empty>";
    
    public static final String lmDirLabel = "LMDir:";
    
    public static final String lmPasswordLabel = "Password:";
    
    public static final String lmStartRadlet = "StartApp:";

    /**
     * LoadApp takes any non-empty value stored under this label as installed.
     */
    public static final String lmlyteMobileInstallationLabel = "Installation:";

    public static final String adFileName = "advt";
}
