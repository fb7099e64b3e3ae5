package com.beltevex.lytemobile.kaos;

/**
 * One screenful of rows, as 1-based first and last row numbers. Widgets keep their pages in a
 * Vector so that paging back reuses the stored bounds.
 */
public class PageView {

    private int firstRow;
    private int lastRow;

    public PageView(int firstRow) {
        this.firstRow = firstRow;
        this.lastRow = firstRow;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public void setLastRow(int lastRow) {
        this.lastRow = lastRow;
    }
}
