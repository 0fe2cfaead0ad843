/*
 * Stand-in for the video server that com.zalvatra.player.api.VideoServiceManager talks to (its maker's server
 * can't be had): a small HTTP server on this machine, plain JDK code. It serves a folder whose paths are the
 * request paths: the catalogue list/{endpoint} and list/{lang}/{endpoint} (rows [title, start, duration, name,
 * change?]), images under list/pic/... and list/{lang}/pic/..., and episode files v2/episodes/{id} and
 * v2/episodes/{lang}/{id}, whole or by a byte range. Requests under list/ must carry the header x, episodes the
 * header token, with the values of the app's settings video_server_x and video_server_token; it listens at the
 * address of video_server_url. The settings are read from the app's res/values/player.xml, the one place that
 * holds them.
 *
 * Start: java stubs/videoserver/VideoServer.java [folder [values file]] (defaults: stubs/videoserver/files and
 * src/main/res/values/player.xml; another values file makes it expect other header values)
 */
package videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.Channels;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VideoServer {
    public static final String FOLDER = "stubs/videoserver/files";
    public static final String SETTINGS = "src/main/res/values/player.xml";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private VideoServer() {}

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : FOLDER);
        HttpServer server = start(folder, new File(args.length > 1 ? args[1] : SETTINGS));
        System.out.println("video server: " + folder.getAbsolutePath() + " at http:/" + server.getAddress() + "/");
    }

    /** Serves [folder] at the address of the settings in [settings] (a values file), checking their header values. */
    public static HttpServer start(File folder, File settings) throws Exception {
        Map<String, String> values = read(settings);
        URI url = URI.create(values.get("video_server_url"));
        String x = values.get("video_server_x");
        String token = values.get("video_server_token");
        File root = folder.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath().isEmpty() ? "/" : url.getPath(), exchange -> {
            try (exchange) {
                String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
                String header = path.startsWith("list/") ? "x" : path.startsWith("v2/episodes/") ? "token" : null;
                File file = new File(root, path).getCanonicalFile();
                if (!"GET".equals(exchange.getRequestMethod()) || header == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else if (!(header.equals("x") ? x : token).equals(exchange.getRequestHeaders().getFirst(header))) {
                    exchange.sendResponseHeaders(403, -1);
                } else if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    send(exchange, file);
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** Sends the file, or the part that a Range header "bytes=N-" or "bytes=N-M" asks for. */
    private static void send(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches() || Long.parseLong(m.group(1)) >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", type(file.getName()));
        long count = to - from + 1;
        exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            InputStream stream = Channels.newInputStream(in.getChannel());
            byte[] buffer = new byte[16384];
            while (count > 0) {
                int n = stream.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) break;
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    private static String type(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        return "video/mp4";
    }

    /** The string values of a resources file, by name. */
    private static Map<String, String> read(File settings) throws Exception {
        Map<String, String> values = new HashMap<>();
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(settings).getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) {
            Element e = (Element) strings.item(i);
            values.put(e.getAttribute("name"), e.getTextContent());
        }
        return values;
    }
}
