package com.beltevex.lytemobile.widgets;

import javax.microedition.lcdui.Display;

/**
 * All Widgets Should implement this
 * 
*/
public interface Widget {    
    /**
     * Builds this widget's screen content for the given display.
     */
    public void render(Display disp);
}
