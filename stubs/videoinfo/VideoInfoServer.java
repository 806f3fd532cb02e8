/*
 * Stand-in for the video-info service that VideoInfoLoader asks (http://www.youtudownloader.com/
 * hvideo/?a=<id>), which can't be had here. A small HTTP server over a folder of video files,
 * JDK classes only, kept out of the app's build:
 *
 *   java stubs/videoinfo/VideoInfoServer.java PORT FOLDER     (PORT 0 picks a free one)
 *
 * A file named <id>_<clarity>_<w_h>.<ext> (for example abc_hd_1280x720.mp4) is one format of
 * video <id>. /hvideo/?a=<id> answers status 0 with one format per such file, and videoUrl
 * pointing back at this server, which serves the file under /files/; status 1 when none matches.
 * The app reaches it through the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT): the request line then carries the absolute URL.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class VideoInfoServer {

    public static void main(String[] args) throws IOException {
        final File folder = new File(args[1]);
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/hvideo/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String id = query != null && query.startsWith("a=") ? query.substring(2) : "";
            StringBuilder formats = new StringBuilder();
            String[] names = folder.list();
            Arrays.sort(names);
            for (String name : names) {
                int dot = name.lastIndexOf('.');
                if (id.isEmpty() || !name.startsWith(id + "_") || dot < 0) continue;
                String rest = name.substring(id.length() + 1, dot);
                int cut = rest.indexOf('_');
                if (cut < 0) continue;
                if (formats.length() > 0) formats.append(',');
                formats.append("{\"format\":\"video\",\"isDash\":false,\"clarity\":\"").append(json(rest.substring(0, cut)))
                        .append("\",\"w_h\":\"").append(json(rest.substring(cut + 1)))
                        .append("\",\"ext\":\"").append(json(name.substring(dot + 1)))
                        .append("\",\"videoUrl\":\"").append(base).append("/files/")
                        .append(json(URLEncoder.encode(name, "UTF-8").replace("+", "%20"))).append("\"}");
            }
            String body = formats.length() == 0 ? "{\"status\":1}"
                    : "{\"status\":0,\"info\":{\"id\":\"" + json(id) + "\",\"title\":\""
                    + URLEncoder.encode("Video " + id, "UTF-8") + "\",\"thumbnail\":\"\",\"formats\":[" + formats + "]}}";
            send(exchange, HttpURLConnection.HTTP_OK, body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                send(exchange, HttpURLConnection.HTTP_OK, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, new byte[0]);
            }
        });
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    private static String json(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
