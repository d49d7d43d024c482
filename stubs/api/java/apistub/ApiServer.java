// A small working stand-in for the app's backend API, which can't be had. Plain com.sun.net.httpserver on
// 127.0.0.1, state in memory, seeded from stubs/api/data.json; every answer is computed from that state and
// the request (see the README's Stand-ins section).
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final List<String> POOLS = Arrays.asList("WU", "A", "B", "C", "D", "QF", "SF", "F");
    private static final List<String> FLAGS = Arrays.asList("app_announce", "match_start", "half_time", "full_time", "all_matches", "fav_matches");
    private static final long MINUTE = 60000L;
    private static final long MATCH_LENGTH = 100 * MINUTE;

    /** An answer other than 200: its status code and message. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A signed-up user. */
    static class User {
        String id, token;
        List<String> teams = new ArrayList<String>();
        Map<String, String> settings = new LinkedHashMap<String, String>();
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final long startMillis = System.currentTimeMillis();
    private final Map<String, JsonObject> teams = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> fixtures = new LinkedHashMap<String, JsonObject>();
    private final Map<String, User> users = new HashMap<String, User>();
    private int nextUserId = 1;

    private ApiServer(int port, JsonObject data) throws IOException {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("teams")) {
            teams.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("fixtures")) {
            fixtures.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Seeds a server from the data file (system property "api.data", default stubs/api/data.json) and starts it. */
    public static ApiServer start(int port) throws IOException {
        String path = System.getProperty("api.data", "stubs/api/data.json");
        Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(path)), UTF8);
        try {
            ApiServer api = new ApiServer(port, JsonParser.parseReader(reader).getAsJsonObject());
            api.server.start();
            return api;
        } finally {
            reader.close();
        }
    }

    /** The port actually bound (useful after start(0)). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ApiServer api = start(Integer.parseInt(System.getProperty("api.port", "8765")));
        System.out.println("API stand-in listening on http://127.0.0.1:" + api.getPort() + "/api/");
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing: I/O outside the lock, state work inside answer() ----

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                body = image(path);
                type = "image/png";
            } else {
                String method = exchange.getRequestMethod();
                JsonObject json = method.equals("POST") ? body(exchange.getRequestBody()) : null;
                body = answer(path, query(exchange.getRequestURI().getRawQuery()), json).toString().getBytes(UTF8);
            }
        } catch (Fail f) {
            code = f.code;
            JsonObject error = new JsonObject();
            error.addProperty("status", "error");
            error.addProperty("message", f.getMessage());
            body = error.toString().getBytes(UTF8);
        } catch (RuntimeException e) {
            code = 500;
            body = ("{\"status\":\"error\",\"message\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(UTF8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                throw new Fail(400, "malformed query");
            }
        }
        return params;
    }

    /** A solid-colour 48x48 PNG, its colour from the name's hash. */
    private static byte[] image(String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 4 || parts[3].isEmpty()
                || !Arrays.asList("teams", "players", "messages", "pokes", "tweets").contains(parts[2])) {
            throw new Fail(404, "no such image");
        }
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = parts[3].hashCode() & 0xFFFFFF;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- the API ----

    private synchronized JsonObject answer(String path, Map<String, String> q, JsonObject json) {
        if (!path.startsWith("/api/")) {
            throw new Fail(404, "unknown path");
        }
        String route = path.substring(5);
        List<String> gets = Arrays.asList("teams/fixtures", "teams/fixture/timeElapsed", "app/channel", "teams",
                "teams/points", "teams/players", "app/messages", "app/faqs", "app/pokes", "app/tweets");
        List<String> posts = Arrays.asList("users/register", "users/saveFavoriteTeams", "users/saveSettings");
        if (!gets.contains(route) && !posts.contains(route)) {
            throw new Fail(404, "unknown path");
        }
        if (posts.contains(route)) {
            if (json == null) {
                throw new Fail(400, "body must be a JSON object");
            }
            return post(route, json);
        }
        if (!str(data, "key").equals(q.get("key"))) {
            throw new Fail(403, "wrong key");
        }
        JsonObject out = new JsonObject();
        if (route.equals("teams")) {
            User user = q.containsKey("user_id") ? userById(q.get("user_id")) : null;
            JsonArray list = new JsonArray();
            for (JsonObject t : teams.values()) {
                JsonObject row = strings(t);
                row.addProperty("selected", String.valueOf(user != null && user.teams.contains(str(t, "id"))));
                list.add(row);
            }
            out.addProperty("status", "success");
            out.add("data", list);
        } else if (route.equals("app/channel")) {
            JsonObject channel = new JsonObject();
            channel.addProperty("live_url", str(data, "live_url"));
            out.add("data", channel);
        } else if (route.equals("app/faqs")) {
            out.add("data", wrapped(rows("faqs"), "Faq", null));
        } else if (route.equals("app/tweets")) {
            out.add("data", wrapped(rows("tweets"), "Tweet", "tweets"));
        } else if (route.equals("app/pokes")) {
            JsonObject f = fixture(q);
            List<JsonObject> pokes = new ArrayList<JsonObject>();
            for (JsonObject p : rows("pokes")) {
                if (str(p, "team").equals(str(f, "teama")) || str(p, "team").equals(str(f, "teamb"))) {
                    pokes.add(p);
                }
            }
            out.add("data", wrapped(pokes, "Poke", "pokes"));
        } else {
            User user = signedIn(q);
            if (route.equals("teams/fixtures")) {
                out.add("data", fixtureList(user, q));
            } else if (route.equals("teams/fixture/timeElapsed")) {
                long minutes = Math.max(0, (now() - kickoff(fixture(q))) / MINUTE);
                JsonObject elapsed = new JsonObject();
                elapsed.addProperty("minutes_elapsed", minutes + "'");
                out.add("data", elapsed);
            } else if (route.equals("teams/points")) {
                out.add("data", points());
            } else if (route.equals("teams/players")) {
                JsonArray list = new JsonArray();
                for (JsonObject p : rows("players")) {
                    list.add(strings(p));
                }
                out.add("data", list);
            } else {
                List<JsonObject> messages = rows("messages");
                Collections.sort(messages, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Integer.parseInt(str(b, "id")) - Integer.parseInt(str(a, "id"));
                    }
                });
                out.add("data", wrapped(messages, "Message", "messages"));
            }
        }
        return out;
    }

    private JsonObject post(String route, JsonObject body) {
        if (route.equals("users/register")) {
            String name = optStr(body, "name"), email = optStr(body, "email");
            if (name == null || name.trim().isEmpty() || email == null || email.trim().isEmpty()) {
                throw new Fail(400, "name and email are required");
            }
            User user = new User();
            user.teams = body.has("teams") ? teamIds(body) : new ArrayList<String>();
            user.id = String.valueOf(nextUserId++);
            user.token = UUID.randomUUID().toString().replace("-", "");
            users.put(user.id, user);
            JsonObject result = new JsonObject();
            result.addProperty("id", user.id);
            result.addProperty("token", user.token);
            JsonObject out = success();
            out.add("data", result);
            return out;
        }
        String id = optStr(body, "user_id"), token = optStr(body, "token");
        if (id == null || token == null) {
            throw new Fail(400, "user_id and token are required");
        }
        User user = userById(id);
        if (!user.token.equals(token)) {
            throw new Fail(403, "unknown user");
        }
        if (route.equals("users/saveFavoriteTeams")) {
            user.teams = teamIds(body);
        } else {
            JsonElement settings = body.get("settings");
            if (settings == null || !settings.isJsonObject()) {
                throw new Fail(400, "settings are required");
            }
            Map<String, String> flags = new LinkedHashMap<String, String>();
            for (String flag : FLAGS) {
                String value = optStr(settings.getAsJsonObject(), flag);
                if (!"1".equals(value) && !"0".equals(value)) {
                    throw new Fail(400, flag + " must be 1 or 0");
                }
                flags.put(flag, value);
            }
            user.settings = flags;
        }
        return success();
    }

    // ---- fixtures ----

    private JsonElement fixtureList(User user, Map<String, String> q) {
        final String status = required(q, "status");
        if (!Arrays.asList("in_progress", "finished", "unfinished", "any").contains(status)) {
            throw new Fail(400, "bad status");
        }
        String type = required(q, "type");
        String zone = q.containsKey("time_diff") ? q.get("time_diff").trim().replace(' ', '+') : "";
        if (!zone.isEmpty() && !zone.matches("GMT([+-]\\d{1,2}(:?\\d{2})?)?")) {
            throw new Fail(400, "bad time_diff");
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE dd MMM HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone.isEmpty() ? "GMT" : zone));
        List<JsonObject> chosen = new ArrayList<JsonObject>();
        for (JsonObject f : fixtures.values()) {
            String s = status(f);
            if (status.equals("any") || status.equals(s) || (status.equals("unfinished") && !s.equals("finished"))) {
                chosen.add(f);
            }
        }
        Collections.sort(chosen, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int order = Long.valueOf(kickoff(a)).compareTo(kickoff(b));
                return status.equals("finished") ? -order : order;
            }
        });
        if (type.equals("by_date")) {
            JsonArray list = new JsonArray();
            for (JsonObject f : chosen) {
                list.add(match(f, format));
            }
            return list;
        }
        if (!type.equals("by_pool") && !type.equals("by_user")) {
            throw new Fail(400, "bad type");
        }
        JsonObject groups = new JsonObject();
        for (String key : type.equals("by_pool") ? POOLS : user.teams) {
            JsonArray list = new JsonArray();
            for (JsonObject f : chosen) {
                boolean in = type.equals("by_pool") ? str(f, "pool").equals(key)
                        : str(f, "teama").equals(key) || str(f, "teamb").equals(key);
                if (in) {
                    list.add(match(f, format));
                }
            }
            groups.add(type.equals("by_pool") ? key : str(teams.get(key), "name"), list);
        }
        return groups;
    }

    private JsonObject match(JsonObject f, SimpleDateFormat format) {
        String status = status(f);
        JsonObject m = new JsonObject();
        m.addProperty("id", str(f, "id"));
        m.addProperty("status", status);
        m.addProperty("start_at", format.format(new Date(kickoff(f))));
        m.addProperty("title", optStr(f, "title"));
        m.addProperty("pool", str(f, "pool"));
        for (String side : new String[]{"a", "b"}) {
            JsonObject team = teams.get(str(f, "team" + side));
            JsonObject t = new JsonObject();
            t.addProperty("name", str(team, "name"));
            t.addProperty("goals", status.equals("pending") ? "0" : str(f, "goals" + side));
            t.addProperty("picture", str(team, "picture"));
            m.add("team" + side, t);
        }
        return m;
    }

    private long kickoff(JsonObject f) {
        return startMillis + f.get("kickoff").getAsLong() * MINUTE;
    }

    private String status(JsonObject f) {
        long since = now() - kickoff(f);
        return since < 0 ? "pending" : since < MATCH_LENGTH ? "in_progress" : "finished";
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private JsonObject fixture(Map<String, String> q) {
        JsonObject f = fixtures.get(required(q, "fixture_id"));
        if (f == null) {
            throw new Fail(400, "unknown fixture");
        }
        return f;
    }

    /** The pool tables from finished pool matches: win 4, draw 2, loss 0; teams in data order. */
    private JsonObject points() {
        JsonObject out = new JsonObject();
        for (String pool : POOLS.subList(1, 5)) {
            JsonArray table = new JsonArray();
            for (JsonObject t : teams.values()) {
                if (!str(t, "pool").equals(pool)) {
                    continue;
                }
                String id = str(t, "id");
                int played = 0, win = 0, draw = 0, lost = 0;
                for (JsonObject f : fixtures.values()) {
                    boolean a = str(f, "teama").equals(id), b = str(f, "teamb").equals(id);
                    if (!str(f, "pool").equals(pool) || !(a || b) || !status(f).equals("finished")) {
                        continue;
                    }
                    int mine = Integer.parseInt(str(f, a ? "goalsa" : "goalsb"));
                    int theirs = Integer.parseInt(str(f, a ? "goalsb" : "goalsa"));
                    played++;
                    if (mine > theirs) {
                        win++;
                    } else if (mine == theirs) {
                        draw++;
                    } else {
                        lost++;
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("team", str(t, "name"));
                row.addProperty("played", String.valueOf(played));
                row.addProperty("win", String.valueOf(win));
                row.addProperty("draw", String.valueOf(draw));
                row.addProperty("lost", String.valueOf(lost));
                row.addProperty("points", String.valueOf(win * 4 + draw * 2));
                table.add(row);
            }
            out.add(pool, table);
        }
        return out;
    }

    // ---- users ----

    private User signedIn(Map<String, String> q) {
        User user = userById(required(q, "user_id"));
        if (!user.token.equals(required(q, "token"))) {
            throw new Fail(403, "unknown user");
        }
        return user;
    }

    private User userById(String id) {
        User user = users.get(id);
        if (user == null) {
            throw new Fail(403, "unknown user");
        }
        return user;
    }

    private List<String> teamIds(JsonObject body) {
        JsonElement list = body.get("teams");
        if (list == null || !list.isJsonArray()) {
            throw new Fail(400, "teams must be a list");
        }
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : list.getAsJsonArray()) {
            String id = e.isJsonPrimitive() ? e.getAsString() : null;
            if (id == null || !teams.containsKey(id)) {
                throw new Fail(400, "unknown team " + e);
            }
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    // ---- JSON helpers ----

    private static JsonObject body(InputStream in) {
        try {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(in, UTF8));
            if (body.isJsonObject()) {
                return body.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // malformed: answer() turns null into a 400 once the path is known
        }
        return null;
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            throw new Fail(400, "missing " + name);
        }
        return value;
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    private static String optStr(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** A copy with every primitive as a string. */
    private static JsonObject strings(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            copy.addProperty(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        return copy;
    }

    private List<JsonObject> rows(String section) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray(section)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    /** [{"<wrapper>":{id,...}}], each picture made a full URL under /images/<folder>/ (or ""). */
    private JsonArray wrapped(List<JsonObject> rows, String wrapper, String folder) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject inner = strings(row);
            inner.remove("team");
            String picture = optStr(row, "picture");
            if (folder != null) {
                inner.addProperty("picture", picture == null || picture.isEmpty() ? ""
                        : "http://127.0.0.1:" + getPort() + "/images/" + folder + "/" + picture);
            }
            JsonObject item = new JsonObject();
            item.add(wrapper, inner);
            list.add(item);
        }
        return list;
    }

    private static JsonObject success() {
        JsonObject out = new JsonObject();
        out.addProperty("status", "success");
        return out;
    }
}
