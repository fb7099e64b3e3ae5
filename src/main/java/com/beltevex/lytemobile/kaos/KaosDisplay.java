/*
 * Builds a demo table on startup. It gets the MIDlet's Display and declares two identical sets of
 * eight typed fields in one MetaData. It fills 25 Records from that MetaData into a Vector, then
 * creates a KTable canvas and shows it through setDisplay.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Demo MIDlet that builds sample metadata and 25 records and shows a KTable.
 */
public class KaosDisplay extends MIDlet {
	/**
	 * Assigned only in startApp; setDisplay dereferences it, so setDisplay must not run before
	 * startApp.
	 */
	Display display;

	/**
	 * The MIDP lifecycle can call startApp again after pauseApp; each call rebuilds all records
	 * and creates a new canvas.
	 */
	public void startApp() {
		display = Display.getDisplay(this);
		Vector v = new Vector();
		// Fields are added in order, and records later set values by field name, so each name
		// passed to set must match a name added here.
		MetaData md = new MetaData();
		// Type codes pick KTable column widths. For example, LARGETEXT gets 20 characters and AUTOINC gets 6.
		md.add("Id", MetaData.AUTOINC);
		md.add("Male", MetaData.BOOLEAN);
		md.add("Name", MetaData.STRING);
		md.add("Date Of Birth", MetaData.DATE);
		md.add("Worth", MetaData.FLOAT);
		md.add("Age", MetaData.INTEGER);
		md.add("Notes", MetaData.LARGETEXT);
		md.add("Category", MetaData.LINK);
		
		// The repeated set doubles the column width to 2 × 80 = 160 'w' widths, which exercises
		// horizontal paging.
		md.add("Id1", MetaData.AUTOINC);
		md.add("Male1", MetaData.BOOLEAN);
		md.add("Name1", MetaData.STRING);
		md.add("Date Of Birth1", MetaData.DATE);
		md.add("Worth1", MetaData.FLOAT);
		md.add("Age1", MetaData.INTEGER);
		md.add("Notes1", MetaData.LARGETEXT);
		md.add("Category1", MetaData.LINK);
		// i runs from 0 to 24, so Id and Id1 take the values "0" through "24".
		for (int i = 0; i < 25; i++) {
			Record rec = new Record(md);
			rec.set("Id", String.valueOf(i));
			// Odd i gives "True": i = 3 gives 3 % 2 = 1, and i = 4 gives "False".
			rec.set("Male", ((i % 2) > 0) ? "True" : "False");
			rec.set("Name", "SomeName" + String.valueOf(i));
			rec.set("Date Of Birth", "12.12.2008");
			rec.set("Worth", "99.99");
			rec.set("Age", "30");
			rec
					.set(
							"Notes",
							"Building new partnerships between researchers and practitioners may be the beginning of a new era in applying technology"
									+ "in health care. New linkages can be formed where both groups are working together on the same project. The"
									+ "researcher views it as a data collection project to support their studies and the practitioner views the project to support"
									+ "their technology implementations. Success is measured on how quickly the partnership can achieve a positive and global"
									+ "impact in health care.");
			rec.set("Category", "BigLink");
			
			rec.set("Id1", String.valueOf(i));
			// Holds the opposite of Male for each record.
			rec.set("Male1", ((i % 2) > 0) ? "False" : "True");
			rec.set("Name1", "SomeName" + String.valueOf(i));
			rec.set("Date Of Birth1", "12.12.2008");
			rec.set("Worth1", "99.99");
			rec.set("Age1", "30");
			rec
					.set(
							"Notes1",
							"Building new partnerships between researchers and practitioners may be the beginning of a new era in applying technology"
									+ "in health care. New linkages can be formed where both groups are working together on the same project. The"
									+ "researcher views it as a data collection project to support their studies and the practitioner views the project to support"
									+ "their technology implementations. Success is measured on how quickly the partnership can achieve a positive and global"
									+ "impact in health care.");
			rec.set("Category1", "BigLink");
			
			v.addElement(rec);
		}

		// The KTable receives only a title and the Display.
		Canvas c = new KTable("KTable Demo", display);
		setDisplay(c);

	}

	public void setDisplay(Canvas c) {
		// The canvas is made current first, then asked to repaint.
		display.setCurrent(c);
		c.repaint();
	}

	/**
	 * Nothing is held that needs releasing on pause.
	 */
	public void pauseApp() {
	}

	/**
	 * Empty, so an unconditional or conditional destroy needs no cleanup here.
	 */
	public void destroyApp(boolean unconditional) {
	}
}
