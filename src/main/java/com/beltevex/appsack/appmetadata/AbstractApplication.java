/*
 * Base for an installable application: subclasses supply install steps and descriptive text, while
 * the name in appToLaunch serves as both the app name and its directory.
 */
package com.beltevex.appsack.appmetadata;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;

public abstract class AbstractApplication {
	/**
	 * Starts empty, so getAppDir returns "/" until a subclass sets a name.
	 */
	String appToLaunch ="";
	String helpAppName = null;
	public abstract void install() throws MobileException;
	public abstract void createDatabase() throws MobileException;
	public abstract void createRadlet() throws MobileException;
	public abstract String getAuthor();
	public abstract String getDescription();
	public abstract String getCategory();
	
	public String getAppName(){
		return appToLaunch;
	}
		
	public String getAppDir(){
		return appToLaunch+"/";
	}	
	
	public String getHelpAppName(){
		return this.helpAppName;
	}
	
	public void setHelpAppName(String helpAppName){
		this.helpAppName = helpAppName;
	}
}
