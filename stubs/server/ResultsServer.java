// Stand-in for the results servers (results-a/b/c.example and sweep-1/2/3.example), which can't be had
// here. It serves on loopback as the JVM's HTTP proxy (http.proxyHost, http.proxyPort), so it gets the
// absolute request URLs, host included. /ajp answers ajp.txt (the next draw's prize, then its date text);
// /atoto and /asweep answer the lines of toto.txt and sweep.txt whose date key is later than `from`, and
// each line that starts with '#'. The files are read from its folder on each request.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResultsServer implements HttpHandler {
    public final File folder;
    public final HttpServer http;
    /** A host that answers with an error, so that the app asks the next one. */
    public volatile String failingHost;
    /** Each request, as host and path. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Serves the files in folder on a free loopback port. */
    public ResultsServer(File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Points this JVM's HTTP requests at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        requests.add(host + path);
        Matcher from = Pattern.compile("from=(\\d*)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
        String after = from.find() ? from.group(1) : "";
        StringBuilder body = new StringBuilder();
        if (host.equals(failingHost)) {
            body.append("ERROR: ").append(host).append(" is down");
        } else if (path.equals("/ajp") || path.equals("/atoto") || path.equals("/asweep")) {
            String file = path.equals("/ajp") ? "ajp.txt" : path.equals("/atoto") ? "toto.txt" : "sweep.txt";
            for (String line : Files.readAllLines(new File(folder, file).toPath(), StandardCharsets.UTF_8)) {
                if (path.equals("/ajp") || line.startsWith("#") || line.length() >= 8 && line.substring(0, 8).compareTo(after) > 0) {
                    body.append(line).append('\n');
                }
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
