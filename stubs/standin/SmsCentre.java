/*
 * Stand-in for the phone's SMS centre (MicroEmulator's own sms:// connection opens to null).
 * Registered with MicroEmulator by the run setting "--impl standin.SmsCentre", it serves the GCF
 * scheme "sms": Connector.open("sms://<number>") gives an SmsConnection, and every message sent
 * through one is appended to sms/sent.txt on the first JSR-75 file-system root, one line a
 * message: the number, a tab, then the text with backslash, tab, CR and LF escaped (\\ \t \r \n).
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsCentre extends ConnectorAdapter implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection(name);
    }

    /** The folder sms/ on the first file-system root, as a file: URL ending in "/". */
    static String folderUrl() throws IOException {
        Enumeration roots = FileSystemRegistry.listRoots();
        if (!roots.hasMoreElements()) {
            throw new IOException("No file system root");
        }
        String root = (String) roots.nextElement();
        return "file:///" + root + (root.endsWith("/") ? "" : "/") + "sms/";
    }

    /** Appends one sent message to sms/sent.txt, creating the folder and the file if needed. */
    static synchronized void keep(String number, String text) throws IOException {
        StringBuffer line = new StringBuffer(number).append('\t');
        for (int i = 0; text != null && i < text.length(); i++) {
            int k = "\\\t\r\n".indexOf(text.charAt(i));
            line.append(k < 0 ? String.valueOf(text.charAt(i)) : "\\" + "\\trn".charAt(k));
        }
        line.append('\n');
        FileConnection dir = (FileConnection) Connector.open(folderUrl());
        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
        } finally {
            dir.close();
        }
        FileConnection fc = (FileConnection) Connector.open(folderUrl() + "sent.txt");
        try {
            if (!fc.exists()) {
                fc.create();
            }
            OutputStream out = fc.openOutputStream(fc.fileSize());
            out.write(line.toString().getBytes("UTF-8"));
            out.close();
        } finally {
            fc.close();
        }
    }
}
