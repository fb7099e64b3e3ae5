/*
 * Holds global, mutable colour settings as static 0xRRGGBB ints.
 */
package com.beltevex.lytemobile.kaos;

public class Theme {
	public static int background = 0x8190C1;
	public static int foreground = 0xFFFFFF;
	public static int lightColor = 0x4D62BA;
	public static int highlight = 0x6A7FDB;

	/**
	 * ALT1 and ALT2 hold the same colour.
	 */
	public static int ALT1 = 0x9BB8F4; 
	public static int ALT2 = 0x9BB8F4; 
}
