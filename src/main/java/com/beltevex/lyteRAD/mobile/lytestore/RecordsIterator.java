package com.beltevex.lyteRAD.mobile.lytestore;

import com.beltevex.lytemobile.LMGlobals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>RecordsIterator</code> class provides an iterator
 * used to retrive records in a table and add records to a table. 
 */
public class RecordsIterator {

	/**
	 * Holds every record in file order, deleted and superseded ones included; index maps each live
	 * key to its position here, with String keys upper-cased so lookups ignore case.
	 */
	private Vector records;
	private Hashtable index;
	/**
	 * Stays -1 after a load until the first add, then holds the position of the first record
	 * added, which decides the header bit written by saveRun.
	 */
	private int newRecPos;
	/**
	 * curRecord counts live records returned; recPos is the raw position in records, which also
	 * steps over deleted and superseded entries.
	 */
	private int curRecord = -1;
	private int recPos = -1;
	private int recordsPerRun = 1000;
	private MetaData metaData = null;
	private int EXTENDED_HEADER = 0;
	public FileStore fs = null;
	public Vector deletedRecords = null;
	public boolean initdeletedRecs = false;
	private boolean allowDuplicates = false;

	public RecordsIterator(MetaData metaData) {
		this.metaData = metaData;
		this.fs = metaData.fs;
		records = new Vector();
		index = new Hashtable();
	}

	/**
	 * Indicates whether duplicate records are allowed 
	 * 
	 * @return if <code>true</code> duplicates allowed, <code>false</code> otherwise
	 */
	public boolean isAllowDuplicates() {
		return allowDuplicates;
	}

	/**
	 * Enables or disbales duplicate records in the iterator
	 * 
	 * @param allowDuplicates
	 */
	public void setAllowDuplicates(boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}

	/**
	 * Checks if the iterator has more records to process
	 * 
	 * @return <code>true</code> if the iterator has more records to process  <code>false</code> otherwise
	 */
	public boolean hasNext() {
		// With duplicates allowed nothing is indexed, so the entries after recPos are searched for
		// one that getNext returns; otherwise the bound is the number of indexed live keys.
		if (allowDuplicates) {
			for (int i = recPos + 1; i < records.size(); i++) {
				Record rec = (Record) records.elementAt(i);
				if (((rec.getFlags() & metaData.DELETEFLAG) != metaData.DELETEFLAG)
						&& ((rec.getFlags() & metaData.UPDATEOLDFLAG) != metaData.UPDATEOLDFLAG))
					return true;
			}
			return false;
		}
		if (curRecord < index.size() - 1) {
			if (LMGlobals.isPro) {
				return true;
			}
			// Without the pro flag, iteration stops once curRecord reaches maxRecCount; with
			// maxRecCount 10 this returns true while curRecord is 9 or less.
			if (curRecord < LMGlobals.maxRecCount) {
				return true;
			} else {
				return false;
			}
		} else {
			// At the end, deleted records after the last live one are collected too.
			while (initdeletedRecs && recPos < records.size() - 1) {
				Record rec = (Record) records.elementAt(++recPos);
				if ((rec.getFlags() & metaData.DELETEFLAG) == metaData.DELETEFLAG) {
					if (deletedRecords == null)
						deletedRecords = new Vector();
					deletedRecords.addElement(rec);
				}
			}
			return false;
		}
	}

	/**
	 * Resets the iterator to its default value
	 */
	public void reset() {
		curRecord = -1;
		recPos = -1;
		initdeletedRecs = false;
	}

