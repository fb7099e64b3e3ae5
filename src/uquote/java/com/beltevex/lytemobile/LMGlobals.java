/*
 * Holds settings shared across the whole process as public static fields: the app to launch,
 * directory paths, the edition flag, the version, and fixed folder names, file extensions and
 * labels. Non-final fields can be reassigned by any code.
 */
package com.beltevex.lytemobile;

public class LMGlobals{

    public static boolean launchApp = true;
    public static String appToLaunch = "uQuote";
    public static String lyteMobileSettingsDir;
    public static String lyteMobileDir;
    public static boolean isPro = false;
    public static String lmVersion = "2.4";

    /**
     * Unlike the subfolder names below, this base folder name is not final, and it ends in a slash
     * like them.
     */
    public static String lyteCubeDirName = "lytemobile/";
    public static final String lyteAppExtension = ".mobile";
    public static final String lyteTableExtension = ".dat";
    public static final String lyteMobileAppDir = "mobileapps/";
    public static final String lyteMobileDataDir = "mobiledata/";
    public static final String lyteMobilephotosDir = "pics/";
    public static final String lyteMobileExportDir = "export/";
    public static final String defaultValue = "<Empty>";
    public static final String lmDirLabel = "LMDir:";
    public static final String lmPasswordLabel = "Password:";
    public static int maxRecCount = 39;
}
