/*
 * Stand-in for the phone's camera, the MMAPI player of "capture://video" (MicroEmulator has none;
 * the Manager in stubs/ hands this out). What the lens sees is the image file camera/view.png on
 * the first JSR-75 file-system root (any PNG or JPEG put there): the viewfinder item shows it and
 * getSnapshot returns its encoded bytes as they are. With no such file the viewfinder says so and
 * getSnapshot throws a MediaException.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public class Camera implements Player, VideoControl {

    private int state = UNREALIZED;
    private Item viewfinder;

    /** The file the lens sees: camera/view.png on the first file-system root. */
    static String viewUrl() throws IOException {
        Enumeration roots = FileSystemRegistry.listRoots();
        if (!roots.hasMoreElements()) {
            throw new IOException("No file system root");
        }
        String root = (String) roots.nextElement();
        return "file:///" + root + (root.endsWith("/") ? "" : "/") + "camera/view.png";
    }

    /** The encoded image in front of the lens, or null when there is none. */
    private static byte[] view() throws IOException {
        FileConnection fc = (FileConnection) Connector.open(viewUrl(), Connector.READ);
        try {
            if (!fc.exists()) {
                return null;
            }
            InputStream in = fc.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            fc.close();
        }
    }

    private void need(int least) throws MediaException {
        if (state == CLOSED || state < least) {
            throw new MediaException(state == CLOSED ? "Camera closed" : "Camera not ready");
        }
    }

    public void realize() throws MediaException {
        need(UNREALIZED);
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        state = STARTED;
    }

    public void stop() throws MediaException {
        need(UNREALIZED);
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        if (state == PREFETCHED || state == STARTED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public int getState() {
        return state;
    }

    public Control getControl(String type) {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException("Camera not realized");
        }
        return "VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type) ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {(Control) getControl("VideoControl")};
    }

    /** The viewfinder: an ImageItem showing camera/view.png, or a StringItem when it is absent. */
    public Object initDisplayMode(int mode, Object arg) {
        if (mode != USE_GUI_PRIMITIVE || viewfinder != null) {
            throw new IllegalStateException("Only one GUI viewfinder");
        }
        try {
            byte[] bytes = view();
            viewfinder = bytes == null
                    ? (Item) new StringItem("Camera", "Nothing in view: no " + viewUrl())
                    : new ImageItem("Camera", Image.createImage(bytes, 0, bytes.length), Item.LAYOUT_DEFAULT, "Camera");
        } catch (IOException e) {
            viewfinder = new StringItem("Camera", e.getMessage());
        }
        return viewfinder;
    }

    /** The image in front of the lens, encoded as its file is; only the default type (null). */
    public byte[] getSnapshot(String imageType) throws MediaException {
        need(STARTED);
        if (imageType != null) {
            throw new MediaException("Unsupported snapshot type " + imageType);
        }
        try {
            byte[] bytes = view();
            if (bytes == null) {
                throw new MediaException("Nothing in view: no " + viewUrl());
            }
            return bytes;
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
    }

    public void setVisible(boolean visible) {
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("A camera has no media time");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-capture";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