	/**
	 * Returns the next record of the interator, skipping deleted and superseded records
	 * 
	 * @return Next record of the iterator
	 */
	public Record getNext() {
		// Call only after hasNext returned true, since running past the end makes elementAt throw.
		boolean found = false;
		Record rec = null;
		while (!found) {
			recPos++;
			rec = (Record) records.elementAt(recPos);
			if (((rec.getFlags() & metaData.DELETEFLAG) != metaData.DELETEFLAG) 
					&& ((rec.getFlags() & metaData.UPDATEOLDFLAG) != metaData.UPDATEOLDFLAG)) {
				found = true;
				curRecord++;
			}
			// Deleted records passed over are collected only while initdeletedRecs is set; the
			// list is created on first use.
			if (initdeletedRecs) {
				if (deletedRecords == null)
					deletedRecords = new Vector();
				if ((rec.getFlags() & metaData.DELETEFLAG) == metaData.DELETEFLAG) {
					deletedRecords.addElement(rec);
				}
			}
		}
		return rec;
	}

	/**
	 * Reads up to recordsPerRun records. Each is preceded by the int end offset that saveRun
	 * writes; MAGICNUMBER in that slot ends the data. Reaching end of stream first is reported as
	 * a MobileException.
	 */
	public void loadRun() throws MobileException {
		DataInputStream dis = metaData.table.fs.dis;
		int recordOffset = metaData.MAGICNUMBER;
		int recCount = 0;
		boolean eof = false;
		
		while ((recCount < recordsPerRun) && !eof) {
			try {
				recordOffset = dis.readInt();
				if (recordOffset != metaData.MAGICNUMBER) {
					Record rec = readRecord(dis);
					records.addElement(rec);
					int recFlags = rec.getFlags();
					// Deleted and superseded records are kept but not indexed; a later live record
					// with the same key replaces the earlier index entry.
					if (((recFlags & metaData.DELETEFLAG) != metaData.DELETEFLAG) 
							&& (rec.getFlags() & metaData.UPDATEOLDFLAG) != metaData.UPDATEOLDFLAG) {
                        Object keyValue = rec.get(metaData.getKey());
                        if (keyValue.getClass().getName().endsWith("String")) {
                        	keyValue = ((String) keyValue).toUpperCase();
                        }
						index.put(keyValue, new Integer(records.size() - 1));
					}
					recCount++;
				} else {

					eof = true;
				}
			} catch (EOFException eofe) {
				throw new MobileException("Unable to Read Table");
			} catch (IOException ex) {
				throw new MobileException("Unable to Read Table");
			}

		} //end of while
		newRecPos = -1;
	}

	/**
	 * Rewrites every record from the data offset, each prefixed by its running end offset. With
	 * data offset 100, INTSIZE 4 and records of 20 and 10 bytes, the prefixes are 124 and 138.
	 */
	public void saveRun() throws MobileException {

		int recOffset = metaData.getDataOffset();
		metaData.table.fs.appendToFile(recOffset);
		DataOutputStream dos = metaData.table.fs.dos;
		int recCount = records.size();
		Record rec;
		try {
			for (int i = 0; i < recCount; i++) {
				rec = (Record) records.elementAt(i);
				// The record is written out first, so its end offset counts the bytes it takes.
				ByteArrayOutputStream recBytes = new ByteArrayOutputStream();
				writeRec(new DataOutputStream(recBytes), rec);
				recOffset = recOffset + metaData.INTSIZE;
				recOffset = recOffset + recBytes.size();
				dos.writeInt(recOffset);
				dos.write(recBytes.toByteArray());
			}
			dos.writeInt(metaData.MAGICNUMBER);
			// The high bit stays clear only when the first record added this session went in at
			// position 0, that is, when the table held nothing before adds.
			if (newRecPos == 0) {
				dos.writeInt(EXTENDED_HEADER);
			} else {
				dos.writeInt((EXTENDED_HEADER | 0x80000000));
			}
			dos.flush();
			// Table size is the last end offset plus the magic number and the header word.
			metaData.setTableSize(recOffset + (2 * metaData.INTSIZE));
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new MobileException("Unable to Save Table.");
		}

	}

