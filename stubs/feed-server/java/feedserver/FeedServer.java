// Local GDACS feed server for the tests and the start: serves a feed folder (xml/rss.xml and the
// enclosure images) over HTTP on 127.0.0.1; a missing file is a 404. The port is chosen at start, so
// the URLs inside the feed are written as "{BASE_URL}images/..." and the server replaces {BASE_URL}
// with baseUrl() (e.g. "http://127.0.0.1:PORT/") whenever it serves an .xml file.
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public final class FeedServer {
    public static final String BASE_URL_PLACEHOLDER = "{BASE_URL}";

    private final Path folder;
    private final HttpServer server;

    private FeedServer(Path folder, HttpServer server) {
        this.folder = folder;
        this.server = server;
    }

    /** Serves folder on 127.0.0.1:port (0 = a free port). */
    public static FeedServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        FeedServer feedServer = new FeedServer(folder.toAbsolutePath().normalize(), server);
        server.createContext("/", feedServer::serve);
        server.start();
        return feedServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String name = file.getFileName().toString();
            byte[] body = Files.readAllBytes(file);
            String type = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(name), "application/octet-stream");
            if (name.endsWith(".xml")) {
                body = new String(body, StandardCharsets.UTF_8).replace(BASE_URL_PLACEHOLDER, baseUrl()).getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=utf-8";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }
}
