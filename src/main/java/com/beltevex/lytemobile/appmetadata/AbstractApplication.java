package com.beltevex.lytemobile.appmetadata;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;

/**
 * Subclasses set radletName in their constructor, and it also names the app directory. install
 * covers a first run; createRadlet alone covers a version mismatch.
 */
public abstract class AbstractApplication {

    /**
     * Installs a radlet into mobile device.
     */
    public abstract void install() throws MobileException;

    /**
     * Creates database(tables) into mobile device
     */
    public abstract void createDatabase() throws MobileException;

    /**
     * Creates radlet file into mobile device.
     */
    public abstract void createRadlet() throws MobileException;

    /**Radlet name.*/
    String radletName = "";

    /**
     * To retrieve author's name.
     * @return author.
     */
    public abstract String getAuthor();

    /**
     * To retrieve description.
     * @return description.
     */
    public abstract String getDescription();

    /**
     * To retrieve category.
     * @return category.
     */
    public abstract String getCategory();

    /**
     * To retrieve Application/Radlet name.
     * @return application name.
     */    
    public String getAppName() {
        return radletName;
    }

    /**
     * To retrieve directory name.
     * @return directory name.
     */
    public String getAppDir() {
        // For example, "ExpenseTracker" gives "ExpenseTracker/".
        return radletName + "/";
    }
}
