/*
 * Holds colours as 24-bit RGB hex integers with no alpha byte, in static fields any code can
 * reassign.
 */
package com.beltevex.lytemobile.kaos;

public class Theme{

    public static int background = 0xe7e565;
    public static int foreground = 0xcc6600;
    public static int lightColor = 0xedc511;
    public static int highlight = 0xcdcb35;

    public static int ALT1 = 0xFFFF80;		//lightYellow
    public static int ALT2 = 0xFFFF80;		//lightYellow
}