	/**
	 * Duplicates allowed: the record is appended with flags untouched and not indexed. Otherwise
	 * flags gain NEWRECORD and SYNC unless they hold FRESHFLAG or SYNCFLAG (a record only listed,
	 * as KTable lists a table's records, keeps its sync state), and the flags are changed before
	 * a duplicate key is rejected.
	 */
	public void addRecord(Record rec) throws MobileException {

		if (newRecPos == -1) {
			newRecPos = records.size();

		}

		if (allowDuplicates) {
			records.addElement(rec);
		} else {
			Object indexValue = rec.get(metaData.getKey());
			if (indexValue.getClass().getName().endsWith("String")) {
				indexValue = ((String) indexValue).toUpperCase();
			}
			if ((rec.getFlags() & (metaData.FRESHFLAG | metaData.SYNCFLAG)) == 0) {
				rec.upDateFlags(rec.getFlags()| metaData.NEWRECORDFLAG | metaData.SYNCFLAG);
			}
			if (index.containsKey(indexValue)) {
				throw new MobileException("Duplicate Record.");
			} else {
				index.put(indexValue, new Integer(records.size()));
				records.addElement(rec);
			}
		}
	}

	/**
	 * Ignores allowDuplicates, always checks the index, and forces the flags to FRESHFLAG.
	 */
	public void shiftaddRecord(Record rec) throws MobileException {

		if (newRecPos == -1) {
			newRecPos = records.size();

		}

		Object indexValue = rec.get(metaData.getKey());
		if (indexValue.getClass().getName().endsWith("String")) {
			indexValue = ((String) indexValue).toUpperCase();
		}
		if (rec.getFlags() != metaData.FRESHFLAG) {
			rec.upDateFlags(metaData.FRESHFLAG);
		}
		if (!index.containsKey(indexValue)) {
			index.put(indexValue, new Integer(records.size()));
			records.addElement(rec);
		} else {
			throw new MobileException("Duplicate Record.");
		}
	}

	/**
	 * oldRec must be in records. The new record takes its slot while the index entry is unchanged,
	 * so it is found under the old record's key.
	 */
	public void updateRecord(Record oldRec, Record newRec) {
		oldRec.getFlags();
		newRec.upDateFlags(newRec.getFlags() | metaData.UPDATENEWFLAG | metaData.SYNCFLAG);
		int pos = records.indexOf(oldRec);
		records.setElementAt(newRec, pos);
	}

	/**
	 * Soft delete: the record stays in records and is saved with DELETEFLAG, but leaves the index,
	 * so lookups and counts skip it.
	 */
	public void deleteRecord(Record rec) {
		Object indexValue = rec.get(metaData.getKey());
		if (indexValue.getClass().getName().endsWith("String")) {
			indexValue = ((String) indexValue).toUpperCase();
		}
		index.remove(indexValue);
		rec.upDateFlags(rec.getFlags() | metaData.DELETEFLAG | metaData.SYNCFLAG);
	}

	/**
	 * Removes the record outright with no flag, so the next save does not write it. The records
	 * after it move down one place, and so do their index positions.
	 */
	public void shiftDeleteRecord(Record rec) {
		Object indexValue = rec.get(metaData.getKey());
		int pos = records.indexOf(rec);
		records.removeElement(rec);
		if (indexValue.getClass().getName().endsWith("String")) {
			indexValue = ((String) indexValue).toUpperCase();
		}
		index.remove(indexValue);
		Enumeration keys = index.keys();
		while (pos > -1 && keys.hasMoreElements()) {
			Object key = keys.nextElement();
			int keyPos = ((Integer) index.get(key)).intValue();
			if (keyPos > pos)
				index.put(key, new Integer(keyPos - 1));
		}
	}
	
	public Record getRecord(Object keyValue) throws MobileException {
		if (keyValue.getClass().getName().endsWith("String")) {
			keyValue = ((String) keyValue).toUpperCase();
		}
		Integer pos = (Integer) index.get(keyValue);
		if (pos == null || pos.intValue() < 0 || pos.intValue() >= records.size()) {
			throw new MobileException("Record Doesnot Exist.");
		}
		return getRecord(pos.intValue());
	}

