package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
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
public class DiagnosticsCollector extends LoopbackServer {

    private final List<String> posts = new ArrayList<>();

    public DiagnosticsCollector(int port) throws IOException {
        super(port, "/freshkds/SquareOrders");
    }

    /** The "data" fields posted so far, oldest first. */
    public synchronized List<String> posts() {
        return new ArrayList<>(posts);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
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
        reply(ex, ok ? 200 : 400, reply.toString());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 8081;
        DiagnosticsCollector collector = new DiagnosticsCollector(port);
        collector.start();
        System.out.println("Diagnostics collector stand-in on http://127.0.0.1:" + collector.getPort());
    }
}
