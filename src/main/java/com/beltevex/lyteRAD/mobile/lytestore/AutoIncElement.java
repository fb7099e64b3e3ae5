/*
 * Holds a named auto-increment element whose counter starts at 1 and hands out successive values.
 */
package com.beltevex.lyteRAD.mobile.lytestore;

public class AutoIncElement extends Element {

    private int colVal = 0;

    public AutoIncElement(String name) {
        super(name, MetaData.AUTOINC);
        colVal = 1;
    }

    public int getColVal() {
        return colVal;
    }

    public void resetColVal() {
        this.colVal = 1;
    }

    public void setColVal(int colVal) {
        this.colVal = colVal;
    }

    /**
     * Returns the current value, then advances it: with colVal 1, the call returns 1 and leaves 2
     * for the next call.
     */
    public int setNextColValue() {
        return this.colVal++;
    }

    /**
     * Equal only when name, type and current counter all match, so advancing either counter breaks
     * equality.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof AutoIncElement) {
            AutoIncElement element = (AutoIncElement) obj;
            if (element.getName().equals(name) &&
                    element.getType() == type && element.getColVal() == colVal) {
                result = true;
            }
        }
        return result;
    }
}
