/*
 * Builds an instance table from a template table. create() copies the template's columns into a
 * new layout. Each master-data-enabled link column instead points at a freshly created
 * per-instance copy of its linked table. createTable then makes the backing file, writes the
 * layout through a Table on a FileStore, and reopens the file to write the magic number after the
 * header. The metaData and masterData fields are filled only by create().
 */
package com.beltevex.lytemobile.masters;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.FileStore;
import com.beltevex.lyteRAD.mobile.lytestore.LinkElement;
import com.beltevex.lyteRAD.mobile.lytestore.MasterData;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.LMGlobals;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class MasterTableHandler {

    private MetaData metaData;
    private MasterData masterData;
    /**
     * Name of the template table; it is also the first part of every table name this class
     * generates.
     */
    private String genre;
    private String instanceName;

    public MasterTableHandler(String _templateTable, String _instanceName) {
        genre = _templateTable;
        instanceName = _instanceName;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public static void createTable(String _basicTableName,MetaData metaData) throws IOException {
        // The file name is the lowercased table name plus the table extension;
        // FileConnection.create() throws IOException if the file already exists, so creating the
        // same name twice fails here.
        FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + _basicTableName.toLowerCase() + LMGlobals.lyteTableExtension, Connector.READ_WRITE);
        fc.create();
        fc.close();

        FileStore fs = new FileStore(_basicTableName + LMGlobals.lyteTableExtension);
        Table basicTable = new Table(_basicTableName);
        basicTable.fs = fs;
        try {
            // A MobileException from writing the layout is rethrown as an IOException that carries
            // only its message.
            basicTable.create(metaData);
        } catch (MobileException ex) {
            throw new IOException(ex.getMessage());
        }
        fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + _basicTableName.toLowerCase() + LMGlobals.lyteTableExtension, Connector.READ_WRITE);

        // The magic number is written just past the header and, when present, the master-data
        // block: a data offset of 40 with a master-data offset of 12 puts it at byte 52.
        int offset = metaData.getDataOffset();

        if(metaData.isHasMasterData()){
            offset +=metaData.getMasterData().getDataOffset();
        }
        OutputStream os = fc.openOutputStream(offset);
        DataOutputStream dataStream = new DataOutputStream(os);

        dataStream.writeInt(metaData.MAGICNUMBER);

        dataStream.flush();
        dataStream.close();
        os.close();

        fc.close();
    }
    
    public String create() throws MobileException, IOException{
        // For template "Order" and instance "north" the new table is "Order_north".
        String _basicTableName = genre + "_" + instanceName;

        Table templateTable = Table.getHandle(genre);
        templateTable.open();
        metaData = new MetaData();
        metaData.setTableVersion(MetaData.TEMPLATEINST);

        // The instance reuses the template's master data object; its link data is read as pairs of
        // shorts, and only the first short of each pair, a 1-based column number, is used below.
        masterData = templateTable.metaData.getMasterData();
        metaData.setMasterData(masterData);
        short[] masterLinkData = masterData.getmasterLinkData();

        for (int i = 0; i < templateTable.metaData.getNumCols(); i++) {
            Element element = templateTable.metaData.getElement(i);
            if (element.getType() == MetaData.LINK) {

                boolean masterdataEnabled = false;
                // Column index i matches pair entry i + 1, so an entry of 3 enables the third
                // column; every pair is scanned, so duplicate entries change nothing.
                for (int j = 0; j < masterLinkData.length; j += 2) {
                    if (masterLinkData[j] == (i + 1)) {
                        masterdataEnabled = true;
                    }
                }
                if (masterdataEnabled) {
                    //Create table for individual instance.
                    String instTableName = genre + "_" + instanceName + "_" + ((LinkElement) element).getLinkTable();

                    Table instTable = Table.getHandle(((LinkElement) element).getLinkTable());

                    // A fresh layout of the same columns: create() would change the cached table's own.
                    MetaData instMetaData = new MetaData();
                    for (int k = 0; k < instTable.metaData.getNumCols(); k++) {
                        Element instElement = instTable.metaData.getElement(k);
                        if (instElement instanceof LinkElement) {
                            instMetaData.addLink(instElement.getName(), ((LinkElement) instElement).getLinkTable(), ((LinkElement) instElement).getLinkField());
                        } else {
                            instMetaData.add(instElement.getName(), instElement.getType());
                        }
                    }
                    // The copied layout keeps the linked table's key as well as its columns.
                    instMetaData.setKey(instTable.metaData.getKey());
                    createTable(instTableName,instMetaData);

                    //Link with the created instance specific table.
                    metaData.addLink(element.getName(), instTableName, ((LinkElement) element).getLinkField());
                }else{
                    // Links that are not master-data-enabled keep pointing at the original shared
                    // table.
                    metaData.addLink(element.getName(),((LinkElement) element).getLinkTable(),((LinkElement) element).getLinkField());
                }
            } else {
                metaData.add(element.getName(), element.getType());
            }
        }

        // Per-instance linked tables were already created inside the loop, so the main table is
        // created last and its name is returned to the caller.
        createTable(_basicTableName,metaData);
        return _basicTableName;
    }
}
