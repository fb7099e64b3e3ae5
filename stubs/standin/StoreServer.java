/*
 * Stand-in for the application store that GetWebRADletsWidget ("Go Online", webstore.example)
 * downloads from and ShareRadlet (store.example) uploads to, answering as for the free version.
 * Both speak form posts "ID=LyTeCuBeReQ&OP=nn&PARAM=..." answered "LyTeCuBeRsP" + (nn+1) + payload.
 * It works on its folder:
 *   categories                    one category a line, offered to sharers
 *   promotion                     optional text shown over the store list
 *   apps/NAME/info                author, category, description (a line each)
 *   apps/NAME/code                the app's radlet file, one line a line
 *   apps/NAME/tables/T.dat        the app's table files
 *   uploads/SESSION/              a share in progress, moved to apps/NAME when it is done
 * Start: java -cp target/classes standin.StoreServer PORT FOLDER [ADFOLDER]
 * (with ADFOLDER it also serves standin.AdServer's pages, so one proxy port carries both) and
 * start the program with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StoreServer {

    private final File folder, apps, uploads;
    private int sessions;

    public StoreServer(File folder) {
        this.folder = folder;
        apps = new File(folder, "apps");
        uploads = new File(folder, "uploads");
        apps.mkdirs();
        uploads.mkdirs();
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StoreServer store = new StoreServer(folder);
        server.createContext("/radlets/lmradlets.php", ex -> store.reply(ex, false));
        server.createContext("/webstore/radlets/radletpublisher.php", ex -> store.reply(ex, true));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        if (args.length > 2)
            AdServer.register(s, new File(args[2]));
        System.out.println("store stand-in on 127.0.0.1:" + s.getAddress().getPort() + ", store in " + args[1]);
    }

    private synchronized void reply(HttpExchange ex, boolean upload) throws IOException {
        String body = SyncServer.body(ex);
        int op = 0x38;
        byte[] payload;
        try {
            op = Integer.parseInt(field(body, "OP"), 16);
            if (!"LyTeCuBeReQ".equals(field(body, "ID")))
                throw new IOException("Not a store request.");
            payload = upload ? share(op, body) : download(op, param(body));
        } catch (IOException | RuntimeException e) {
            op = 0x38; // answered as 0x39, the error code
            payload = bytes(String.valueOf(e.getMessage()));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bytes("LyTeCuBeRsP" + Integer.toHexString(op + 1)));
        out.write(payload);
        SyncServer.answer(ex, 200, out.toByteArray());
    }

    private byte[] download(int op, String param) throws IOException {
        switch (op) {
        case 0x17: // promotion
            File promo = new File(folder, "promotion");
            return promo.exists() ? Files.readAllBytes(promo.toPath()) : bytes(names().size() + " applications in the store.");
        case 0x11: // the list: "count#name-category-author#..."
            StringBuilder list = new StringBuilder().append(names().size());
            for (String name : names()) {
                List<String> info = lines(new File(app(name), "info"));
                list.append('#').append(name).append('-').append(info.get(1)).append('-').append(info.get(0));
            }
            return bytes(list.toString());
        case 0x15: // info: "author,category,description"
            List<String> info = lines(new File(app(param), "info"));
            return bytes(info.get(0) + "," + info.get(1) + "," + info.get(2));
        case 0x13: // the radlet file: "count,line$line..."
            List<String> code = lines(new File(app(param), "code"));
            return bytes(code.size() + "," + String.join("$", code));
        case 0x21: // its tables: "count,t1,t2"
            List<String> tables = tables(app(param));
            return bytes(tables.size() + "," + String.join(",", tables));
        case 0x25: // a table: "size,bytes" (param "table-app")
            File table = new File(new File(app(param.substring(param.indexOf('-') + 1)), "tables"), safe(param.substring(0, param.indexOf('-'))) + ".dat");
            byte[] data = Files.readAllBytes(table.toPath());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(bytes(data.length + ","));
            out.write(data);
            return out.toByteArray();
        }
        throw new IOException("Unknown request " + Integer.toHexString(op));
    }

    private byte[] share(int op, String body) throws IOException {
        if (op == 0x11) { // categories; opens a session: "session,count,c1,c2..."
            String session = "S" + System.currentTimeMillis() + "x" + (++sessions);
            new File(uploads, session).mkdirs();
            List<String> categories = lines(new File(folder, "categories"));
            return bytes(session + "," + categories.size() + "," + String.join(",", categories));
        }
        File up = new File(uploads, safe(field(body, "PHPSESSID")));
        if (!up.isDirectory())
            throw new IOException("No such session.");
        switch (op) {
        case 0x13: // "name,author,email"
            List<String> cred = Arrays.asList(param(body).split(",", 3));
            safe(cred.get(0));
            Files.write(new File(up, "credentials").toPath(), cred, StandardCharsets.ISO_8859_1);
            return bytes("OK");
        case 0x15: // "category,description"
            Files.write(new File(up, "about").toPath(), Arrays.asList(param(body).split(",", 2)), StandardCharsets.ISO_8859_1);
            return bytes("OK");
        case 0x17: // "count,t1,t2..."
            List<String> tables = new ArrayList<>(Arrays.asList(param(body).split(",")));
            tables.remove(0);
            for (String t : tables)
                safe(t);
            Files.write(new File(up, "tables.list").toPath(), tables, StandardCharsets.ISO_8859_1);
            return bytes("OK");
        case 0x20: // "count,line$line..."
            String code = param(body);
            Files.write(new File(up, "code").toPath(), Arrays.asList(code.substring(code.indexOf(',') + 1).split("\\$")), StandardCharsets.ISO_8859_1);
            return bytes("OK");
        case 0x22: // TABLENAME, TABLESIZE, then the file's bytes after "&PARAM="
            int size = Integer.parseInt(field(body, "TABLESIZE"));
            int at = body.indexOf("&PARAM=") + 7;
            new File(up, "tables").mkdirs();
            Files.write(new File(up, "tables/" + safe(field(body, "TABLENAME")) + ".dat").toPath(), bytes(body.substring(at, at + size)));
            return bytes("OK");
        case 0x24: // done: the app goes into the store
            List<String> cred2 = lines(new File(up, "credentials")), about = lines(new File(up, "about"));
            for (String t : lines(new File(up, "tables.list")))
                if (!new File(up, "tables/" + t + ".dat").exists())
                    throw new IOException("Table " + t + " missing.");
            File app = new File(apps, cred2.get(0));
            if (app.exists() || !new File(up, "code").exists())
                throw new IOException("Application exists or has no code.");
            Files.write(new File(up, "info").toPath(), Arrays.asList(cred2.get(1), about.get(0), about.get(1)), StandardCharsets.ISO_8859_1);
            if (!up.renameTo(app))
                throw new IOException("Cannot store the application.");
            return bytes("OK");
        }
        throw new IOException("Unknown request " + Integer.toHexString(op));
    }

    private List<String> names() {
        String[] names = apps.list();
        List<String> list = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
        list.sort(null);
        return list;
    }

    /** The folder of an app, from "name" or "name-category". */
    private File app(String id) throws IOException {
        File app = new File(apps, safe(id.indexOf('-') < 0 ? id : id.substring(0, id.indexOf('-'))));
        if (!app.isDirectory())
            throw new IOException("No such application.");
        return app;
    }

    private static List<String> tables(File app) {
        List<String> tables = new ArrayList<>();
        String[] files = new File(app, "tables").list();
        for (String f : files == null ? new String[0] : files)
            if (f.endsWith(".dat"))
                tables.add(f.substring(0, f.length() - 4));
        tables.sort(null);
        return tables;
    }

    private static String safe(String name) throws IOException {
        if (name == null || !name.matches("[A-Za-z0-9_ ]+"))
            throw new IOException("Invalid name.");
        return name;
    }

    private static List<String> lines(File f) throws IOException {
        return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1) : new ArrayList<>();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A field of the form body, which the program sends unescaped. */
    private static String field(String body, String name) {
        int at = body.startsWith(name + "=") ? 0 : body.indexOf("&" + name + "=") + 1;
        if (at == 0 && !body.startsWith(name + "="))
            return null;
        int end = body.indexOf('&', at);
        return body.substring(at + name.length() + 1, end < 0 ? body.length() : end).trim();
    }

    /** PARAM runs up to the next field the program sends after it. */
    private static String param(String body) {
        int at = body.indexOf("&PARAM=") + 7, end = body.length();
        for (String next : new String[] {"&PHPSESSID=", "&DUMMY="})
            if (body.indexOf(next, at) >= 0)
                end = Math.min(end, body.indexOf(next, at));
        return body.substring(at, end);
    }
}
