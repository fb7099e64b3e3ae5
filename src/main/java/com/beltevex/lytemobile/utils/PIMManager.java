/*
 * Adds one calendar event through the optional PIM API: writeRec checks that the API is present,
 * opens the event list write-only, sets each field the list supports, commits, and closes the
 * list. Any failure along the way reaches the caller as a MobileException.
 */
package com.beltevex.lytemobile.utils;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;

import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;

public class PIMManager {
	PIM pimInstance = null;
	private void verifyPIMSupport() throws MobileException
	{
		// A null property means the device has no PIM API, so the call stops before
		// PIM.getInstance is reached.
		String version = System.getProperty("microedition.pim.version");
        if (version == null) {
            throw new MobileException(
                "Event List Not Supported on this Phone.");
        }
	}
	public void writeRec(long stDate,long endDate,String summary,String notes,boolean setAlarm,int alarm) throws MobileException
	{
		EventList evtList;
		Event event;
		try
		{
			verifyPIMSupport();
			pimInstance = PIM.getInstance();
			
			evtList = (EventList)pimInstance.openPIMList(PIM.EVENT_LIST,PIM.WRITE_ONLY);
			event = evtList.createEvent();
			// Fields the device's list does not support are left unset rather than failing the
			// commit.
			if(evtList.isSupportedField(Event.SUMMARY))
				event.addString(Event.SUMMARY, Event.ATTR_NONE, summary);
			if(evtList.isSupportedField(Event.NOTE))
				event.addString(Event.NOTE, Event.ATTR_NONE, notes);
			if(evtList.isSupportedField(Event.START))
				event.addDate(Event.START, Event.ATTR_NONE, stDate);
			if(evtList.isSupportedField(Event.END))
				event.addDate(Event.END, Event.ATTR_NONE, endDate);
			if(setAlarm)
			{
				if(evtList.isSupportedField(Event.ALARM))
				{
					event.addInt(Event.ALARM, Event.ATTR_NONE, alarm);
				}
			}
			event.commit();
			evtList.close();
			evtList = null;
			
		}catch(Exception ex){
			throw new MobileException("Could not add Event."+ex.getMessage());
		}
	}
}
