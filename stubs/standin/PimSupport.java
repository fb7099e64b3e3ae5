/*
 * Registration of the PIM stand-in (javax.microedition.pim in stubs/): a phone with the JSR-75 PIM
 * API announces it in the system property microedition.pim.version, which the program reads
 * before it opens a list. The run setting "--impl standin.PimSupport" registers this with
 * MicroEmulator, which sets that property to PIM.VERSION.
 */
package standin;

import java.util.Map;

import javax.microedition.pim.PIM;

import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.microedition.ImplementationInitialization;

public class PimSupport implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        MIDletSystemProperties.setProperty("microedition.pim.version", PIM.VERSION);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }
}
