/*
 * Pairs a column name with the file name of an image.
 */
package com.beltevex.lytemobile.utils;

public class CapturedImage {
	public String colName;
	public String imageFileName;
}
