/*
 * Replaces microemu-midp's MMAPI Manager, whose createPlayer(String) always returns null, with
 * the one member the program calls: the locator "capture://video" gives the camera stand-in
 * (standin.Camera); any other locator has no player here, as in MicroEmulator.
 */
package javax.microedition.media;

import java.io.IOException;

import standin.Camera;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if ("capture://video".equals(locator)) {
            return new Camera();
        }
        throw new MediaException("No player for " + locator);
    }
}
