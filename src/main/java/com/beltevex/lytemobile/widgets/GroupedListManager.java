/*
 * Groups the key-column values of every record in one store table by the text of a chosen column,
 * so each distinct column value maps to a Vector of record keys. The constructor opens the table
 * and builds the whole grouping at once, and the getters only read it, so records changed later
 * are not seen.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;

import java.util.Enumeration;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class GroupedListManager {
	Hashtable groupHash;
	RecordsIterator recordsIterator;
	String colName;
	String keyColName;
	String tableName;
	MetaData metaData;
	
	public GroupedListManager(String tableName, String column){
		Table table = Table.getHandle(tableName);
		recordsIterator = table.getIterator();
		this.tableName = tableName;
		metaData = table.metaData;
		groupHash = new Hashtable();
		colName = column;
		keyColName = table.metaData.getKeyColName();
		makeHash();
	}
	/**
	 * Date columns group by the record's date string and other columns by trimmed text, so "Red "
	 * and "Red" share one group; keys within a group keep iterator order.
	 */
	private void makeHash(){
		
		recordsIterator.reset();
		while (recordsIterator.hasNext()){
			Record rec = recordsIterator.getNext();
			Object keyValue =  rec.get(this.keyColName);
			byte colType = metaData.getColType(colName);
			String value = "";
			if (colType == MetaData.DATE){
				value = rec.getDateString(((Date)rec.get(colName)).getTime());
			}
			else{
				value = (rec.getAsString(this.colName)).trim();
			}
			
			if (groupHash.containsKey(value)){
				Vector keyValues = (Vector) groupHash.get(value);
				keyValues.addElement(keyValue);
			}
			else{
				Vector keyValues = new Vector();
				keyValues.addElement(keyValue);
				groupHash.put(value, keyValues);
			}
		}
	}
	/**
	 * Group order follows Hashtable enumeration, not record order.
	 */
	public String[] getGroupKeys(){
		String[] groups = new String[groupHash.size()];
		Enumeration keyValues = groupHash.keys();
		int i = 0;
		while (keyValues.hasMoreElements()){
			groups[i++]=(String)keyValues.nextElement();
		}
		return groups;
	}
	/**
	 * Returns null for a value that is not a group key.
	 */
	public Vector getGroupValues(String keyValue){
		return (Vector)groupHash.get(keyValue);
	}
	
}