	private Record getRecord(int pos) {
		return (Record) records.elementAt(pos);
	}

	public int getRecordCount() {
		if (allowDuplicates)
			return records.size();
		else {
			return index.size();
		}
	}

	/**
	 * Layout is the flags int, then each column in metadata order; strings are a short length
	 * followed by ASCII bytes, dates are epoch milliseconds. readRecord must read the same widths
	 * in the same order.
	 */
	public void writeRec(DataOutputStream dos, Record rec) throws IOException {
		try {
			int recFlags = rec.getFlags();
			dos.writeInt(recFlags);

			for (int j = 0; j < metaData.getNumCols(); j++) {
				byte colType = metaData.getElement(j).getType();
				String colName = metaData.getElement(j).getName();
				// colType is the column type code stored in the metadata
				switch (colType) {
					case MetaData.INTEGER:
						dos.writeInt(((Integer)rec.get(colName)).intValue());
						break;
					case MetaData.FLOAT:
						dos.writeFloat(((Float) rec.get(colName)).floatValue());
						break;

					case MetaData.BOOLEAN:
						dos.writeBoolean(((Boolean) rec.get(colName)).booleanValue());
						break;
					case MetaData.DATE:
						dos.writeLong(((Date) rec.get(colName)).getTime());
						break;
					case MetaData.AUTOINC:
						dos.writeInt(((Integer) rec.get(colName)).intValue());
						break;
					case MetaData.STRING:
					case MetaData.LINK:
					case MetaData.SMALLIMAGE:
						String colValue = (String) rec.get(colName);
						dos.writeShort((short) colValue.length());
						byte[] bytes = colValue.getBytes("US-ASCII");
						dos.write(bytes, 0, bytes.length);
						break;
				}
			}

		} //end of try
		catch (IOException ex) {
			throw ex;
		} //end of catch
	}

	/**
	 * Column types with no case consume no bytes here, as in writeRec.
	 */
	public Record readRecord(DataInputStream dis) throws IOException {
		Record rec = new Record(metaData);

		int recFlags = metaData.CLEARFLAG;

			recFlags = dis.readInt();

		rec.upDateFlags(recFlags);
		Object keyValue = null;
		int keyField = metaData.getKey();
		for (int j = 0; j < metaData.getNumCols(); j++) {

			byte colType = metaData.getElement(j).getType();
			String colName = metaData.getElement(j).getName();
			Table table = null;
			// link columns open the handle of the linked table
			if (colType == MetaData.LINK) {
				table = Table.getHandle(((LinkElement) metaData.getElement(j)).getLinkTable());
			}
			switch (colType) {
				case MetaData.INTEGER:
					Integer intValue = new Integer(dis.readInt());
					rec.set(colName, intValue);

					keyValue = intValue;
					break;

				case MetaData.FLOAT:
					Float floatValue = new Float(dis.readFloat());
					rec.set(colName, floatValue);
					keyValue = floatValue;
					break;

				case MetaData.BOOLEAN:
					Boolean boolValue = new Boolean(dis.readBoolean());
					rec.set(colName, boolValue);
					keyValue = boolValue;
					break;
				case MetaData.DATE:
					Long longValue = new Long(dis.readLong());
					Date date = new Date(longValue.longValue());
					rec.set(colName, date);
					break;
				case MetaData.STRING:
				case MetaData.LINK:
				case MetaData.SMALLIMAGE:
					short strLength = dis.readShort(); // read length of
					// string
					byte[] bytes = new byte[strLength];
					String text = "";
					try {
						dis.readFully(bytes, 0, strLength);
					} catch (Exception e) {
						e.printStackTrace();
					}
					text = new String(bytes);
					rec.set(colName, text);
					keyValue = text;
					break;
				case MetaData.AUTOINC:
					intValue = new Integer(dis.readInt());
					rec.set(colName, intValue);
					keyValue = intValue;
					break;
				default:
					break;
			}
		}
		return rec;
	}

}
