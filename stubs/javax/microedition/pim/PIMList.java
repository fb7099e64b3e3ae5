/*
 * Stand-in for the JSR-75 PIM API's PIMList (not served by any registry): a list kept in a
 * text file, one item a line, under file:///<first root>/pim/ (see PIM).
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public abstract class PIMList {

    private final String fileName;
    final int mode;

    PIMList(String fileName, int mode) {
        this.fileName = fileName;
        this.mode = mode;
    }

    /** Turns one line of the list file into an item. */
    abstract PIMItem parse(String line);

    /** All items of the list, read from its file; none when the file does not exist. */
    public Enumeration items() throws IOException {
        if (mode == PIM.WRITE_ONLY) {
            throw new SecurityException("List is write-only");
        }
        Vector items = new Vector();
        FileConnection fc = (FileConnection) Connector.open(folderUrl() + fileName, Connector.READ);
        try {
            if (fc.exists()) {
                InputStream in = fc.openInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[512];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                String text = new String(bytes.toByteArray(), "UTF-8");
                int start = 0;
                while (start < text.length()) {
                    int end = text.indexOf('\n', start);
                    if (end < 0) {
                        end = text.length();
                    }
                    String line = text.substring(start, end);
                    if (line.endsWith("\r")) {
                        line = line.substring(0, line.length() - 1);
                    }
                    if (line.trim().length() > 0) {
                        items.addElement(parse(line));
                    }
                    start = end + 1;
                }
            }
        } finally {
            fc.close();
        }
        return items.elements();
    }

    public void close() {
    }

    /** Appends one line to the list file, creating the pim folder and the file if needed. */
    void appendLine(String line) throws IOException {
        if (mode == PIM.READ_ONLY) {
            throw new SecurityException("List is read-only");
        }
        FileConnection dir = (FileConnection) Connector.open(folderUrl());
        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
        } finally {
            dir.close();
        }
        FileConnection fc = (FileConnection) Connector.open(folderUrl() + fileName);
        try {
            if (!fc.exists()) {
                fc.create();
            }
            OutputStream out = fc.openOutputStream(fc.fileSize());
            out.write((line + "\n").getBytes("UTF-8"));
            out.close();
        } finally {
            fc.close();
        }
    }

    private static String folderUrl() throws IOException {
        Enumeration roots = FileSystemRegistry.listRoots();
        if (!roots.hasMoreElements()) {
            throw new IOException("No file system root");
        }
        String root = (String) roots.nextElement();
        return "file:///" + root + (root.endsWith("/") ? "" : "/") + "pim/";
    }

    /** The first n parts of line split at sep; missing parts are empty strings. */
    static String[] split(String line, char sep, int n) {
        String[] parts = new String[n];
        int start = 0;
        for (int i = 0; i < n; i++) {
            int end = (i == n - 1) ? -1 : line.indexOf(sep, start);
            if (start > line.length()) {
                parts[i] = "";
            } else if (end < 0) {
                parts[i] = line.substring(start);
                start = line.length() + 1;
            } else {
                parts[i] = line.substring(start, end);
                start = end + 1;
            }
        }
        return parts;
    }
}
