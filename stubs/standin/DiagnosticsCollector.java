package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the diagnostics collector of bgc.acra.FreshApi (not the real one): keeps the form
 * field "data" of each POST /freshkds/SquareOrders in memory, prints it, and answers {"success":true}.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.DiagnosticsCollector -Dexec.args="--port 8081"
 */
public class DiagnosticsCollector {

    private final HttpServer server;
    private final List<String> posts = new ArrayList<>();

    public DiagnosticsCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/freshkds/SquareOrders", this::handle);
    }

    /** The "data" fields posted so far, oldest first. */
    public synchronized List<String> posts() {
        return new ArrayList<>(posts);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String data = null;
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("data=")) data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
        }
        boolean ok = ex.getRequestMethod().equals("POST") && data != null;
        if (ok) {
            posts.add(data);
            System.out.println("Diagnostics received:\n" + data);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", ok);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(ok ? 200 : 400, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 8081;
        DiagnosticsCollector collector = new DiagnosticsCollector(port);
        collector.start();
        System.out.println("Diagnostics collector stand-in on http://127.0.0.1:" + collector.getPort());
    }
}
