/*
 * Stand-in for the table-sync server that HttpSyncTable and HttpSendRecord post to (the URL the
 * user types). Each post "tablename=T&op=INSERT|UPDATE|INSERTORUPDATE|DELETE&col=val&..." is
 * applied to the server's copy of table T, the file T.txt in its folder (one record a line, as
 * posted: "col=val&col=val..."; the first column is the record's key). The answer is "PASS" only
 * when the change was applied, else "FAIL" (unknown op, INSERT of a present key, UPDATE or DELETE
 * of an absent one). "CTRL=END" ends a sync and is answered "PASS".
 *
 * Start: java -cp target/classes standin.SyncServer PORT FOLDER   (listens on 127.0.0.1:PORT/sync)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SyncServer {

    private final File folder;

    public SyncServer(File folder) {
        this.folder = folder;
        folder.mkdirs();
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SyncServer sync = new SyncServer(folder);
        server.createContext("/sync", ex -> answer(ex, sync.apply(body(ex))));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("sync stand-in on http://127.0.0.1:" + s.getAddress().getPort() + "/sync, tables in " + args[1]);
    }

    /** Applies one posted form and returns the answer. */
    synchronized String apply(String form) throws IOException {
        if (form.startsWith("CTRL="))
            return "PASS";
        String[] pairs = form.split("&", 4);
        if (pairs.length < 3 || !pairs[0].startsWith("tablename=") || !pairs[1].startsWith("op="))
            return "FAIL";
        String table = pairs[0].substring(10), op = pairs[1].substring(3);
        String record = pairs[2] + (pairs.length > 3 ? "&" + pairs[3] : "");
        if (!table.matches("[A-Za-z0-9_ +]+"))
            return "FAIL";
        File file = new File(folder, table + ".txt");
        List<String> records = file.exists() ? new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) : new ArrayList<>();
        String key = record.split("&")[0];
        int at = -1;
        for (int i = 0; i < records.size(); i++)
            if (records.get(i).split("&")[0].equalsIgnoreCase(key))
                at = i;
        if (op.equals("INSERT") && at < 0 || op.equals("INSERTORUPDATE") && at < 0)
            records.add(record);
        else if ((op.equals("UPDATE") || op.equals("INSERTORUPDATE")) && at >= 0)
            records.set(at, record);
        else if (op.equals("DELETE") && at >= 0)
            records.remove(at);
        else
            return "FAIL";
        Files.write(file.toPath(), records, StandardCharsets.ISO_8859_1);
        return "PASS";
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void answer(HttpExchange ex, String text) throws IOException {
        answer(ex, 200, text.getBytes(StandardCharsets.ISO_8859_1));
    }

    static void answer(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
