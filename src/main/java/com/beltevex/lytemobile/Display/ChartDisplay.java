/*
 * Draws counts from a Hashtable of String keys to Integer values as a full-canvas pie chart on
 * page 1 and as a scrollable percentage legend on page 2. keyPressed changes the page or the
 * scroll position and then repaints, and paint draws the current page. paintPieChart fills
 * legendData, legendColour and totalCount, which paintLegend reads, so the pie page must be
 * painted before the legend page. Back passes prevWidget to the notifier with
 * AbstractWidget.SWITCH.
 */
package com.beltevex.lytemobile.Display;

import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.widgets.AbstractWidget;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ChartDisplay extends Canvas implements CommandListener {

	Hashtable chartData;
	Notifier notifier;
	Displayable prevWidget;
	String tableName;
	int colour, incColour, mask, textColour;
	private Command backCmd;
	int page;
	int legendColour[];
	int totalCount;
	Vector legendData;
	/**
	 * startIndex is the first legend entry drawn. endIndex is one past the last entry drawn, and
	 * paintLegend sets it. Integer.MAX_VALUE means no legend has been measured yet.
	 */
	int startIndex, endIndex;

	public ChartDisplay(Hashtable chartData, Notifier notifier,
			Displayable prevWidget, String tableName) {

		colour = 0x000000;
		incColour = 0xFFFFFF;
		mask = 0x000F;
		textColour = 0x000000;
		backCmd = new Command("Back", Command.BACK, 0);
		page = 1;
		startIndex = 0;
		endIndex = Integer.MAX_VALUE;

		this.chartData = chartData;
		this.notifier = notifier;
		this.prevWidget = prevWidget;
		this.tableName = tableName;
		addCommand(backCmd);
		setCommandListener(this);

	}

	private void drawDownArrow(Graphics g) {
		int h = this.getHeight();
		int w = this.getWidth();
		int charWidth = g.getFont().charWidth(' ');

		// Draw an arrow
		g.setColor(textColour);
		g.fillTriangle(w - w / 16 - charWidth, h - h / 16 + 6 * charWidth, w
				- w / 16 - (2 * charWidth), h - h / 16, w - w / 16 + charWidth,
				h - h / 16);
	}

	private void drawUpArrow(Graphics g) {
		int h = this.getHeight();
		int w = this.getWidth();
		int charWidth = g.getFont().charWidth(' ');
		// Draw up arrow
		g.setColor(textColour);
		g.fillTriangle(w - w / 16 - charWidth, 0, w - w / 16
				- (2 * charWidth), h / 16, w - w / 16 + charWidth, h / 16);
	}

	protected void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// Get game action
		int code = getGameAction(keyCode);
		// Handle game action
		switch (code) {
		case Canvas.DOWN:
			// DOWN on the pie page only switches to the legend, because endIndex is reset to
			// MAX_VALUE and the scroll check below then fails.
			if (page == 1) {
				page = 2;
				startIndex = 0;
				endIndex = Integer.MAX_VALUE;
			}
			// Scrolls by one entry only while the last legend paint left entries undrawn. It
			// relies on legendData having been filled by a pie paint.
			if (page == 2 && endIndex < legendData.size()) {
				startIndex++;
			}
			break;
		case Canvas.UP:
			if (page == 2) {
				// UP at the top of the legend goes back to the pie page.
				if (startIndex == 0) {
					page = 1;
				} else
					startIndex--;
			}
			break;

		}
		repaint();
	}

	private void paintPieChart(Graphics g) {
		// Each key gets one colour. Both enumerations below walk the same unchanged Hashtable, so
		// legendData index j lines up with legendColour[j].
		legendColour = new int[chartData.size()];
		// Get size of the display
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());

		totalCount = 0;
		// Draw pie
		g.setColor(incColour);
		int startAngle = 0;
		int endAngle = 360;

		Enumeration dataKeys = chartData.keys();
		legendData = new Vector();
		while (dataKeys.hasMoreElements()) {
			String data = (String) dataKeys.nextElement();
			totalCount += ((Integer) chartData.get(data)).intValue();
			legendData.addElement(data);
		}

		// Add to canvas
		int i = 0;
		dataKeys = chartData.keys();
		// Starting again from colour on each paint gives the same palette every time, for example
		// 0, 20000 and 40000 for three slices.
		incColour = colour;
		while (dataKeys.hasMoreElements()) {
			g.setColor(incColour);
			legendColour[i++] = incColour;

			String data = (String) dataKeys.nextElement();
			int count = ((Integer) chartData.get(data)).intValue();

			// The sweep is proportional to the count and truncated. For example, counts 1 and 2
			// give 120 and 240 degrees.
			endAngle = (int) (new Float(360) / new Float(totalCount) * count);

			g.fillArc(0, 0, getWidth(), getHeight(), startAngle, endAngle);
			// fillArc takes a start angle and an arc extent, so the running startAngle places each
			// slice after the previous one.
			startAngle += endAngle;

			incColour += 20000;
		}
		drawDownArrow(g);
	}

	private void paintLegend(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		int fontHeight = g.getFont().getHeight();

		int i = 0;
		int x = 2 * g.getFont().charWidth(' ');
		int y = 0;
		// Each entry takes two font heights. Drawing stops at the end of the data or when the next
		// entry would run past the bottom.
		for (int j = startIndex; j < legendData.size()
				&& y + 3 * fontHeight <= getHeight(); j++) {
			String datum = (String) legendData.elementAt(j);
			float perCent = (((Integer) chartData.get(datum)).intValue()) * 100f / totalCount;		
			// keep two decimal places
			String temp = Float.toString(perCent);
			// This truncates to two decimals. For example, 33.333332 becomes "33.33333200", the
			// digits "33" are taken, and the result is 33 + 0.33 = 33.33. For 50.0, "50.000"
			// yields "00", which gives 50.0.
			temp = temp.concat("00");
			temp = temp.substring(temp.indexOf(".")+1, temp.indexOf(".")+3);
			perCent = (float)Math.floor(perCent) + Integer.valueOf(temp).intValue() / 100f;
			g.setColor(legendColour[j]);
			g.fillRect(x, y, 2 * g.getFont().charWidth(' '), fontHeight);
			x += (2 * g.getFont().charWidth(' '));
			g.setColor(textColour);
			g.drawString(" (" + Float.toString(perCent) + "%) "
					+ datum, x, y, Graphics.TOP | Graphics.LEFT);
			x = (2 * g.getFont().charWidth(' '));
			y += 2 * fontHeight;
			i++;
		}
		// keyPressed reads this to decide whether DOWN may scroll further.
		endIndex = startIndex + i;
		drawUpArrow(g);
		// The down arrow is drawn only when more entries remain below.
		if (endIndex != legendData.size()) {
			drawDownArrow(g);
		}
	}

	public void paint(Graphics g) {
		Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		g.setFont(textFont);

		if (page == 1)
			paintPieChart(g);

		if (page == 2)
			paintLegend(g);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.getLabel().equals("Back")) {
			// Back returns to prevWidget.
			notifier.notify(AbstractWidget.SWITCH, prevWidget);
		}
	}

}
