package standin;

import com.google.gson.Gson;
import com.solderia.kds.Viddest;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the back-office server at a tablet's server IP (POS types 1 and 3; not the real one):
 * answers GET /kdssvr/video_control, the device's httpVideo page, with its displays as a JSON array
 * of com.solderia.kds.Viddest records, the list that the setup wizard's "Choose Display ID" shows.
 * The displays are given at start. The app adds the port from the system property kds.backoffice.port.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.BackOfficeServer -Dexec.args="--port 8082 --display 3:Grill --display 5:Fry"
 */
public class BackOfficeServer extends LoopbackServer {

    private final List<Viddest> displays = new ArrayList<>();

    public BackOfficeServer(int port) throws IOException {
        super(port, "/kdssvr/video_control");
    }

    public synchronized void addDisplay(int videoDeviceNo, String name) {
        Viddest display = new Viddest();
        display.VideoDeviceNo = videoDeviceNo;
        display.Name = name;
        displays.add(display);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        boolean ok = ex.getRequestMethod().equals("GET");
        reply(ex, ok ? 200 : 405, ok ? new Gson().toJson(displays) : "");
    }

    public static void main(String[] args) throws IOException {
        int port = 8082;
        List<String> given = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--display")) given.add(args[i + 1]);
        }
        BackOfficeServer server = new BackOfficeServer(port);
        for (String display : given) {
            String[] parts = display.split(":", 2);
            server.addDisplay(Integer.parseInt(parts[0]), parts[1]);
        }
        server.start();
        System.out.println("Back-office server stand-in on http://127.0.0.1:" + server.getPort() + " with " + given.size() + " displays");
    }
}
