/*
 * Stand-in for the ad server that Adproxy and KSplashScreen name (ads.example), answering as for
 * the free version. It serves the image files of its folder:
 *   /getads.php?type=mobile[&lastid=ID]   "count,id1,id2,..." - the folder's files by name, those
 *                                         after lastid first
 *   /getad_detail.php?adid=ID&info=image  the bytes of file ID
 *   /adwave/clickad.php?ad=ID             the "Go" link: counts the click in the file "clicks"
 * The program reaches it through the JVM's proxy setting, e.g.
 *   java -cp target/classes standin.AdServer 8080 ads/
 * and the program started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AdServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        register(server, folder);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ad stand-in on 127.0.0.1:" + s.getAddress().getPort() + ", ads in " + args[1]);
    }

    /** Adds the ad pages to a server, so that one proxy port can carry them with others. */
    public static void register(HttpServer server, File folder) {
        server.createContext("/getads.php", ex -> SyncServer.answer(ex, ids(folder, query(ex, "lastid"))));
        server.createContext("/getad_detail.php", ex -> {
            File ad = new File(folder, String.valueOf(query(ex, "adid")));
            if (ads(folder).contains(ad.getName()))
                SyncServer.answer(ex, 200, Files.readAllBytes(ad.toPath()));
            else
                SyncServer.answer(ex, 404, "no such ad".getBytes(StandardCharsets.ISO_8859_1));
        });
        server.createContext("/adwave/clickad.php", ex -> {
            Files.write(new File(folder, "clicks").toPath(), (query(ex, "ad") + "\n").getBytes(StandardCharsets.ISO_8859_1),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            SyncServer.answer(ex, "<html><body>Ad " + query(ex, "ad") + "</body></html>");
        });
    }

    /** The ad ids: the names of the folder's files but the click log, sorted. */
    static List<String> ads(File folder) {
        String[] names = folder.list((dir, name) -> new File(dir, name).isFile() && !name.equals("clicks") && name.matches("[A-Za-z0-9_.-]+"));
        List<String> ads = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
        ads.sort(null);
        return ads;
    }

    static String ids(File folder, String lastId) {
        List<String> ads = ads(folder);
        int next = ads.indexOf(lastId) + 1;
        StringBuilder reply = new StringBuilder().append(ads.size());
        for (int i = 0; i < ads.size(); i++)
            reply.append(',').append(ads.get((next + i) % ads.size()));
        return reply.toString();
    }

    static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&"))
            if (pair.startsWith(name + "="))
                return pair.substring(name.length() + 1);
        return null;
    }
}
