/*
 * Supplies the app for the current launch: an AppMetaData named from LMGlobals with the help name
 * "Help", and an AppInstHelp as its help.
 */
package com.beltevex.appsack.appmetadata;

import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.appmetadata.AppHelp;

public class ApplicationFactory {
	public static AbstractApplication getApp(){
		return new AppMetaData(LMGlobals.appToLaunch,"Help");
	}
	
	public static AppHelp getAppHelp(String helpName){
		return new AppInstHelp();
	}
}
