/*
 * Wraps one FileConnection to a file in the data directory named by LMGlobals, opening it for
 * reading or writing from a byte offset and exposing the streams as public fields; MetaData, for
 * example, reads table.fs.dis after readOpen. readOpen or writeOpen must run before the streams or
 * getFilesize are used, and closeFile releases them. IOExceptions are printed and swallowed, so
 * after a failed open the stream field stays null and no exception reaches the caller.
 */
package com.beltevex.lyteRAD.mobile.lytestore;

import com.beltevex.lytemobile.LMGlobals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;

public class FileStore {
    String fileName;
    String fileURL;
    private FileConnection fc = null;
    public  DataInputStream dis  = null;
    public  DataInputStream disDataStart  = null;
      
    public  DataOutputStream dos = null;
    public  StreamConnection sc = null;
    
    public static String tempFile;
    
    public FileStore(String fileName)
    {
        // The name is lower-cased into the URL, so "Emp" and "emp" open the same file.
        fileURL = getFileURL(fileName);
    }
    public FileStore()
    {
    }
    public void readOpen(long offset)  {
        try
        {
            fc = (FileConnection) Connector.open(fileURL, Connector.READ);
            dis = fc.openDataInputStream();
            if (offset != 0) {
                dis.skip(offset);
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public void closeFile() {
        try
        {
            if (dis != null)
            {
                dis.close();
                dis = null;
            }
            if (dos != null)
            {
                // Flushing before close pushes any buffered bytes into the file.
                dos.flush();
                dos.close();
                dos = null;
            }
            if (fc != null)
            {
                fc.close();
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public void writeOpen(long offset) {
        try
        {
            fc = (FileConnection) Connector.open(fileURL, Connector.WRITE);
            if (offset == 0)
            {
                dos = fc.openDataOutputStream();
            } else
            {
                // openOutputStream(offset) starts writing at that byte position instead of at the
                // start of the file.
                dos = new DataOutputStream(fc.openOutputStream(offset));
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    private String getFileURL(String fileName) {
        return LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + fileName.toLowerCase();
    }

    public  void appendToFile(long offset)
    {
        try {
            dos.flush();
            dos.close();
            // Reuses the connection from writeOpen, which must have run first; the old stream is
            // flushed and closed so buffered bytes land before writing resumes at offset.
            dos = new DataOutputStream(fc.openOutputStream(offset));
           
        } catch (IOException ex) {
            ex.printStackTrace();
           
        }
    }
    public long getFilesize() {
        long size = 0;
        try {
            // Needs a connection from readOpen or writeOpen; on an IOException the reported size
            // is 0.
            size = fc.fileSize();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return size;
    }
}
