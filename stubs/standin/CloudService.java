package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the product's cloud service (a sign-in and subscription service; not the real one):
 * serves the /api/v1 paths of com.solderia.kds.FreshApi from memory. Users and passwords are given
 * at start; sign-in checks the password and issues a token; devices are registered to a user by the
 * tablet's identifier (X-Device); orders are stored with their bump and recall. The subscription is
 * a licence check: the ping (PATCH /api/v1/devices/me) and GET /api/v1/subscriptions/verify always
 * answer 402, unpaid.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.CloudService -Dexec.args="--port 8080 --user me@example.com:secret"
 */
public class CloudService extends LoopbackServer {

    /** An order as posted, with what the tablet did to it since. */
    public static class StoredOrder {
        public JsonObject order;
        public String email;
        public String device;
        public String bumpedAt;
        public boolean recalled;
    }

    private static class Device {
        int id;
        String name;
        String identifier;
        String email;
    }

    private static final Pattern DEVICE = Pattern.compile("/api/v1/devices/(\\d+)");
    private static final Pattern ORDER = Pattern.compile("/api/v1/orders/(\\d+)(/recall)?");

    private final Gson gson = new Gson();
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Device> devices = new ArrayList<>();
    private final Map<Integer, StoredOrder> orders = new LinkedHashMap<>();
    private int nextId = 1;

    public CloudService(int port) throws IOException {
        super(port, "/api/v1/");
    }

    public synchronized void addUser(String email, String password) {
        passwords.put(email, password);
    }

    /** Registers a device of the user, with the tablet identifier that it is bound to. */
    public synchronized void addDevice(String email, String name, String identifier) {
        register(email, name, identifier);
    }

    public synchronized List<StoredOrder> orders() {
        return new ArrayList<>(orders.values());
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        Map<String, String> form = form(body);
        String identifier = ex.getRequestHeaders().getFirst("X-Device");
        Matcher device = DEVICE.matcher(path);
        Matcher order = ORDER.matcher(path);

        if (path.equals("/api/v1/users/sign_in") && method.equals("POST")) {
            String email = form.get("user[email]");
            String password = form.get("user[password]");
            if (email == null || password == null || !password.equals(passwords.get(email))) {
                reply(ex, 401, error("Invalid email or password."));
                return;
            }
            if (!tokens.containsKey(email)) tokens.put(email, UUID.randomUUID().toString());
            JsonObject login = login(email, find(email, identifier));
            login.addProperty("status", "signed_in");
            reply(ex, 200, login);
            return;
        }
        if ((path.equals("/api/v1/devices/me") && method.equals("PATCH"))
                || (path.equals("/api/v1/subscriptions/verify") && method.equals("GET"))) {
            JsonObject unpaid = error("subscription_required");
            unpaid.addProperty("error_message", "No paid subscription for this account.");
            System.out.println("Unpaid: " + method + " " + path + " " + form);
            reply(ex, 402, unpaid);
            return;
        }

        String email = ex.getRequestHeaders().getFirst("X-User-Email");
        String token = ex.getRequestHeaders().getFirst("X-User-Token");
        if (email == null || token == null || !token.equals(tokens.get(email))) {
            reply(ex, 401, error("You need to sign in or sign up before continuing."));
            return;
        }

        if (path.equals("/api/v1/devices") && method.equals("POST")) {
            String name = form.get("device[name]");
            String tablet = form.get("device[identifier]");
            JsonObject errors = new JsonObject();
            if (name == null || name.trim().isEmpty()) errors.addProperty("name", "can't be blank");
            if (tablet == null || tablet.isEmpty()) errors.addProperty("identifier", "can't be blank");
            if (errors.size() > 0) {
                JsonObject reply = new JsonObject();
                reply.add("errors", errors);
                reply(ex, 422, reply);
                return;
            }
            reply(ex, 201, login(email, register(email, name.trim(), tablet)));
        } else if (path.equals("/api/v1/devices") && method.equals("GET")) {
            List<JsonObject> list = new ArrayList<>();
            for (Device d : devices) if (d.email.equals(email)) list.add(json(d));
            JsonObject reply = new JsonObject();
            reply.add("devices", gson.toJsonTree(list));
            reply(ex, 200, reply);
        } else if (path.equals("/api/v1/devices/me") && method.equals("GET")) {
            Device d = find(email, identifier);
            if (d == null) reply(ex, 404, error("missing_device"));
            else reply(ex, 200, login(email, d));
        } else if (device.matches() && method.equals("PATCH")) {
            Device d = null;
            for (Device each : devices) if (each.id == Integer.parseInt(device.group(1)) && each.email.equals(email)) d = each;
            if (d == null) {
                reply(ex, 404, error("not_found"));
                return;
            }
            bind(d, form.get("device[identifier]"));
            JsonObject reply = new JsonObject();
            reply.add("device", json(d));
            reply(ex, 200, reply);
        } else if (path.equals("/api/v1/orders") && method.equals("POST")) {
            JsonObject posted = gson.fromJson(body, JsonObject.class);
            if (posted == null || !posted.has("order") || !posted.get("order").isJsonObject()) {
                reply(ex, 422, error("order is missing"));
                return;
            }
            StoredOrder stored = new StoredOrder();
            stored.order = posted.getAsJsonObject("order");
            stored.email = email;
            stored.device = identifier;
            String now = OffsetDateTime.now().toString();
            int id = nextId++;
            stored.order.addProperty("id", id);
            stored.order.addProperty("ordered_at", dateTime(stored.order.has("ordered_at") ? stored.order.get("ordered_at").getAsString() : null, now));
            stored.order.addProperty("created_at", now);
            stored.order.addProperty("updated_at", now);
            orders.put(id, stored);
            System.out.println("Order stored: " + stored.order);
            reply(ex, 201, holder(stored));
        } else if (order.matches() && method.equals("PATCH")) {
            StoredOrder stored = orders.get(Integer.parseInt(order.group(1)));
            if (stored == null || !stored.email.equals(email)) {
                reply(ex, 404, error("not_found"));
                return;
            }
            if (order.group(2) != null) {
                stored.recalled = true;
                stored.bumpedAt = null;
            } else {
                stored.bumpedAt = form.get("order[bumped_at]");
                if (stored.bumpedAt == null) stored.bumpedAt = OffsetDateTime.now().toString();
            }
            stored.order.addProperty("bumped_at", stored.bumpedAt);
            stored.order.addProperty("updated_at", OffsetDateTime.now().toString());
            System.out.println("Order " + (stored.recalled && stored.bumpedAt == null ? "recalled: " : "bumped: ") + stored.order);
            reply(ex, 200, holder(stored));
        } else {
            reply(ex, 404, error("not_found"));
        }
    }

