/*
 * Finds a writable storage root on the device, keeps a settings file of UTF records that are read
 * as a key prefix plus the text after the first ':', and creates or deletes the app's directories
 * and files under that root. readSettings drives start-up: it probes roots through initMobileRoots
 * and canWrite, then finds or creates the settings file. It then loads the base directory with
 * readSetting and builds the directory tree with checkAndCreateDirs. All paths come from static
 * LMGlobals fields, and several methods write them back (lyteMobileSettingsDir, lyteMobileDir,
 * lyteMobileDataDir). For that reason readSettings has to run before the read, write and directory
 * methods that rely on those fields.
 */
package com.beltevex.lytemobile.utils;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.LMGlobals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class SettingsUtility {

    /**
     * Name of the settings file, joined directly to LMGlobals.lyteMobileSettingsDir with no
     * separator added.
     */
    final String settingsFileName = "lytesettings";

    public SettingsUtility() {
    }

    public Vector initMobileRoots() {
        Vector mobileRoots = new Vector();
        Enumeration fileRoots = FileSystemRegistry.listRoots();
        mobileRoots.removeAllElements();
        while (fileRoots.hasMoreElements()) {
            String root = (String) fileRoots.nextElement();
            // Roots end with "/" (e.g. "c/"), so names join to them directly
            if (canWrite("file:///" + root)) {
                mobileRoots.addElement("file:///" + root);
            }
        }
        String privateDir = System.getProperty("fileconn.dir.private");

        if (canWrite(privateDir)) {
            mobileRoots.insertElementAt(privateDir, 0);
        }

        privateDir = System.getProperty("fileconn.dir.private.name");

        if (canWrite(privateDir)) {
            mobileRoots.insertElementAt(privateDir, 0);
        }

        String memoryCardDir = System.getProperty("fileconn.dir.memorycard");

        if (canWrite(memoryCardDir)) {
            mobileRoots.insertElementAt(memoryCardDir, 0);
        }

        memoryCardDir = System.getProperty("fileconn.dir.memorycard.name");

        if (canWrite(memoryCardDir)) {
            mobileRoots.insertElementAt(memoryCardDir, 0);
        }

        return mobileRoots;
    }

    /**
     * Free bytes reported for the root, or -1 if it cannot be opened.
     */
    private long availableSize(String root) {
        long size = -1;
        try {
            FileConnection fc = (FileConnection) Connector.open(root, Connector.READ_WRITE);
            size = fc.availableSize();
            fc.close();
        } catch (IOException ex) {
        }
        return size;
    }

    /**
     * Reports whether files and directories can be made under dir. It creates and deletes a probe
     * file, then creates a probe directory if absent and deletes it; any exception along the way
     * gives false. Names are appended with no separator, so dir must end in '/'.
     */
    private boolean canWrite(String dir) {
        boolean writable = false;
        try {
            //Make sure we can write to the directory by creating a file there
            FileConnection fc = (FileConnection) Connector.open(dir + "__lytemobile", Connector.READ_WRITE);
            // A leftover probe is removed first, because create fails on a file that already
            // exists.
            if (fc.exists()) {
                fc.delete();
            }
            fc.create();
            fc.close();
            fc = (FileConnection) Connector.open(dir + "__lytemobile", Connector.READ_WRITE);
            fc.delete();
            fc.close();
            fc = (FileConnection) Connector.open(dir + "__lm_temp", Connector.READ_WRITE);
            if (!fc.exists()) {
                fc.mkdir();
            }
            fc.delete();
            fc.close();

            writable = true;
        } catch (Exception ex) {
        }

        return writable;
    }

    /**
     * Creates the data directory and then its photos subdirectory under lyteMobileDir; the parent
     * goes first because each mkdir makes one level. Any failure, including one from
     * Connector.open, is rethrown as MobileException with the original message appended.
     */
    public void createDataUtilDirs() throws MobileException {
        try {
            FileConnection fc = null;

            //will check for the dir, if it dosent exist, will create a new dir
            fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir, Connector.READ_WRITE);
            if (!fc.exists()) {
                fc.mkdir();
            }
            fc.close();

            fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir + LMGlobals.lyteMobilephotosDir, Connector.READ_WRITE);
            if (!fc.exists()) {
                fc.mkdir();
            }
            fc.close();

            // Without the pro flag, the advt directory is created; if it already exists, every
            // entry in it except one named "advt" is deleted.
            if (!LMGlobals.isPro) {
                fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + "advt/", Connector.READ_WRITE);
                if (!fc.exists()) {
                    fc.mkdir();
                } else {
                    Enumeration fileList = fc.list();

                    while (fileList.hasMoreElements()) {
                        String fileName = (String) fileList.nextElement();

                        if (!fileName.equalsIgnoreCase("advt")) {
                            FileConnection fileConnection = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + "advt/" + fileName, Connector.READ_WRITE);

                            fileConnection.delete();
                            fileConnection.close();
                        }
                    }
                }

                fc.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MobileException("Cannot create directories." + ex.getMessage());
        }
    }

    /**
     * Creates the app, data, photos and export directories under LMGlobals.lyteMobileDir, so that
     * field must already hold the base directory; readSettings and createSettingsFile both call
     * this after setting it.
     */
    public void checkAndCreateDirs() throws MobileException {
        try {
            FileConnection fc = null;
            //will check for the dir, if it dosent exist, will create a new dir
            //set up the export directories
            fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAppDir, Connector.READ_WRITE);
            if (!fc.exists()) {
                fc.mkdir();
            }
            fc.close();

            createDataUtilDirs();

            fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileExportDir, Connector.READ_WRITE);
            if (!fc.exists()) {
                fc.mkdir();
            }
            fc.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MobileException("Cannot create directories." + ex.getMessage());
        }
    }

    /**
     * propString must contain ':', or substring throws an unchecked exception that the IOException
     * catch does not handle. Every stored line that starts with the key text is replaced. A key
     * not already in the file is added at its end.
     */
    public void writeSettings(String propString) throws MobileException {
        Vector props = new Vector();
        boolean found = false;
        // The key is the text before the first ':'. For "theme:dark" it is "theme", so a stored
        // "theme:light" is replaced by "theme:dark".
        String prop = propString.substring(0, propString.indexOf(":"));

        try {
            FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileSettingsDir + settingsFileName, Connector.READ_WRITE);

            if (!fc.exists()) {
                throw new MobileException("Cannot find settings file.");
            }
            DataInputStream dis = fc.openDataInputStream();
            boolean done = false;
            // Records are read with readUTF until EOFException, the only end-of-file signal here,
            // and are collected in file order so the rewrite keeps that order.
            do {
                try {
                    String line = dis.readUTF();
                    if (line.startsWith(prop)) {
                        props.addElement(propString);
                        found = true;
                    } else {
                        props.addElement(line);
                    }
                } catch (EOFException ex) {
                    done = true;
                }
            } while (!done);
            dis.close();
            if (!found) {
                props.addElement(propString);
            }
            // The file is rewritten whole: it is deleted, recreated and filled with the collected
            // records, including the changed or appended one.
            fc.delete();

            fc.create();
            DataOutputStream dos = fc.openDataOutputStream();
            for (int i = 0; i < props.size(); i++) {
                dos.writeUTF((String) props.elementAt(i));
            }
            dos.close();
            fc.close();
        } catch (IOException ex) {
            throw new MobileException("Cannot set  " + prop + ex.getMessage());
        }
    }

    public String readSetting(String prop) throws MobileException {
        String propValue = "";
        try {
            FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileSettingsDir + settingsFileName, Connector.READ_WRITE);

            if (!fc.exists()) {
                throw new MobileException("Cannot find settings file.");
            }
            DataInputStream dis = fc.openDataInputStream();
            boolean done = false;
            do {
                try {
                    String line = dis.readUTF();
                    if (line.startsWith(prop)) {
                        propValue = line.substring(line.indexOf(":") + 1);
                        break;
                    }
                } catch (EOFException ex) {
                    // A key the file lacks reads as ""
                    done = true;
                }
            } while (!done);
            dis.close();
            fc.close();
        } catch (Exception ex) {
            throw new MobileException("Cannot read settings. " + ex.getMessage());
        }
        return propValue;
    }

    /**
     * Creates the settings directory and a fresh settings file, then writes three records: the
     * directory label followed by the settings path, the password label alone and the
     * lmStartRadlet value. After that, checkAndCreateDirs builds the tree. readSettings calls this
     * only when the file is absent, because create fails on an existing file.
     */
    public void createSettingsFile() throws MobileException {
        try {
            FileConnection fc = ((FileConnection) Connector.open(LMGlobals.lyteMobileSettingsDir, Connector.READ_WRITE));
            if (!fc.exists()) {
                fc.mkdir();
            }
            fc.close();

            fc = (FileConnection) Connector.open(LMGlobals.lyteMobileSettingsDir + settingsFileName, Connector.READ_WRITE);

            fc.create();

            DataOutputStream dos = fc.openDataOutputStream();
            // Set before checkAndCreateDirs runs, since that method builds every path from
            // lyteMobileDir, which is thus the settings directory on a first run.
            LMGlobals.lyteMobileDir = LMGlobals.lyteMobileSettingsDir;

            String line = LMGlobals.lmDirLabel + LMGlobals.lyteMobileSettingsDir;
            dos.writeUTF(line);

            line = LMGlobals.lmPasswordLabel;
            dos.writeUTF(line);

            line = LMGlobals.lmStartRadlet;
            dos.writeUTF(line);

            dos.close();
            fc.close();
            checkAndCreateDirs();
        } catch (Exception ex) {
            throw new MobileException("Cannot Create Settings File!" + LMGlobals.lyteMobileSettingsDir + "/" + settingsFileName + ex.getMessage());
        }
    }

    /**
     * Start-up entry point; it fails with MobileException when no root passes canWrite. Otherwise
     * it tries each root in initMobileRoots order and keeps the first whose lyteCubeDirName
     * directory holds the settings file. If none is found, it creates the file under the first
     * root. It then loads lyteMobileDir from the directory record and builds the directory tree.
     */
    public void readSettings() throws MobileException {
        try {
            Vector mobileRoots = initMobileRoots();
            if (mobileRoots.size() < 1) {
                throw new MobileException("No Writable Roots.");
            }
            boolean found = false;
            FileConnection fc = null;
            String settingsRoot;
            int i = 0;

            while (!found && i < mobileRoots.size()) {
                settingsRoot = (String) mobileRoots.elementAt(i++);
                if (!settingsRoot.endsWith("/")) {
                    settingsRoot = settingsRoot + "/";
                }
                // Written on every pass, so after the loop it names the matching root's directory,
                // or the last root tried when none matched; the branch below overwrites it in that
                // case.
                LMGlobals.lyteMobileSettingsDir = settingsRoot + LMGlobals.lyteCubeDirName;
                fc = (FileConnection) Connector.open(LMGlobals.lyteMobileSettingsDir + settingsFileName, Connector.READ);
                if (fc.exists()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                //no existing settings file, so make a new one and write it in the first place we encountered
                settingsRoot = (String) mobileRoots.firstElement();
                if (!settingsRoot.endsWith("/")) {
                    settingsRoot = settingsRoot + "/";
                }
                LMGlobals.lyteMobileSettingsDir = settingsRoot + LMGlobals.lyteCubeDirName;
                fc = (FileConnection) Connector.open(LMGlobals.lyteMobileSettingsDir + settingsFileName, Connector.READ);
                if (!fc.exists()) {
                    createSettingsFile();
                    fc.close();
                    fc = (FileConnection) Connector.open(LMGlobals.lyteMobileSettingsDir + settingsFileName, Connector.READ);
                }
            }
            fc.close();
        } catch (Exception ex) {
            throw new MobileException("Could read settings. " + ex.getMessage());
        }
        // Runs outside the try, so a MobileException from readSetting or checkAndCreateDirs
        // reaches the caller unwrapped.
        LMGlobals.lyteMobileDir = readSetting(LMGlobals.lmDirLabel);
        checkAndCreateDirs();
    }

    public void createSettingsDirs(String root, String dir) throws MobileException {
        try {
            StringBuffer tempDir = new StringBuffer(root);

            boolean done = false;
            while (!done) {
                if (dir.equalsIgnoreCase("")) {
                    done = true;
                    break;
                }
                if (dir.length() <= 1) {
                    done = true;
                    break;
                }
                tempDir.append(dir.substring(0, dir.indexOf("/") + 1));
                dir = dir.substring(dir.indexOf("/") + 1);
                FileConnection fc = (FileConnection) Connector.open(tempDir.toString(), Connector.READ_WRITE);
                if (!fc.exists()) {
                    fc.mkdir();
                }
                fc.close();
            }

        } catch (Exception ex) {
            throw new MobileException("Cannot create directories. " + ex.getMessage());
        }
    }

    public void setRadletDataDir(String radletname) {
        // Descends into a per-app subfolder by appending the lower-cased name and '/': with
        // lyteMobileDataDir "d/" and name "Sales" it becomes "d/sales/". resetDataDir undoes this.
        LMGlobals.lyteMobileDataDir = LMGlobals.lyteMobileDataDir + radletname.toLowerCase() + "/";
    }

    public void resetDataDir() {
        // Keeps the text up to and including the first '/', so "d/sales/" returns to "d/"; several
        // nested setRadletDataDir calls are all undone at once.
        LMGlobals.lyteMobileDataDir = LMGlobals.lyteMobileDataDir.substring(0, LMGlobals.lyteMobileDataDir.indexOf("/") + 1);
    }

    /**
     * Deletes the current data directory (lyteMobileDir plus lyteMobileDataDir) two levels deep.
     * It removes the entries of each subdirectory, then each entry, then the directory itself,
     * children first because a directory must be empty to delete. Once the directory is gone,
     * resetDataDir moves lyteMobileDataDir back to its base.
     */
    public void deleteCurrentWKSpace() throws MobileException {
        try {
            StringBuffer sb = new StringBuffer(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileDataDir);
            // Drops the trailing '/' so the path can be opened as the directory and joined to
            // entry names with '/'.
            sb.deleteCharAt(sb.length() - 1);
            String dir = sb.toString().trim();

            FileConnection fc = (FileConnection) Connector.open(dir, Connector.READ_WRITE);
            if (fc.exists()) {
                if (fc.isDirectory()) {
                    Enumeration e = fc.list();
                    while (e.hasMoreElements()) {
                        String file1 = (String) e.nextElement();
                        FileConnection fc1 = (FileConnection) Connector.open(dir + "/" + file1, Connector.READ_WRITE);
                        if (fc1.isDirectory()) {
                            Enumeration e1 = fc1.list();
                            while (e1.hasMoreElements()) {
                                String file2 = (String) e1.nextElement();
                                FileConnection fc2 = (FileConnection) Connector.open(dir + "/" + file1 + "/" + file2, Connector.READ_WRITE);
                                fc2.delete();
                                fc2.close();
                            }
                        }
                        fc1.delete();
                        fc1.close();
                    }
                    fc.delete();
                    fc.close();
                }
            }
            // Reopened to confirm the deletion; the data dir is reset only when the directory no
            // longer exists.
            fc = (FileConnection) Connector.open(sb.toString(), Connector.READ);
            if (!fc.exists()) {
                fc.close();
                resetDataDir();
            }

        } catch (IOException ex) {
            throw new MobileException("App deletion failed." + ex.getMessage());
        }

    }

    /**
     * Deletes the app file named by the lower-cased radletname plus lyteAppExtension in the app
     * directory; a missing file or a failed delete becomes MobileException.
     */
    public void deleteRADletFile(String radletname) throws MobileException {
        try {
            radletname = radletname.toLowerCase();
            StringBuffer sb = new StringBuffer(LMGlobals.lyteMobileDir + LMGlobals.lyteMobileAppDir + radletname + LMGlobals.lyteAppExtension);

            String dir = sb.toString().trim();

            FileConnection fc = (FileConnection) Connector.open(dir, Connector.READ_WRITE);
            fc.delete();
            fc.close();
        } catch (IOException ex) {
            throw new MobileException("App deletion failed." + ex.getMessage());
        }
    }
}
