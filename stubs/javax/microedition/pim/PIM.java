/*
 * Stand-in for the JSR-75 PIM API's PIM class (the optional package is not served by any
 * registry). Lists are plain text files in the folder pim/ on the first JSR-75 file-system
 * root: contacts.txt holds one "given,family,phone" line per contact, and events.txt gets one
 * line per committed event.
 */
package javax.microedition.pim;

import java.io.IOException;

public class PIM {

    /**
     * The PIM version this stand-in offers. Callers check the system property
     * microedition.pim.version first; standin.PimSupport, registered by the run, sets it to this.
     */
    public static final String VERSION = "1.0";

    public static final int CONTACT_LIST = 1;
    public static final int EVENT_LIST = 2;

    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;

    private static PIM instance;

    private PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM();
        }
        return instance;
    }

    /** Opens the contact list or the event list; the list files are read and written lazily. */
    public PIMList openPIMList(int listType, int mode) throws IOException {
        if (mode != READ_ONLY && mode != WRITE_ONLY) {
            throw new IllegalArgumentException("Unknown mode " + mode);
        }
        if (listType == CONTACT_LIST) {
            return new ContactList(mode);
        }
        if (listType == EVENT_LIST) {
            return new EventList(mode);
        }
        throw new IllegalArgumentException("Unknown list type " + listType);
    }
}
