package com.beltevex.appsack.appmetadata;

import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.appmetadata.AppHelp;

public class ApplicationFactory {
	/**
	 * Always a new AppMetaData named from LMGlobals.appToLaunch.
	 */
	public static AbstractApplication getApp(){
		AbstractApplication app=null;		
		app = new AppMetaData(LMGlobals.appToLaunch,"Help");
		return app;
	}
	
	/**
	 * helpName is not used; the result is always a new AppInstHelp.
	 */
	public static AppHelp getAppHelp(String helpName){
		AppHelp appHelp=null;
		
			appHelp = new AppInstHelp();
		return appHelp;
	}
}
