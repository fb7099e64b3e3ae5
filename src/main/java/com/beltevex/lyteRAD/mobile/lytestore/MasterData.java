/*
 * Builds, writes and reads the master-data block that MetaData places after a table header: the
 * master table's own column list, link column numbers paired with flag words, and one record.
 * writeData fills that record with type defaults, sizes the block and writes it; readData reads
 * the same sequence back into a fresh MetaData. setMetaData must be called before writeData, and
 * setmasteLinkData before it when links are to be stored.
 */
package com.beltevex.lyteRAD.mobile.lytestore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class MasterData {

    private MetaData metaData;
    private int dataOffset;
    private Record record;
    private int masterLinkCount = 0;
    private short[] masterLinkData;
    /**
     * Single-bit values, bits 11 and 10.
     */
    public short  LOCALAUTOMASTER = 2048;
    public short HASAUTOMASTER = 1024;

    public MasterData() {
    }

    /**
     * Fixed byte sizes reserved per column; STRING, LINK, SMALLIMAGE and LARGETEXT take 152, and
     * types not listed, such as TRIGGER or COMPLEX, count as 0.
     */
    private int getTypeSizes(byte colType) {
        int size = 0;
        switch (colType) {
            case MetaData.INTEGER:
                size = metaData.INTSIZE;
                break;
            case MetaData.FLOAT:
                size = metaData.FLOATSIZE;
                break;

            case MetaData.AUTOINC:
                size = metaData.INTSIZE;
                break;

            case MetaData.STRING:
                size = 152;
                break;
            case MetaData.LINK:
                size = 152;
                break;
            case MetaData.BOOLEAN:
                size = metaData.INTSIZE;
                break;
            case MetaData.DATE:
                size = metaData.LONGSIZE;
                break;
            case MetaData.SMALLIMAGE:
                size = 152;
                break;
            case MetaData.LARGETEXT:
                size = 152;
                break;
        }
        return size;
    }

    /**
     * Every column gets its type default, and setRecord then pads the STRING values up to their
     * reserved size.
     */
    private void makeNewRecord() {
        Record rec = new Record(metaData);
        int i;
        
        for (i = 0; i < metaData.getNumCols(); ++i) {
            Element ele = metaData.getElement(i);
            rec.set(ele.getName(), getdefaultValue(ele));
        }
        
        setRecord(rec);
    }

    public int getMasterRecSize() {
        int size = 0;
        for (int i = 0; i < metaData.getNumCols(); ++i) {
            Element ele = metaData.getElement(i);
            size += getTypeSizes(ele.getType());
        }
        return size;
    }

    /**
     * String-like columns default to the column's own name and DATE to the current time; any type
     * not listed gets null.
     */
    private Object getdefaultValue(Element ele) {
        Object object = null;
        switch (ele.getType()) {
            case MetaData.INTEGER:
            case MetaData.AUTOINC:
                object = new Integer(0);
                break;
            case MetaData.FLOAT:
                object = new Float(0);
                break;
            case MetaData.STRING:
                object = new String(ele.getName());
                break;
            case MetaData.LINK:
                object = new String(ele.getName());
                break;
            case MetaData.BOOLEAN:
                object = new Boolean(false);
                break;
            case MetaData.DATE:
                object = new Date();
                break;
            case MetaData.LARGETEXT:
                object = new String(ele.getName());
                break;
            case MetaData.SMALLIMAGE:
                object = new String(ele.getName());
                break;
        }// switch
        
        return object;
    }

    public void writeRec(DataOutputStream dos) throws IOException {
        RecordsIterator recIter = new RecordsIterator(metaData);
        recIter.writeRec(dos, record);
    }

    public void writeData(DataOutputStream dos) throws IOException {
        makeNewRecord();

        // Example: one INTEGER column "id" and no links gives 12 + 2 + 4 (name-length short plus
        // two characters) + 4 (record) + 4 (link count) = 26.
        dataOffset = (metaData.INTSIZE * 3) + metaData.SHORTSIZE + metaData.getDataOffset() + getMasterRecSize() + getMasterLinkDataSize();
        // The block starts with its own size and then the column-list size, in the order readData
        // reads them back.
        dos.writeInt(dataOffset);
        dos.writeInt(metaData.getDataOffset());

        metaData.write(dos);
        writeMasterLinksData(dos);
        writeRec(dos);
    }

    public void readData(DataInputStream dis) throws IOException {
        dataOffset = dis.readInt();
        
        metaData = new MetaData();
        metaData.setDataOffset(dis.readInt());
        metaData.read(dis);
        readMasterLinksData(dis);
        RecordsIterator recIter = new RecordsIterator(metaData);
        record = recIter.readRecord(dis);
    }

    public int getDataOffset() {
        return dataOffset;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        for (int i = 0; i < metaData.getNumCols(); ++i) {
            Element ele = metaData.getElement(i);
            if (ele.getType() == MetaData.STRING) {
                String p = (String) record.get(ele.getName());
                // Pads with NUL characters to 150 characters, which with the SHORTSIZE that Record
                // counts for a string makes the 152 reserved; a 10-character value gets 140
                // padding characters. A value longer than 150 characters makes the size negative
                // and the constructor throws, as does a null value.
                StringBuffer sb = new StringBuffer(getTypeSizes(MetaData.STRING) - 2 - p.length());
                sb.setLength(getTypeSizes(MetaData.STRING) - 2 - p.length());
                record.set(ele.getName(), new String(p + sb.toString()));
            }
        }
        this.record = record;
    }

    public void setmasteLinkData(short[] colNMs, short[] colFlags) {	
        masterLinkCount = colNMs.length;
        // Pairs are interleaved, so index 2i holds a column number and 2i + 1 its flags; colFlags
        // must be at least as long as colNMs.
        masterLinkData = new short[colNMs.length * 2];
    
        for (int i = 0; i < colNMs.length; ++i) {
            masterLinkData[i * 2] = colNMs[i];
            masterLinkData[(i * 2) + 1] = colFlags[i];
        }
    }


    public int getMasterLinkDataSize()
    {
        // One int for the count plus two shorts per link; three links take 4 + 12 = 16 bytes.
        return metaData.INTSIZE + 2 * masterLinkCount * metaData.SHORTSIZE;
    }


	private void writeMasterLinksData(DataOutputStream dos) throws IOException
    {
        dos.writeInt(masterLinkCount);

        for (int i = 0; i < masterLinkCount; ++i) {
            dos.writeShort(masterLinkData[i * 2]);
            dos.writeShort(masterLinkData[(i * 2) + 1]);
        }
    }

    private void readMasterLinksData(DataInputStream dis) throws IOException{
        // The count read here sizes the array, so the pair loop mirrors writeMasterLinksData
        // exactly.
        masterLinkCount = dis.readInt();
        masterLinkData = new short[(masterLinkCount * 2)];

        for (int i = 0; i < masterLinkCount; ++i) {
            masterLinkData[i * 2] = dis.readShort();
            masterLinkData[(i * 2) + 1] = dis.readShort();
        }
    }

    public short[] getmasterLinkData() {
        return masterLinkData;
    }

    
}//class MasterData
