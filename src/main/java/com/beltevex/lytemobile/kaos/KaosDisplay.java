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
	Display display;

	public void startApp() {
		display = Display.getDisplay(this);
		Vector v = new Vector();
		MetaData md = new MetaData();
		// Type codes pick KTable column widths. For example, 9 gets 20 characters and 8 gets 6.
		md.add("Id", (byte) 8);
		md.add("Male", (byte) 4);
		md.add("Name", (byte) 3);
		md.add("Date Of Birth", (byte) 5);
		md.add("Worth", (byte) 2);
		md.add("Age", (byte) 1);
		md.add("Notes", (byte) 9);
		md.add("Category", (byte) 6);
		
		// The repeated set doubles the column width to 2 × 80 = 160 'w' widths, which exercises
		// horizontal paging.
		md.add("Id1", (byte) 8);
		md.add("Male1", (byte) 4);
		md.add("Name1", (byte) 3);
		md.add("Date Of Birth1", (byte) 5);
		md.add("Worth1", (byte) 2);
		md.add("Age1", (byte) 1);
		md.add("Notes1", (byte) 9);
		md.add("Category1", (byte) 6);
		for (int i = 0; i < 25; i++) {
			Record rec = new Record(md);
			rec.set("Id", String.valueOf(i));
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

		Canvas c = (Canvas) new KTable("KTable Demo", display);
		setDisplay(c);

	}

	public void setDisplay(Canvas c) {
		// The canvas is made current first, then asked to repaint.
		display.setCurrent(c);
		c.repaint();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
