/*
 * A form that publishes the current application to a remote store over a plain-text HTTP protocol.
 * render() builds the form and calls init(), which fetches the category list and the session id;
 * shareRadlet() then runs once the user confirms with Ok. It sends credentials, application info,
 * the table list, the source lines, each table file's raw bytes and a completion request, in that
 * order. Every request and response carries a two-digit opcode, and any step that is rejected or
 * malformed aborts the rest with a MobileException.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.SettingsUtility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ShareRadlet extends AbstractWidget implements CommandListener {

    /**
     * Request and response opcodes are paired so that each response code is its request code plus
     * one; validResponse() relies on this pairing. Each nibble is sent as one decimal digit, so
     * every nibble here stays within 0 to 9.
     */
    final byte OP_GETCATEGORYLIST_REQ = 0x11;
    final byte OP_GETCATEGORYLIST_RSP = 0x12;
    final byte OP_SETCREDENTIALS_REQ = 0x13;
    final byte OP_SETCREDENTIALS_RSP = 0x14;
    final byte OP_SETRADLETINFO_REQ = 0x15;
    final byte OP_SETRADLETINFO_RSP = 0x16;
    final byte OP_SETRADLETTABLES_REQ = 0x17;
    final byte OP_SETRADLETTABLES_RSP = 0x18;
    final byte OP_SETRADLETCODE_REQ = 0x20;
    final byte OP_SETRADLETCODE_RSP = 0x21;
    final byte OP_SETRADLETTABLEDATA_REQ = 0x22;
    final byte OP_SETRADLETTABLEDATA_RSP = 0x23;
    final byte OP_SETSHARECOMPLETE_REQ = 0x24;
    final byte OP_SETSHARECOMPLETE_RSP = 0x25;
    final byte OP_SETSHAREABORT_REQ = 0x26;
    final byte OP_SETSHAREABORT_RSP = 0x27;
    final byte OP_SHARERADLET_ERR = 0x39;
    /**
     * Fixed markers that start every request body and every server response;
     * validateAndGetResponse() rejects any response whose first idRsp.length() bytes differ from
     * idRsp.
     */
    String idReq = "LyTeCuBeReQ";
    String idRsp = "LyTeCuBeRsP";
    private String tandcText = "You are aware of that all the data in the tables will be uploaded\n"
            + "You agree that you are owner of the application you are uploading.\n"
            + "There is nothing illegal or adult material in the application.\n"
            + "Your Application and Data will be accessible to all the users of lyteMobile.\n"
            + "You are aware that the users can but limit to modify/sell/republish the applicationss.\n"
            + "Acmesoft Labs reserves the right to delete/deactivate any shared application. \n"
            + "This is Beta version of the app share platform and Acmesoft reverves the right to modify without any notice.\n";
    /**
     * Placeholder until init() replaces it with the first comma-separated field of the
     * category-list response; every later request sends it as PHPSESSID.
     */
    private String sessionid = "0xFFFF";
    private String lyteurl = "http://store.example/webstore/radlets/radletpublisher.php";
    private StringItem shareInfoString;
    private ChoiceGroup categoryList;
    private TextField description, author, email;
    private ChoiceGroup tandcGroup;
    private String radletName = "";
    /**
     * Lower-cased, de-duplicated table names rebuilt by makeTableList(); shareRadlet() iterates it
     * to upload each table file.
     */
    private Vector tableList;
    private Command tandcCmd;

    /**
     * Creates a new instance of ShareRadlet
     */
    public ShareRadlet(String title, Notifier notifier) {

        super(title, notifier);
        // Form items are created once here and re-appended on every render(), so their text
        // persists across renders until init() resets the description.
        shareInfoString = new StringItem("Publish & Share ", "You can share your application with other lyteMobile users. Your application will be listed in the application store for download.");
        categoryList = new ChoiceGroup("Category", Choice.POPUP);
        description = new TextField("Description", "", 150, TextField.INITIAL_CAPS_WORD);
        author = new TextField("Name", "MyName", 32, TextField.INITIAL_CAPS_WORD);
        email = new TextField("Email", "", 32, TextField.EMAILADDR);
        // Holds exactly one entry, added in init(), which validateInput() reads through a
        // one-element flag array.
        tandcGroup = new ChoiceGroup("", Choice.MULTIPLE);
        radletName = "";
        tableList = new Vector();
        tandcCmd = new Command("T and C", Command.OK, 2);
    }

    /**
     * Places the Widget UI into the Display received.
     *
     * @param display Display received from the Widgets display manager.
     */
    public void render(Display display) {
        // The form is cleared and rebuilt on each call, so repeated renders do not duplicate items
        // or commands.
        deleteAll();
        append(imgHeaderItem);
        setCommandListener(this);
        addCommand(backCmd);
        append(shareInfoString);
        try {
            // init() does network I/O; on failure its exception message is shown in place of the
            // input fields, and the Ok and T and C commands are not added.
            if (init()) {
                append(categoryList);
                append(description);
                append(author);
                append(email);
                append("(Email Address will not be published.)");
                append(tandcGroup);
                addCommand(okCommand);
                addCommand(tandcCmd);
            } else {
                append("Unable to connect to the Internet. Cannot share your application. Please check your internet connections and try again.");
            }
        } catch (MobileException ex) {
            append(ex.getMessage());
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only the first problem is
     * reported; whitespace-only text counts as empty.
     */
    private void validateInput() throws MobileException {
        if (description.getString().trim().equals("")) {
            throw new MobileException("Description cannot be empty.");
        }
        if (author.getString().trim().equals("")) {
            throw new MobileException("Author name cannot be empty.");
        }
        if (email.getString().trim().equals("")) {
            throw new MobileException("Email Address cannot be empty.");
        }
        // getSelectedFlags needs an array at least as long as the group, which init() keeps at one
        // element.
        boolean tandcsel[] = new boolean[1];
        tandcGroup.getSelectedFlags(tandcsel);
        if (!tandcsel[0]) {
            throw new MobileException("Please read the Terms And Conditions from the Menu. You have to agree to these to continue.");
        }
    }

    /**
     * Commands are dispatched by label text rather than by identity, so a label change in any of
     * the commands breaks the matching branch.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("Ok")) {
            try {
                validateInput();
                // All three commands are removed during the blocking upload so that a second
                // submission cannot start.
                removeCommand(okCommand);
                removeCommand(backCmd);
                removeCommand(tandcCmd);
                shareRadlet();
                ((MessageWidget) msgWidget).setMessage("Application successfully submitted to the application store. Thank You for sharing the application.");
                ((MessageWidget) msgWidget).setPreviousWidget(getPreviousWidget());
                notifier.notify(AbstractWidget.SWITCH, msgWidget);
            } catch (MobileException ex) {
                // The commands are restored and the message widget is pointed back at this form,
                // so after an error the user returns to the filled-in form and can retry.
                addCommand(okCommand);
                addCommand(backCmd);
                addCommand(tandcCmd);
                ((MessageWidget) msgWidget).setMessage(ex.getMessage());
                ((MessageWidget) msgWidget).setPreviousWidget(this);
                notifier.notify(AbstractWidget.SWITCH, msgWidget);
            }
        }
        if (command.getLabel().equals("T and C")) {
            ((MessageWidget) msgWidget).setMessage(tandcText);
            ((MessageWidget) msgWidget).setPreviousWidget(this);
            notifier.notify(AbstractWidget.SWITCH, msgWidget);
        }
        if (command.getLabel().equals("Back")) {
            notifier.notify(AbstractWidget.SWITCH, getPreviousWidget());
        }
    }

    /**
     * Runs the upload sequence; the server session from init() ties the steps together, so init()
     * must have succeeded first. Each step sends a request, checks the echoed opcode and requires
     * a non-blank payload, and the first failure throws and skips all later steps.
     */
    private void shareRadlet() throws MobileException {
        // Credentials are packed as "name,author,email"; the fields are not escaped, so a comma
        // inside one shifts the values the server sees.
        String req = makeRequestString(OP_SETCREDENTIALS_REQ, radletName + "," + author.getString().trim() + "," + email.getString().trim());
        byte response[] = getHttpResponse(lyteurl, req.getBytes());
        if (response == null) {
            throw new MobileException("Share failed. Empty Response.");
        }
        // trim() on the payload also strips the trailing zero bytes left in the fixed 2048-byte
        // response buffer.
        String rsp = validateAndGetResponse(OP_SETCREDENTIALS_REQ, response);
        if (rsp == null || rsp.trim().equalsIgnoreCase("")) {
            throw new MobileException("Share failed. Unable To Read .");
        }
        // Sends "category,description"; getSelectedIndex() is valid because init() guarantees at
        // least one category.
        req = makeRequestString(OP_SETRADLETINFO_REQ, categoryList.getString(categoryList.getSelectedIndex()) + "," + description.getString().trim());
        response = getHttpResponse(lyteurl, req.getBytes());
        if (response == null) {
            throw new MobileException("Share failed. Empty Response.");
        }
        rsp = validateAndGetResponse(OP_SETRADLETINFO_REQ, response);
        if (rsp == null || rsp.trim().equalsIgnoreCase("")) {
            throw new MobileException("Share failed. Unable To Read .");
        }

        // Element 0 is the table list, such as "2,orders,items"; element 1 is the code, such as
        // "2,line1$line2".
        String radletComps[] = makeTableAndCodeList();


        req = makeRequestString(OP_SETRADLETTABLES_REQ, radletComps[0]);
        response = getHttpResponse(lyteurl, req.getBytes());
        if (response == null) {
            throw new MobileException("Share failed. Empty Response.");
        }
        rsp = validateAndGetResponse(OP_SETRADLETTABLES_REQ, response);
        if (rsp == null || rsp.trim().equalsIgnoreCase("")) {
            throw new MobileException("Share failed. Unable To Read .");
        }
        req = makeRequestString(OP_SETRADLETCODE_REQ, radletComps[1]);
        response = getHttpResponse(lyteurl, req.getBytes());
        if (response == null) {
            throw new MobileException("Share failed. Empty Response.");

        }
        rsp = validateAndGetResponse(OP_SETRADLETCODE_REQ, response);
        if (rsp == null || rsp.trim().equalsIgnoreCase("")) {
            throw new MobileException("Share failed. Unable To Read .");
        }


        // One request per table, in tableList order, each carrying that table's whole file.
        for (int i = 0; i < tableList.size(); i++) {
            String tableName = (String) tableList.elementAt(i);
            try {
                // The file path is built from the lower-cased name stored by makeTableList().
                FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir
                        + LMGlobals.lyteMobileDataDir + tableName + LMGlobals.lyteTableExtension,
                        Connector.READ);

                DataInputStream dis = fc.openDataInputStream();
                int filesize = (int) fc.fileSize();

                // The text header ends with "&PARAM=", so the raw file bytes placed right after it
                // form the parameter value.
                req = makeDataRequestString(OP_SETRADLETTABLEDATA_REQ, tableName, filesize);
                byte reqbytes[] = req.getBytes();
                // The buffer is sized as header length plus file size: header bytes are copied
                // first, then filesize bytes are read one by one from the file.
                byte reqdata[] = new byte[req.length() + filesize];
                for (int j = 0; j < reqbytes.length; j++) {
                    reqdata[j] = reqbytes[j];
                }
                for (int j = 0; j < filesize; j++) {
                    reqdata[reqbytes.length + j] = dis.readByte();
                }
                dis.close();
                fc.close();
                response = getHttpResponse(lyteurl, reqdata);
                if (response == null) {
                    throw new MobileException("Share failed. Empty Response.");
                }
                rsp = validateAndGetResponse(OP_SETRADLETTABLEDATA_REQ, response);
                if (rsp == null || rsp.trim().equalsIgnoreCase("")) {
                    throw new MobileException("Share failed. Unable To Read .");
                }
            } catch (Exception ex) {
                // Any failure in this step, including the MobileExceptions thrown inside it, is
                // rewrapped with a "Share failed." prefix; the file and stream are not closed on
                // this path.
                throw new MobileException("Share failed." + ex.getMessage());
            }

        }
        // Sent only after every table upload succeeds; it signals the end of the share sequence.
        req = makeRequestString(OP_SETSHARECOMPLETE_REQ, "Done");
        response = getHttpResponse(lyteurl, req.getBytes());
        if (response == null) {
            throw new MobileException("Share failed. Empty Response.");
        }
        rsp = validateAndGetResponse(OP_SETSHARECOMPLETE_REQ, response);
        if (rsp == null || rsp.trim().equalsIgnoreCase("")) {
            throw new MobileException("Share failed.Unable To Read .");
        }
    }

    /**
     * Returns true only after a non-empty category list was loaded, and throws otherwise. It also
     * resets the description default and the single agreement entry on every render.
     */
    private boolean init() throws MobileException {
        // The application name comes from the caller-supplied parameter map and is reused for the
        // file paths and the credentials request.
        radletName = (String) paramMap.get("RADLETNAME");
        description.setString("This is a " + radletName);
        tandcGroup.deleteAll();
        tandcGroup.append("I Agree to the T & C.", null);
        String[] categories = null;
        String rsp = null;

        try {
            // The category request is the only one sent without PHPSESSID, because the session id
            // is learned from its response.
            String req = makeRequestString(OP_GETCATEGORYLIST_REQ, "ignore");
            byte[] response = getHttpResponse(lyteurl, req.getBytes());
            String strval = new String(response);
            if (response != null) {

                // Example payload "abc,2,News,Games" yields session id "abc", count 2 and the
                // categories News and Games.
                rsp = validateAndGetResponse(OP_GETCATEGORYLIST_REQ, response);
                if (rsp == null || rsp.trim().equalsIgnoreCase("") == true) {
                    throw new MobileException("Empty Response.");
                }
                // Response format: sessionid,count,category list
                rsp = rsp.trim();
                // Without a comma the session id keeps its previous value, and the whole payload
                // is then treated as "count,list".
                if (rsp.indexOf(",") != -1) {
                    sessionid = rsp.substring(0, rsp.indexOf(","));
                }
                // If there is no comma, indexOf returns -1 and substring(0) keeps the full string.
                rsp = rsp.substring(rsp.indexOf(",") + 1);// count,category list
                rsp = rsp.trim();

                // The count stays -1 when no comma follows it; categories then stay null, the list
                // ends up empty and the check below throws.
                short count = -1;
                if (rsp.indexOf(",") != -1) {
                    try {
                        count = Short.parseShort(rsp.substring(0, rsp.indexOf(",")).trim());
                    } catch (NumberFormatException nfe) {
                        throw new MobileException("Not Valid Response.");
                    }
                }
                // Zero or a negative count skips tokenizing, which also ends in the empty-list
                // error.
                if (count > 0) {
                    rsp = rsp.substring(rsp.indexOf(",") + 1, rsp.length());
                    categories = getTokens(count, rsp, ",");

                }
                // The list is cleared before refilling so that repeated renders do not accumulate
                // duplicate categories.
                categoryList.deleteAll();
                if (categories != null) {
                    for (int i = 0; i < categories.length; i++) {
                        if (categories[i] != null) {
                            categoryList.append(categories[i], null);
                        }
                    }
                }
                // An empty category list is treated as a failed connection, since the form cannot
                // submit without a selection.
                if (categoryList.size() == 0) {
                    throw new MobileException("Empty Response.");
                }

            } else {
                throw new MobileException("Empty Response.");
            }
        } catch (MobileException ex) {
            throw ex;
        }
        // Reached only after the categories loaded successfully.
        SettingsUtility settings = new SettingsUtility();
        settings.setRadletDataDir(radletName);
        return true;

    }

    /**
     * Reads the application file as successive readUTF strings until an IOException ends the loop.
     * Lines are joined with "$" and prefixed by the line count, so lines "a" and "b" give "2,a$b".
     * A missing file is silently ignored and yields "0,".
     */
    private String[] makeTableAndCodeList() {
        StringBuffer tableListString = new StringBuffer();
        StringBuffer radletCode = new StringBuffer();
        tableList.removeAllElements();
        int lineCount = 0;
        try {
            FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir
                    + LMGlobals.lyteMobileAppDir
                    + radletName
                    + LMGlobals.lyteAppExtension,
                    Connector.READ);
            DataInputStream dis = fc.openDataInputStream();
            boolean done = false;
            while (!done) {
                try {
                    String line = dis.readUTF();
                    // The separator goes before every line except the first, so no leading or
                    // trailing "$" appears.
                    if (lineCount != 0) {
                        radletCode.append("$");
                    }
                    radletCode.append(line);
                    lineCount++;
                } catch (IOException ex) {
                    // End of file surfaces as an EOFException, a subclass of IOException, which is
                    // the normal way this loop ends.
                    done = true;
                }
            }
            dis.close();
            fc.close();
        } catch (IOException ex) {
        }
        String[] radletcomps = new String[2];
        // The table list is rebuilt from the data directory on each share, so tables added since
        // the last share are included.
        makeTableList();
        tableListString.append(tableList.size());
        for (int i = 0; i < tableList.size(); i++) {
            tableListString.append("," + tableList.elementAt(i));
        }
        radletcomps[0] = tableListString.toString();
        // Insertions at index 0 run in reverse order, putting the count before the comma.
        radletCode.insert(0, ",");
        radletCode.insert(0, lineCount);
        radletcomps[1] = radletCode.toString();
        return radletcomps;
    }

    /**
     * Scans the data directory for files with the table extension. The name up to the first dot is
     * lower-cased and added once; a missing directory or an I/O error leaves the list empty
     * without reporting.
     */
    private void makeTableList() {
        try {
            FileConnection fc = (FileConnection) Connector.open(LMGlobals.lyteMobileDir
                    + LMGlobals.lyteMobileDataDir,
                    Connector.READ);
            if (!fc.exists()) {
                return;
            }
            Enumeration fileList = fc.list();
            while (fileList.hasMoreElements()) {
                String fileName = (String) fileList.nextElement();
                if (fileName.endsWith(LMGlobals.lyteTableExtension)) {
                    // The cut is at the first dot, so a file named "a.b" plus the extension is
                    // stored as "a".
                    String tableName = fileName.substring(0, fileName.indexOf("."));
                    // Lower-casing before the contains check makes names differing only in case
                    // count as one table.
                    if (!tableList.contains(tableName.toLowerCase())) {
                        tableList.addElement(tableName.toLowerCase());
                    }
                }
            }
            fc.close();
        } catch (IOException ex) {
        }
    }

    /**
     * POSTs the given bytes to the url and returns the response from a single read into a
     * 2048-byte buffer. A longer response is truncated, and a shorter one leaves trailing zero
     * bytes that callers remove with trim().
     */
    private byte[] getHttpResponse(String url, byte[] request) throws MobileException {

        HttpConnection httpCon = null;
        DataInputStream inStrm = null;
        DataOutputStream outStrm = null;
        byte[] responseData = null;
        try {
            try {

                httpCon = (HttpConnection) Connector.open(url,
                        Connector.READ_WRITE);

                // The request body is written byte by byte after the headers are set, because
                // headers cannot change once the output stream is opened.
                httpCon.setRequestMethod(HttpConnection.POST);
                httpCon.setRequestProperty(
                        "Content-Type", "application/x-www-form-urlencoded");
                httpCon.setRequestProperty("Content-Length", Integer.toString(request.length));
                httpCon.setRequestProperty("User-Agent",
                        "Profile/MIDP-2.0, Configuration/CLDC-1.1");
                httpCon.setRequestProperty("Content-Language", "en-US");
                httpCon.setRequestProperty("Keep-Alive", "300");
                httpCon.setRequestProperty("Connection", "keep-alive");
                httpCon.setRequestProperty("Content-Length", Integer.toString(request.length));
                outStrm = httpCon.openDataOutputStream();
                for (int i = 0; i < request.length; i++) {
                    outStrm.writeByte(request[i]);
                }
                inStrm = new DataInputStream(httpCon.openDataInputStream());
                int length = (int) httpCon.getLength();
                // Only one read() call is made, so the result holds at most what the stream
                // delivers in that call, up to 2048 bytes.
                responseData = new byte[2048];
                inStrm.read(responseData);

            } catch (Exception ex) {
                // Every failure, including connection and I/O errors, reaches callers as a
                // MobileException with the original message.
                throw new MobileException(ex.getMessage());
            } finally {
                try {
                    if (outStrm != null) {
                        outStrm.close();
                    }
                    if (inStrm != null) {
                        inStrm.close();
                    }
                    if (httpCon != null) {
                        httpCon.close();
                    }
                } catch (IOException ex) {
                }
            }
        } catch (Throwable t) {
            throw t;
        }
        return responseData;
    }

    /**
     * Builds the header for a table-data upload; unlike makeRequestString, PARAM comes last and is
     * left empty so that the caller can append the raw file bytes.
     */
    private String makeDataRequestString(byte opcode, String tableName, int fileSize) {
        StringBuffer requestbuf = new StringBuffer();
        requestbuf.append("ID=" + idReq);
        requestbuf.append("&OP=");
        // The opcode is written as two decimal digits, high nibble then low nibble; for example
        // 0x22 becomes "22".
        requestbuf.append(String.valueOf((opcode & ~0xf) >> 4));
        requestbuf.append(String.valueOf((opcode & 0x0f)));
        requestbuf.append("&PHPSESSID=" + sessionid);
        requestbuf.append("&TABLENAME=" + tableName);
        requestbuf.append("&DUMMY=");
        requestbuf.append("\r\n");
        requestbuf.append("&TABLESIZE=" + fileSize);
        requestbuf.append("&PARAM=");
        return requestbuf.toString();
    }

    /**
     * Builds "ID=...&OP=..&PARAM=...", then adds the session id except for the category request.
     * For example opcode 0x13 with "app,me,x@y" gives OP=13 and PARAM=app,me,x@y.
     */
    private String makeRequestString(byte opcode, String param) {
        StringBuffer requestbuf = new StringBuffer();
        requestbuf.append("ID=" + idReq);
        requestbuf.append("&OP=");
        requestbuf.append(String.valueOf((opcode & ~0xf) >> 4));
        requestbuf.append(String.valueOf((opcode & 0x0f)));
        requestbuf.append("&PARAM=" + param);
        // The category request is the one sent before any session exists.
        if (opcode != OP_GETCATEGORYLIST_REQ) {
            requestbuf.append("&PHPSESSID=" + sessionid);
        }
        requestbuf.append("&DUMMY=");
        requestbuf.append("\r\n");
        return requestbuf.toString();
    }

    /**
     * Accepts a response only when its opcode is the partner of the request opcode; unknown
     * request opcodes always fail.
     */
    private boolean validResponse(byte reqOpcode, byte rspOpcode) {
        boolean valid = false;
        switch (reqOpcode) {
            case OP_GETCATEGORYLIST_REQ:
                if (rspOpcode == OP_GETCATEGORYLIST_RSP) {
                    valid = true;
                }
                break;
            case OP_SETCREDENTIALS_REQ:
                if (rspOpcode == OP_SETCREDENTIALS_RSP) {
                    valid = true;
                }
                break;
            case OP_SETRADLETINFO_REQ:
                if (rspOpcode == OP_SETRADLETINFO_RSP) {
                    valid = true;
                }
                break;
            case OP_SETRADLETTABLES_REQ:
                if (rspOpcode == OP_SETRADLETTABLES_RSP) {
                    valid = true;
                }
                break;
            case OP_SETRADLETCODE_REQ:
                if (rspOpcode == OP_SETRADLETCODE_RSP) {
                    valid = true;
                }
                break;
            case OP_SETRADLETTABLEDATA_REQ:
                if (rspOpcode == OP_SETRADLETTABLEDATA_RSP) {
                    valid = true;
                }
                break;
            case OP_SETSHARECOMPLETE_REQ:
                if (rspOpcode == OP_SETSHARECOMPLETE_RSP) {
                    valid = true;
                }
                break;
            case OP_SETSHAREABORT_REQ:
                if (rspOpcode == OP_SETSHAREABORT_RSP) {
                    valid = true;
                }
                break;
            default:
                break;
        }
        return valid;
    }

    /**
     * Checks the marker and opcode at the start of a raw response and returns everything after
     * them. The returned text runs to the end of the byte array, so it includes any unused buffer
     * bytes.
     */
    private String validateAndGetResponse(byte reqOpCode, byte rsp[]) throws MobileException {
        String response = null;
        // This reads idRsp.length() bytes up front, so a response shorter than the marker throws
        // an index error instead of failing the marker check.
        String id = new String(rsp, 0, idRsp.length());
        if (!id.startsWith(idRsp)) {
            throw new MobileException("Not Valid Response." + String.valueOf(rsp));
        }
        // Subtracting 48 turns the ASCII digits into nibble values; for example "14" gives (1 <<
        // 4) | 4 = 0x14, the credentials response.
        byte first = (byte) (rsp[id.length()] - 48);
        byte second = (byte) (rsp[id.length() + 1] - 48);
        byte opcode = (byte) ((first << 4) | second);
        if (!validResponse(reqOpCode, opcode)) {
            throw new MobileException("Response Doesnot Match Request.");
        }
        // The payload starts after the marker and the two opcode digits, at offset 13.
        response = new String(rsp, idRsp.length() + 2, (rsp.length - idRsp.length()) - 2);
        return response;
    }

    /**
     * Splits message into at most count pieces on seperator and returns an array of exactly count
     * entries. Slots stay null if the text runs out first, and render skips nulls when filling the
     * list.
     */
    private String[] getTokens(short count, String message, String seperator) {
        String tokens[] = new String[count];
        String str = new String(message).trim();
        // The loop ends when count slots are filled or the remaining text is blank.
        for (short i = 0; i < count && !str.trim().equalsIgnoreCase(""); i++) {
            if (str.indexOf(seperator) != -1) {
                tokens[i] = str.substring(0, str.indexOf(seperator));
                str = str.substring(str.indexOf(seperator) + 1);
            } else {
                // Without a further separator the whole remainder is stored, and str is left
                // unchanged, so any slots still open receive that same remainder.
                tokens[i] = str;
            }
        }
        return tokens;
    }
}
