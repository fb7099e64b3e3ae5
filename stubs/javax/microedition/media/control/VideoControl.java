/*
 * Stand-in for the MMAPI (JSR-135) VideoControl interface, which microemu-midp does not ship:
 * only the members the program calls. The camera stand-in, standin.Camera, offers it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    /** Mode in which initDisplayMode returns an LCDUI Item for a Form. */
    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);

    /** The current frame encoded as an image; a null type asks for the default encoding. */
    byte[] getSnapshot(String imageType) throws MediaException;

    void setVisible(boolean visible);
}
