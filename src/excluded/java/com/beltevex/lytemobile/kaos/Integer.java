/*
 * Boxes one int in an object whose value any holder can change.
 */
package com.beltevex.lytemobile.kaos;

public class Integer {

    /**
     * Public and non-final, so shared references see each update.
     */
    public int number;
    public Integer(int num)
    {
        number=num;
    }

    
}
