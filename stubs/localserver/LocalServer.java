package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's servers, which can't be had: one small HTTP server on a free loopback
 * port. It serves the CDN's static files from a folder of its own (stubs/www) and answers the
 * feedback API under /guest ({@link FeedbackServer}, with its data file feedback/auto_reply.json
 * in that folder) and the push server's token deletion (/apps/user/delete). The app's HTTP client
 * sends the code's hosts here when the system property HttpClientFactory.LOCAL_SERVER holds
 * {@link #url()}.
 */
public class LocalServer {
    private final HttpServer server;
    private final File root;

    /** Paths of the requests received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** The feedback server, answering under /guest. */
    public final FeedbackServer feedback;

    /** Tokens the app asked the push server to delete (POST /apps/user/delete), in order. */
    public final List<String> deletedTokens = new CopyOnWriteArrayList<>();

    private LocalServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        feedback = new FeedbackServer(new File(root, "feedback/auto_reply.json"));
        server.createContext("/", this::serveFile);
        server.createContext("/guest", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            feedback.handle(exchange, path.substring("/guest".length()));
        });
        server.createContext("/apps/user/delete", this::deleteToken);
        server.start();
    }

    public static LocalServer start(File root) throws IOException {
        return new LocalServer(root);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "not found".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    /** The push server's token deletion: a form with the old token; recorded and answered. */
    private void deleteToken(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : form.split("&")) {
            if (field.startsWith("token=")) {
                deletedTokens.add(URLDecoder.decode(field.substring("token=".length()), StandardCharsets.UTF_8));
            }
        }
        send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
