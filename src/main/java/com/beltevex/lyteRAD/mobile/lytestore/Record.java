/*
 * Holds one row in a Vector where slot 0 is the flags word and slot i + 1 holds column i,
 * resolving names through MetaData. Each set adds an estimate of the value's serialized size,
 * chosen from its class name, to lengthInBytes.
 */
package com.beltevex.lyteRAD.mobile.lytestore;

import java.util.Date;
import java.util.Vector;

public class Record
{
    
	public Vector items;
    private MetaData metaData = null;
    public int lengthInBytes = 0;
	
    /** Creates a new instance of Record */
    public Record(MetaData metaData)
    {
        this.metaData = metaData;
        items = new Vector();
        // One extra slot for the flags, which start as CLEARFLAG.
        items.setSize(metaData.getNumCols() + 1);
        items.setElementAt(new Integer(metaData.CLEARFLAG), 0);
    }
    
    public Object get(String colName)
    {
        int i = metaData.getColNum(colName);
        // An unknown name makes getColNum return -1, so slot 0, the flags word, comes back.
        return items.elementAt(i + 1);
    }
    public void upDateFlags(int flags) {
        items.setElementAt(new Integer(flags), 0);
    }
    
    public int getFlags() {
        return ((Integer)items.elementAt(0)).intValue();
    }
    
    public Object get(int pos)
    {
        // pos is a column number, shifted past the flags slot.
        return items.elementAt(pos + 1);
    }
    
    public void set(int pos, Object obj)
    {
        // pos is a raw slot index here, unlike get(int): column i is slot i + 1, and slot 0
        // replaces the flags.
        items.setElementAt(obj, pos);
        String objType = obj.getClass().getName();
        // Sizes are added on each call; a String adds its length plus SHORTSIZE, so "abc" adds 5,
        // and a Date adds LONGSIZE.
        if (objType.endsWith("Integer")) {
            lengthInBytes += metaData.INTSIZE;
        } else
            if (objType.endsWith("Float")) {
            lengthInBytes += metaData.FLOATSIZE;
        } else
            if (objType.endsWith("Short")) {
            lengthInBytes += metaData.SHORTSIZE;
        } else
            if (objType.endsWith("Boolean")) {
            lengthInBytes += metaData.BOOLSIZE;
        } else
            if (objType.endsWith("String")) {
            lengthInBytes += ((String)obj).length();
            lengthInBytes += metaData.SHORTSIZE;
        } else
            if (objType.endsWith("Long")) {
            lengthInBytes += metaData.LONGSIZE;
        } else
            if (objType.endsWith("Date")) {
            lengthInBytes += metaData.LONGSIZE;
        }
        
    }
    
    public void set(String colName, Object obj)
    {
        int i = metaData.getColNum(colName);
        set(i + 1, obj);
    }
    
    public String getAsString(String colName)
    {
        
        Element e = metaData.getElement(colName);
        byte colType = e.getType();
        String value = "";
        switch(colType)
        {
            default:
                value = get(colName).toString();
                break;
            case MetaData.INTEGER:
                Integer inValue  = (Integer) get(colName);
                // Integer.MAX_VALUE and Float.MAX_VALUE stand for no value and give an empty
                // string.
                if ( inValue.intValue()  != Integer.MAX_VALUE) {
                    value = get(colName).toString();
                }
                break;
            case MetaData.FLOAT:
                Float fVal = (Float) get(colName);
                if ( fVal.floatValue()  != Float.MAX_VALUE) {
                    value = get(colName).toString();
                }
                break;
            case MetaData.DATE:
                // Dates come out as milliseconds since the epoch in decimal.
                long ldate = ((Date)get(colName)).getTime();
                value = new Long(ldate).toString();
                break;
        }
        
        return value;
    }
     
    public String getDateString(long time)
    {
        
        Date dt = new Date(time);
        return dt.toString();

    }
}