    private Device register(String email, String name, String identifier) {
        Device d = new Device();
        d.id = nextId++;
        d.name = name;
        d.email = email;
        devices.add(d);
        bind(d, identifier);
        return d;
    }

    /** A tablet belongs to one device at a time. */
    private void bind(Device d, String identifier) {
        if (identifier == null) return;
        for (Device each : devices) if (identifier.equals(each.identifier)) each.identifier = null;
        d.identifier = identifier;
    }

    private Device find(String email, String identifier) {
        for (Device d : devices) if (d.email.equals(email) && identifier != null && identifier.equals(d.identifier)) return d;
        return null;
    }

    private JsonObject login(String email, Device d) {
        JsonObject user = new JsonObject();
        user.addProperty("id", new ArrayList<>(passwords.keySet()).indexOf(email) + 1);
        user.addProperty("name", email.split("@")[0]);
        user.addProperty("email", email);
        JsonObject login = new JsonObject();
        login.addProperty("authentication_token", tokens.get(email));
        login.add("user", user);
        if (d != null) login.add("device", json(d));
        return login;
    }

    private JsonObject json(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("name", d.name);
        return o;
    }

    private JsonObject holder(StoredOrder stored) {
        JsonObject reply = new JsonObject();
        reply.add("order", stored.order);
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private void reply(HttpExchange ex, int status, JsonObject json) throws IOException {
        reply(ex, status, gson.toJson(json));
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        List<String[]> users = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--user")) users.add(args[i + 1].split(":", 2));
        }
        CloudService service = new CloudService(port);
        for (String[] user : users) service.addUser(user[0], user.length > 1 ? user[1] : "");
        service.start();
        System.out.println("Cloud service stand-in on http://127.0.0.1:" + service.getPort() + " with " + users.size() + " user(s)");
    }

    /** A time of day as the register prints it ("12:30 PM") or a full date-time, stored as a date-time; now when unreadable, as a date-time column would hold it. */
    static String dateTime(String text, String now) {
        if (text == null) return now;
        try {
            return OffsetDateTime.parse(text).toString();
        } catch (RuntimeException notFull) {
            for (String pattern : new String[] {"h:mm a", "h:mm:ss a", "H:mm:ss", "H:mm"}) {
                try {
                    LocalTime time = LocalTime.parse(text.trim().toUpperCase(Locale.US), DateTimeFormatter.ofPattern(pattern, Locale.US));
                    return LocalDate.now().atTime(time).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString();
                } catch (RuntimeException other) {
                    // try the next form
                }
            }
            return now;
        }
    }
}
