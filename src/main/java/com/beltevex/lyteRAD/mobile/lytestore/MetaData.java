/*
 * Describes a table's columns and moves its header between a file and memory. Columns are added as
 * Element, AutoIncElement or LinkElement objects, and each add grows dataOffset by the bytes write
 * will emit for that column. create opens table.fs for writing and lays down the version,
 * dataOffset, table name, columns, key column and, when hasMasterData is set, the MasterData
 * block. load reads the same sequence from table.fs.dis, which must already be open, and adds the
 * master block's size to dataOffset. Column lookups by name are linear and ignore case.
 */
package com.beltevex.lyteRAD.mobile.lytestore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class MetaData
{

    private int keyCol;
    private int colCount;
    private int dataOffset;
    private int size;
    public  Table table;
    private Vector elements;
    private Hashtable index;
    public  DataInputStream disDataStart = null;
    // Magic numbers for different versions...
    public  static final  int VANILLA =    0x6C797465; // Simple table
    public  static final  int TEMPLATE =   0x6C797475; // Parent table for Lytemaster
    public  static final  int TEMPLATEINST = 0x6C797476; // Table associated to a parent table
    public  static final  int PROPERTIES = 0x6C797485; // Simple table with table properties (master data)
    public  int MAGICNUMBER = 0x6C797465; 
    private int tableVersion = VANILLA;
    /*! Column types */
    public static byte UNDEFINED = -1;// Used to indicate that a value is not set
    public static final byte INTEGER = 1;
    public static final byte FLOAT = 2;
    public static final byte STRING = 3;
    public static final byte BOOLEAN = 4;
    public static final byte DATE = 5;
    public static final byte LINK = 6;
    public static final byte TRIGGER = 7;
    public static final byte AUTOINC = 8;
    public static final byte LARGETEXT = 9;
    public static final byte COMPLEX = 10;
    public static final byte SMALLIMAGE = 11;


    public byte LONGSIZE = 8;
    public byte FLOATSIZE = 8;
    public byte INTSIZE = 4;
    public byte SHORTSIZE = 2;
    public byte BOOLSIZE = 1;
    
    
    //Master data
    private boolean hasMasterData = false;
    
    /**
     * Record flag bits kept in slot 0 of each Record; SYNCFLAG is the int sign bit, so a flags
     * word with it set is negative.
     */
    public int CLEARFLAG = 0;
    public int DELETEFLAG = 0x08000000;
    public int UPDATEOLDFLAG = 0x04000000;
    public int UPDATENEWFLAG = 0x02000000;
    public int NEWRECORDFLAG = 0x01000000;
    public int SYNCFLAG = 0x80000000;
    public int FRESHFLAG = 0x40000000;
     
    private  MasterData masterData = null;
    public  FileStore fs = null;
    public MetaData()
    {
        elements = new Vector();
        index = new Hashtable();
        colCount = 0;
        dataOffset = 0;
    }
    
    public void add(String name, byte type)
    {
        colCount++;
        // Two bytes plus the name length equal what write emits for a plain column: a length byte,
        // the name and a type byte; "id" adds 4.
        dataOffset += SHORTSIZE; // Name length
        dataOffset += name.length();
        elements.addElement(new Element(name, type));
    }
    /**
     * Appends an auto-increment column, sized as add sizes a column.
     */
    public void addAutoInc(String name)
    {
        colCount++;
        dataOffset += SHORTSIZE;
        dataOffset += name.length();
        elements.addElement(new AutoIncElement(name));
    }
    /**
     * A template table is the parent of its instance tables (version TEMPLATE).
     */
    public void setIsTemplateTable(boolean isTemplateTable)
    {
        if (isTemplateTable)
            setTableVersion(TEMPLATE);
    }
    public void addLink(String name, String linkTable, String linkField)
    {
        colCount++;
        // A link also writes a length byte for each of the link table and link field, hence two
        // shorts plus all three names.
        dataOffset += SHORTSIZE + SHORTSIZE; // Name length
        dataOffset += name.length();
        dataOffset += linkTable.length();
        dataOffset += linkField.length();
        elements.addElement(new LinkElement(name, linkTable, linkField));
    }
    public void read(DataInputStream dis) throws IOException
    {
        colCount = dis.readShort();
        int i = 0;
        int len;
        int colNameLen;
        byte[] b;
        String colName;
        byte colType;
        for (i = 0; i < colCount; ++i)
        {
            // Lengths are single bytes read as signed, so names of up to 127 characters
            // round-trip; a longer one reads back negative and the array allocation throws.
            colNameLen = dis.readByte();
            b = new byte[colNameLen];
            dis.readFully(b, 0, colNameLen);
            colName = new String(b);
            colType = dis.readByte();
            // AUTOINC columns come back as plain INTEGER elements, so the auto-increment type does
            // not survive loading.
            if (colType == AUTOINC) {
                colType = INTEGER;
            }
            if (colType == LINK)
            {
                String linkTable;
                String linkField;
                len = dis.readByte();
                b = new byte[len];
                dis.readFully(b, 0, len);
                linkTable = new String(b);

                len = dis.readByte();
                b = new byte[len];
                dis.readFully(b, 0, len);
                linkField = new String(b);
                elements.addElement(new LinkElement(colName, linkTable, linkField));
            } else
            {
                elements.addElement(new Element(colName, colType));
            }
        } // for cols
    }
    
    public void load() throws MobileException
    {
        // Reads from wherever table.fs.dis stands, so readOpen must have opened it at the start of
        // the file.
        DataInputStream dis = table.fs.dis;
        disDataStart = dis;
        
        try
        {
            size = (int) table.fs.getFilesize();
            
            int tableVer = dis.readInt();
            setTableVersion(tableVer);
            
            // An unknown version stops reading here without an exception, leaving the columns and
            // key unread.
            if (validVersion(tableVer))
            {
                dataOffset = dis.readInt();
                
                int nameLen = dis.readShort();
                dis.skip(nameLen); // Skipping table name - no need to set it
                
                read(dis);
                keyCol = dis.readShort(); // The primary key
                // validVersion turns this on for TEMPLATE, TEMPLATEINST and PROPERTIES.
                if (isHasMasterData()) {
                    masterData = new MasterData();
                    masterData.readData(dis);
                    // Afterwards dataOffset covers both the header and the master block.
                    dataOffset += masterData.getDataOffset(); 
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new MobileException("Unable to Read Table.");
        }
    }

    public void write(DataOutputStream dos) throws IOException
    {
        int i;
        byte[] ba;
        dos.writeShort(colCount);
        for (i = 0; i < colCount; ++i)
        {
            Element element = (Element) elements.elementAt(i);
            String colName = element.getName();
            byte colType = element.getType();
            // Only the low eight bits of each length are written, matching the signed byte that
            // read expects.
            dos.writeByte(colName.length());
            ba = new byte[colName.length()];
            ba = colName.getBytes("US-ASCII");
            dos.write(ba, 0, ba.length);
            dos.writeByte(colType);
            if (colType == LINK)
            {
                LinkElement lnElement = (LinkElement) elements.elementAt(i);
                dos.writeByte(lnElement.getLinkTable().length());
                ba = new byte[lnElement.getLinkTable().length()];
                ba = lnElement.getLinkTable().getBytes("US-ASCII");
                dos.write(ba, 0, ba.length);
                
                dos.writeByte(lnElement.getLinkField().length());
                ba = new byte[lnElement.getLinkField().length()];
                ba = lnElement.getLinkField().getBytes("US-ASCII");
                dos.write(ba, 0, ba.length);
            }
        }
    }
    
    public void create() throws MobileException
    {
        table.fs.writeOpen(0);
        DataOutputStream dos = table.fs.dos;
        // Adds the fixed fields: the version and dataOffset ints plus three shorts for name
        // length, column count and key column. Table "emp" with one INTEGER column "id": 4 + 8 + 6
        // + 3 = 21, every header byte before the master block.
        dataOffset += 2*INTSIZE + 3*SHORTSIZE + table.tableName.length();
        try
        {
            dos.writeInt(tableVersion);
            
            dos.writeInt(dataOffset);
            dos.writeShort(table.tableName.length());
            byte[] ba = table.tableName.getBytes("US-ASCII");
            dos.write(ba, 0, ba.length);
            write(dos);
            dos.writeShort(keyCol);
            if (isHasMasterData()) {
                // Written only when hasMasterData is on, and masterData must then be set.
                masterData.writeData(dos);
              
            }
            
            dos.flush();
        } catch (IOException ex) {
            
            throw new MobileException("Unable to Create Table.");
        }
        table.fs.closeFile();
    }
    
    
    public int getNumCols()
    {
        return colCount;
    }
    public Element getElement(int pos)
    {
        return (Element) elements.elementAt(pos);
    }
    public String[] getColNamesAsArray()
    {
        String[] colNames = new String[colCount];
        
        for (int i = 0; i < colCount; ++i)
        {
            colNames[i] = getElement(i).getName();
        }
        return colNames;
    }
    public int getColNum(String colName)
    {
        for (int i = 0; i < colCount; ++i)
        {
            if (getElement(i).getName().equalsIgnoreCase(colName))
            {
                return i;
            }
        }
        // Returns -1 when no column matches.
        return -1;
    }
    public byte getColType(String colName) 
    {
        for (int i = 0; i < colCount; ++i)
        {
            Element e = getElement(i);
            if (e.getName().equalsIgnoreCase(colName))
            {
                return e.getType();
            }
        }
        // -1 means no match and equals UNDEFINED.
        return -1;
    }
    
    public Element getElement(String colName)
    {
        for (int i = 0; i < colCount; ++i)
        {
            Element e = getElement(i);
            if (e.getName().equalsIgnoreCase(colName))
            {
                return e;
            }
        }
        // null for an unknown name, so Record.getAsString must be given a real column.
        return null;
    }
    public void setKey(int colNum)
    {
        // Out-of-range numbers are ignored and the previous key stays.
        if ((colNum >= 0) && (colNum < colCount))
            keyCol = colNum;
    }
    public int getKey()
    {
        return keyCol;
    }
    public void addToIndex(Object key, Object value)
    {
        index.put(key, value);
    }
    public void setTableSize(int fileSize)
    {
        size = fileSize;
    }
    public int getTableSize()
    {
        return size;
    }
    
    
    public int getDataOffset()
    {
        return dataOffset;
    }
    
    public String getKeyColName() {
        // keyCol is an index into elements; it is 0 until setKey or load sets it.
        return ((Element) elements.elementAt(keyCol)).getName();
    }
    
    public boolean isHasMasterData() {
        return hasMasterData;
    }

    public void setHasMasterData(boolean hasMasterData) {
        this.hasMasterData = hasMasterData;
    }

    public MasterData getMasterData() {
        return masterData;
    }
    
    public void setMasterData(MasterData masterData) {
        // Also switches on hasMasterData, which create checks before writing the block.
        setHasMasterData(true);
        this.masterData = masterData;
    }

    /**
     * Records the version even when it is invalid. For template and properties versions it also
     * sets hasMasterData.
     */
    private boolean validVersion(int version)
    {
        boolean valid = false;
        if (version == MetaData.VANILLA) {
            valid = true;
        }
        if ((version == MetaData.TEMPLATE) || (version == MetaData.TEMPLATEINST) || (version == MetaData.PROPERTIES)) {
            valid = true;
            setHasMasterData(valid);
        }
        setTableVersion(version);
        return valid;
    }

    public int getTableVersion() {
        return tableVersion;
    }

    public void setTableVersion(int tableVersion) {
        this.tableVersion = tableVersion;
    }

    public void setDataOffset(int dataOffset) {
        this.dataOffset = dataOffset;
    }
}
