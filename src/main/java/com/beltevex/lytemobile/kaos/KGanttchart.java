/*
 * Widget that keeps only its previous widget for back navigation; painting draws nothing and every
 * key press is ignored.
 */
package com.beltevex.lytemobile.kaos;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class KGanttchart extends AbstractWidget{

	public KGanttchart(String title, Display display, AbstractWidget prevWidget,String tableName, String startCol, String endCol) {
		super(title, display);
		
		this.previousWidget=prevWidget;
		
	}

	protected void paint(Graphics g) {		
		
		
	}

	public void keyPressed(int keyCode) {}
	
}
