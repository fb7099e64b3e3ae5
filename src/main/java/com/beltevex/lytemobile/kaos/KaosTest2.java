/*
 * Starts the MIDlet by showing a KList demo canvas as the current screen.
 */
package com.beltevex.lytemobile.kaos;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public class KaosTest2 extends KaosDisplay {
	public void startApp() {
		Display display = Display.getDisplay(this);
		Canvas c = new KList("KList Demo", display);
		((KList) c).render();
		display.setCurrent(c);
		c.repaint();
	}
}
