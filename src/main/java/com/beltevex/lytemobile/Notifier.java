package com.beltevex.lytemobile;

/**
 * the interface is used by widgets to notify the Application Graphical User
 * Interface to load a Graphical User Interface screen or perform other actions.
 *
 */
public interface Notifier
{
	/**
	 * Notifies the Graphical User Interface controlling program to perform one of a number of 
	 * actions
	 * @param command byte command code
	 * @param parameters commands may have a parameter eg. a screen to load 
	 * or the command itself
	 */
	public void notify(byte command, Object parameters);
}
