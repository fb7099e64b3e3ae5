package com.beltevex.lytemobile.appmetadata;

public class ApplicationFactory {
    
    /**
     * Provides list of Applications(an array of Strings). 
     */
    public static String[] getApplicationList() {
        String[] appList = getAppNameList();

        for (int i = 0;i < appList.length;i++) {
            AbstractApplication app = getApp(appList[i]);
            // Each entry becomes the name, author and description, separated by newlines.
            appList[i] = appList[i].concat(new StringBuffer().append('\n')
                .append(app.getAuthor()).append('\n')
                .append(app.getDescription()).toString());
        }
        return appList;
    }    

    /**
     * The bare names of the ready-made Applications.
     */
    public static String[] getAppNameList() {
        // Every name here must be matched in getApp. An unmatched name gives null there, and
        // app.getAuthor() in getApplicationList then throws NullPointerException.
        String[] appList = {"LifeTracker", "KirKet", "InfoVault", "FitnessViewer", "TimeLogger","ProjectManager",
            "RetailInventory", "QuoteGenerator", "LeadManager", "ExpenseTracker"};
        return appList;
    }

    /**
     * Retrieves an Application whose name is given as an argument.
     * @param appName Application name.
     */
    public static AbstractApplication getApp(String appName) {
        AbstractApplication app = null;
    // Matching ignores case, but the name is passed on exactly as given, so it becomes the radlet
    // and directory name unchanged. Unknown names give null.
    if (appName.equalsIgnoreCase("FitnessViewer")) {
        app = new Fitness(appName);
    }
    if (appName.equalsIgnoreCase("ProjectManager")) {
        app = new uPlan(appName);
    }
    if (appName.equalsIgnoreCase("InfoVault")) {
        app = new mStash(appName);
    }

    if (appName.equalsIgnoreCase("LifeTracker")) {
        app = new zenLife(appName);
    }
    if (appName.equalsIgnoreCase("KirKet")) {
        app = new mCric(appName);
    }
    if (appName.equalsIgnoreCase("TimeLogger")) {
        app = new timeTracker(appName);
    }
    if (appName.equalsIgnoreCase("RetailInventory")) {
        app = new RetailInventory(appName);
    }
    if (appName.equalsIgnoreCase("QuoteGenerator")) {
        app = new uQuote(appName);
    }
    if (appName.equalsIgnoreCase("LeadManager")) {
        app = new LeadOpps(appName);
    }
    if (appName.equalsIgnoreCase("ExpenseTracker")) {
        app = new Expense(appName);
    }
        return app;
    }
    
}
