/*
 * Start helper for MicroEmulator (not part of the program): a phone lets the user grant a MIDlet
 * file read and write "always allowed", so MIDlet.checkPermission answers 1; MicroEmulator grants
 * nothing and answers -1 (unknown). This grants the two JSR-75 file permissions, then runs the
 * MicroEmulator main class named first with the remaining arguments, e.g.
 * host.GrantFileAccess org.microemu.app.Main com.beltevex.lytemobile.ExpenseTracker
 */
package host;

import org.microemu.app.util.MIDletSystemProperties;

public class GrantFileAccess {

    public static void grant() {
        MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 1);
        MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.write", 1);
    }

    public static void main(String[] args) throws Exception {
        grant();
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        Class.forName(args[0]).getMethod("main", new Class[] {String[].class}).invoke(null, new Object[] {rest});
    }
}
