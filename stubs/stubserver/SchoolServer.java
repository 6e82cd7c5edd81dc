// Stand-in for the school's LMS server, which can't be had here: a small HTTP server on 127.0.0.1 answering the app's endpoints from the school's state (State, seeded from school.json).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Run from the repository root: java -cp <classes>:<gson> stubserver.SchoolServer [repo root].
 * The address is PREFIX_LMS_URL of src/main/res/values/settings.xml and the paths are the values of
 * its LMS_* strings, so the app and the server agree. Every endpoint but the login, the remote
 * config and the images needs "Authorization: Bearer <token from the login>" (401 otherwise).
 */
public class SchoolServer {

    private static final String[] CHILDREN = {"matieres", "modules", "themes", "ressources"};
    private static final List<String> HUBS = List.of("connectionv2hub", "messengerhub", "newsfeedv2", "livehub");
    private static final List<String> LIVE_HUB_METHODS = List.of("starttimerlivesession", "stoptimerlivesession");

    interface Handler {
        Reply handle(Request request) throws IOException;
    }

    record Route(String method, Pattern path, boolean open, Handler handler) {
    }

    /** raw: the body as sent (the uploader reads files from it); body: the same, as UTF-8 text. */
    record Request(HttpExchange exchange, State.User user, Matcher path, Map<String, String> query, String body, byte[] raw) {
    }

    record Reply(int status, String contentType, byte[] body) {
        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonElement json) {
            return json(200, json);
        }
    }

    /** An open SignalR event stream. */
    record Stream(int userId, HttpExchange exchange, OutputStream out) {
    }

    final State state;
    final Map<String, String> settings;
    private final String basePath;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Stream> streams = new ConcurrentHashMap<>();

    SchoolServer(State state, Map<String, String> settings, String basePath) {
        this.state = state;
        this.settings = settings;
        this.basePath = basePath;
        route("POST", path("LMS_LOGIN"), true, this::login);
        route("GET", path("LMS_GET_PRIVATE_PROFILE_INFO"), false, r -> Reply.ok(profile(r.user())));
        route("POST", path("LMS_GET_PRIVATE_PROFILE_INFO"), false, this::updateProfile);
        route("GET", path("LMS_GET_ALL_COURSES"), false, r -> Reply.ok(courses(r.user())));
        route("GET", path("LMS_GET_USER_PEDAGO"), false, r -> Reply.ok(pedago(r.user())));
        route("GET", path("LMS_GET_USERS_OFFICIAL"), false, r -> Reply.ok(officials()));
        route("GET", path("LMS_GET_CONTACTS_FOR_MESSENGER"), false, r -> Reply.ok(contacts(r.user())));
        route("GET", path("LMS_GET_CATEGORY_FORUM"), false, r -> Reply.ok(state.forumCategories));
        route("POST", path("LMS_REG_DEVICE"), false, this::registerDevice);
        route("GET", path("LMS_GET_INIT"), false, r -> Reply.ok(state.school));
        route("GET", path("LMS_GET_NOTIFICATION"), false, this::notifications);
        route("POST", path("LMS_POST_NOTIFICATION_READED"), false, r -> updateNotifications(r, false));
        route("POST", path("LMS_POST_NOTIFICATION_DELETED"), false, r -> updateNotifications(r, true));
        route("GET", path("GET_STATS"), false, r -> Reply.ok(stats(r.user())));
        route("GET", path("GET_MY_RANK"), false, r -> Reply.ok(rank(r.user())));
        route("GET", path("LMS_UPCOMING_EVENT_LIST"), false, this::upcomingEvents);
        route("GET", path("LMS_ACTIVITY_TRACKING"), false, r -> Reply.ok(activityTracking(r.user())));
        route("GET", "api/connection/user/(\\d+)/MustUserAcceptInternalRules", false, this::mustAcceptInternalRules);
        route("POST", "api/connection/user/(\\d+)/UserAcceptsInternalRules", false, this::acceptInternalRules);
        route("GET", path("PREFIX_API_MONTHLY_FORM_URL") + "/v1/monthlyForm", false, r -> Reply.ok(monthlyForm(r.user())));
        route("GET", path("LMS_GET_ARTICLE_BLOG"), false, r -> Reply.ok(blogArticles()));
        route("GET", "remote-config", true, r -> Reply.ok(state.remoteConfig));
        route("GET", "media/.+\\.png", true, this::image);
        String hub = path("LMS_SGNALR") + "signalr/";
        route("GET", hub + "connect", true, this::hubConnect);
        route("POST", hub + "send", true, this::hubSend);
        route("POST", hub + "abort", true, this::hubAbort);
        // Each area's endpoints: a class of this package that registers its routes with route() and
        // keeps its own part of the school's state, seeded from its own data file.
        new MonthlyEndpoints(this);
        new ShellEndpoints(this);
        PlanningEndpoints planning = new PlanningEndpoints(this);
        new MediastoreEndpoints(this);
        new DataEndpoints(this, planning);
        new ForumEndpoints(this);
        new WallEndpoints(this);
        new ModulesEndpoints(this);
        new ReadersEndpoints(this, planning);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path root = Path.of(args.length > 0 ? args[0] : ".");
        Map<String, String> settings = readSettings(root.resolve("src/main/res/values/settings.xml"));
        URI base = URI.create(settings.get("PREFIX_LMS_URL"));
        String zone = settings.getOrDefault("SERVER_TIMEZONE_FRANCE", "Europe/Paris");
        State state = State.load(root.resolve("stubs/stubserver/school.json"), base.toString(), appName(root), ZoneId.of(zone));
        SchoolServer server = new SchoolServer(state, settings, base.getPath());

        HttpServer http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        http.createContext(base.getPath(), server::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ScheduledExecutorService keepAlive = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "hub-keepalive");
            thread.setDaemon(true);
            return thread;
        });
        keepAlive.scheduleAtFixedRate(server::keepStreamsAlive, 10, 10, TimeUnit.SECONDS);
        System.out.println("listening on " + base);
        System.out.flush();
        Thread.currentThread().join();
    }

    /** The name the app gives itself (DeviceInfoForSupport.appName), which it looks for in the remote config. */
    private static String appName(Path root) throws IOException {
        Matcher m = Pattern.compile("val appName: String = \"([^\"]*)\"").matcher(Files.readString(
                root.resolve("src/main/java/com/draledex/lib/ui/doorbell/logsExtractor/DeviceInfoForSupport.kt")));
        return m.find() ? m.group(1) : "";
    }

    /** The string resources of settings.xml, by name. */
    static Map<String, String> readSettings(Path file) throws IOException {
        Map<String, String> strings = new HashMap<>();
        Matcher m = Pattern.compile("<string name=\"(\\w+)\"[^>]*>(.*?)</string>", Pattern.DOTALL)
                .matcher(Files.readString(file, StandardCharsets.UTF_8));
        while (m.find()) {
            strings.put(m.group(1), m.group(2).replace("&amp;", "&").replace("\\'", "'"));
        }
        return strings;
    }

    /** A setting's path under PREFIX_LMS_URL, quoted for a route pattern. */
    String path(String name) {
        String value = settings.get(name);
        String prefix = settings.get("PREFIX_LMS_URL");
        if (value.startsWith(prefix)) value = value.substring(prefix.length());
        return Pattern.quote(value);
    }

    void route(String method, String pathPattern, boolean open, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), open, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(basePath.length());
            Reply reply = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.path().matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route.method().equals(exchange.getRequestMethod())) continue;
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                byte[] raw = exchange.getRequestBody().readAllBytes();
                String body = new String(raw, StandardCharsets.UTF_8);
                synchronized (state) {
                    State.User user = state.userByToken(bearer(exchange, query));
                    if (!route.open() && user == null) {
                        reply = Reply.json(401, error("UNAUTHORIZED"));
                    } else {
                        reply = route.handler().handle(new Request(exchange, user, m, query, body, raw));
                    }
                }
                break;
            }
            if (reply == null && !pathKnown) reply = Reply.json(404, error("NOT_FOUND"));
            if (reply == null) reply = Reply.json(405, error("METHOD_NOT_ALLOWED"));
            if (reply.status() == 0) return; // an event stream left open
            send(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, Reply.json(500, error("UNKNOWN_ERROR")));
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        if (reply.body().length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            }
        }
        exchange.close();
    }

    /** The token of the Authorization header, or of the Authorization query parameter (SignalR). */
    private static String bearer(HttpExchange exchange, Map<String, String> query) {
        String value = exchange.getRequestHeaders().getFirst("Authorization");
        if (value == null) value = query.get("Authorization");
        if (value == null || !value.startsWith("Bearer ")) return null;
        return value.substring("Bearer ".length()).trim();
    }

    /** The pairs of a query string, or of a form's urlencoded body. */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** A plain HTML page: the title as its heading, then the body (both HTML). */
    static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("success", false);
        error.addProperty("errorCode", code);
        return error;
    }

    static JsonObject success() {
        JsonObject success = new JsonObject();
        success.addProperty("success", true);
        return success;
    }

    // ---------------------------------------------------------------- account

    private Reply login(Request r) {
        String email;
        String password;
        try {
            JsonObject body = JsonParser.parseString(r.body()).getAsJsonObject();
            email = body.get("email").getAsString();
            password = body.get("password").getAsString();
        } catch (RuntimeException e) {
            return Reply.json(400, error("UNKNOWN_ERROR"));
        }
        State.User user = state.userByEmail(email);
        if (user == null || !password.equals(user.password)) return Reply.json(400, error("ACCOUNT_NOT_FOUND"));
        if (!"ACTIVE".equals(user.status)) return Reply.json(400, error(user.status));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", state.newToken(user));
        return Reply.ok(answer);
    }

    private JsonObject profile(State.User u) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", u.userId);
        p.addProperty("email", u.email);
        p.addProperty("firstName", u.firstName);
        p.addProperty("lastName", u.lastName);
        p.addProperty("pseudo", u.pseudo);
        p.addProperty("civility", u.civility);
        p.addProperty("internal", u.official);
        JsonObject status = new JsonObject();
        status.addProperty("code", u.status);
        p.add("userStatus", status);
        p.add("addresses", new JsonArray());
        JsonArray phones = new JsonArray();
        if (u.phone != null) {
            JsonObject phone = new JsonObject();
            phone.addProperty("number", u.phone);
            phones.add(phone);
        }
        p.add("phoneNumbers", phones);
        p.addProperty("profilePicture", u.profilePicture);
        p.addProperty("coverPicture", u.coverPicture);
        p.addProperty("dateofBirth", u.dateOfBirth);
        p.addProperty("lastConnection", u.lastConnection);
        int total = 0;
        for (State.Connection c : u.connections) total += c.webSeconds + c.mobileSeconds;
        p.addProperty("totalConnectionTimeInSeconds", total);
        p.add("userType", userType(u));
        p.add("promotions", promotions(u));
        JsonArray workgroups = new JsonArray();
        for (int id : u.workgroupIds) {
            State.Workgroup w = state.workgroup(id);
            if (w == null) continue;
            JsonObject workgroup = new JsonObject();
            workgroup.addProperty("workgroupId", w.workgroupId);
            workgroup.addProperty("name", w.name);
            workgroups.add(workgroup);
        }
        p.add("workgroups", workgroups);
        JsonArray rights = new JsonArray();
        u.accessRights.forEach(rights::add);
        p.add("accessRights", rights);
        p.addProperty("mHasParcours", !state.parcoursIdsOf(u).isEmpty());
        p.addProperty("mIsSuspended", false);
        p.addProperty("mAboutMe", u.aboutMe);
        p.addProperty("mPlatform", "LMS");
        return p;
    }

    /** Body {"pseudo", "mAboutMe"}, the profile's own names, each optional: answers the updated profile; 400 for an empty pseudo. */
    private Reply updateProfile(Request r) {
        try {
            JsonObject body = JsonParser.parseString(r.body()).getAsJsonObject();
            String pseudo = body.has("pseudo") ? body.get("pseudo").getAsString().trim() : r.user().pseudo;
            if (pseudo.isEmpty()) return Reply.json(400, error("EMPTY_PSEUDO"));
            r.user().pseudo = pseudo;
            if (body.has("mAboutMe")) r.user().aboutMe = body.get("mAboutMe").getAsString();
        } catch (RuntimeException e) {
            return Reply.json(400, error("UNKNOWN_ERROR"));
        }
        return Reply.ok(profile(r.user()));
    }

    private JsonArray promotions(State.User u) {
        JsonArray list = new JsonArray();
        for (State.Promotion promotion : state.promotionsOf(u)) {
            JsonObject parcours = state.parcours(promotion.parcoursId);
            JsonObject p = new JsonObject();
            p.addProperty("promotionId", promotion.promotionId);
            p.addProperty("promotion", promotion.name);
            p.addProperty("parcours", parcours.get("name").getAsString());
            p.addProperty("codeParcours", parcours.get("code").getAsString());
            p.addProperty("session", promotion.session);
            list.add(p);
        }
        return list;
    }

    private static JsonObject userType(State.User u) {
        JsonObject type = new JsonObject();
        type.addProperty("code", u.type);
        type.addProperty("label", switch (u.type) {
            case "ELEVE" -> "Apprenant";
            case "FORMATEUR" -> "Formateur";
            case "RESPONSABLE" -> "Responsable pédagogique";
            case "ADMINISTRATEUR" -> "Administrateur";
            default -> u.type;
        });
        return type;
    }

    private static int userTypeId(State.User u) {
        return switch (u.type) {
            case "PROSPECT" -> 1;
            case "ELEVE" -> 2;
            case "FORMATEUR" -> 3;
            case "RESPONSABLE" -> 4;
            case "ADMINISTRATEUR" -> 5;
            case "SUPER-ADMINISTRATEUR" -> 6;
            default -> 0;
        };
    }

    /** A user as the app's Gson User reads it (officials, pedagogy contact, notification senders). */
    JsonObject user(State.User u) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", u.userId);
        user.addProperty("pseudo", u.pseudo);
        user.addProperty("firstName", u.firstName);
        user.addProperty("lastName", u.lastName);
        user.addProperty("internal", u.official);
        user.addProperty("profilePicture", u.profilePicture);
        user.addProperty("coverPicture", u.coverPicture);
        user.add("userType", userType(u));
        user.add("promotions", promotions(u));
        return user;
    }

    private JsonElement pedago(State.User u) {
        for (State.Promotion promotion : state.promotionsOf(u)) {
            State.User pedago = state.user(promotion.pedagoUserId);
            if (pedago != null) return user(pedago);
        }
        return JsonNull.INSTANCE;
    }

    private JsonArray officials() {
        JsonArray list = new JsonArray();
        for (State.User u : state.users) {
            if (u.official) list.add(user(u));
        }
        return list;
    }

    /** The members of the user's promotions (learners and trainers) and the school's officials. */
    private JsonArray contacts(State.User me) {
        JsonArray list = new JsonArray();
        for (State.User u : state.users) {
            if (u == me || !(u.official || state.sharePromotion(me, u))) continue;
            JsonObject contact = new JsonObject();
            contact.addProperty("userId", u.userId);
            contact.addProperty("pseudo", u.pseudo);
            contact.addProperty("userType", userTypeId(u));
            contact.addProperty("official", u.official);
            contact.addProperty("profilePicture", u.profilePicture);
            contact.addProperty("coverPicture", u.coverPicture);
            list.add(contact);
        }
        return list;
    }

    private Reply registerDevice(Request r) {
        JsonObject device;
        try {
            device = JsonParser.parseString(r.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.json(400, error("UNKNOWN_ERROR"));
        }
        String deviceId = device.has("deviceId") ? device.get("deviceId").getAsString() : "";
        device.addProperty("registered", State.ISO.format(state.now()));
        r.user().devices.put(deviceId, device);
        return Reply.ok(success());
    }

    // ---------------------------------------------------------------- courses

    /** The planning: one parcours per promotion, with the user's progress, favourites and ratings. */
    private JsonObject courses(State.User u) {
        JsonArray list = new JsonArray();
        for (State.Promotion promotion : state.promotionsOf(u)) {
            JsonObject parcours = state.parcours(promotion.parcoursId).deepCopy();
            parcours.addProperty("promotionName", promotion.name);
            parcours.addProperty("promotionId", promotion.promotionId);
            fill(u, parcours, 0);
            list.add(parcours);
        }
        JsonObject planning = new JsonObject();
        planning.add("services", state.services);
        planning.add("parcours", list);
        return planning;
    }

    /** Sets progress and favourite counts from the user's state, down the tree; returns {progress, favourites}. */
    private int[] fill(State.User u, JsonObject node, int depth) {
        if (depth == CHILDREN.length) {
            String id = String.valueOf(node.get("ressourceId").getAsInt());
            int progress = u.progress.getOrDefault(id, 0);
            boolean favorited = u.favorites.contains(Integer.valueOf(id));
            node.addProperty("progress", progress);
            node.addProperty("favorited", favorited);
            node.addProperty("favoritesCount", favorited ? 1 : 0);
            if (u.ratings.containsKey(id)) node.addProperty("userRating", u.ratings.get(id));
            Double average = state.averageRating(id);
            if (average != null) node.addProperty("averageRating", average);
            if (u.lastOpened.containsKey(id)) node.addProperty("lastOpenDate", u.lastOpened.get(id));
            if (!node.has("ressourceObjects")) node.add("ressourceObjects", new JsonArray());
            return new int[]{progress, favorited ? 1 : 0};
        }
        if (!node.has(CHILDREN[depth])) node.add(CHILDREN[depth], new JsonArray());
        JsonArray children = node.getAsJsonArray(CHILDREN[depth]);
        int progress = 0;
        int favorites = 0;
        for (JsonElement child : children) {
            int[] result = fill(u, child.getAsJsonObject(), depth + 1);
            progress += result[0];
            favorites += result[1];
        }
        progress = children.size() == 0 ? 0 : progress / children.size();
        node.addProperty("progress", progress);
        node.addProperty("favoritesCount", favorites);
        return new int[]{progress, favorites};
    }

    // ---------------------------------------------------------------- notifications

    private Reply notifications(Request r) {
        int count = r.query().containsKey("count") ? Integer.parseInt(r.query().get("count")) : 100;
        JsonArray list = new JsonArray();
        for (State.Notification n : state.notificationsOf(r.user())) {
            if (list.size() >= count) break;
            State.User sender = state.user(n.senderId);
            JsonObject notification = new JsonObject();
            notification.addProperty("notificationId", String.valueOf(n.notificationId));
            notification.add("sender", user(sender));
            notification.addProperty("senderId", String.valueOf(n.senderId));
            notification.addProperty("message", n.message);
            notification.addProperty("notificationType", n.notificationType);
            notification.addProperty("title", n.title);
            notification.addProperty("target", n.target);
            notification.addProperty("creationDate", n.creationDate);
            notification.addProperty("readDate", n.readDate);
            list.add(notification);
        }
        return Reply.ok(list);
    }

    /** Body [{"NotificationId": 12, "DateTime": "<ISO>"}, ...]: marks them read, or deletes them. */
    private Reply updateNotifications(Request r, boolean delete) {
        JsonArray items;
        try {
            items = JsonParser.parseString(r.body()).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.json(400, error("UNKNOWN_ERROR"));
        }
        for (JsonElement item : items) {
            JsonObject o = item.getAsJsonObject();
            State.Notification n = state.notification(r.user(), o.get("NotificationId").getAsInt());
            if (n == null) continue;
            if (delete) {
                n.deleted = true;
            } else if (n.readDate == null) {
                n.readDate = o.has("DateTime") ? o.get("DateTime").getAsString() : State.ISO.format(state.now());
            }
        }
        return Reply.ok(success());
    }

    // ---------------------------------------------------------------- home dashboard

    /** Connection time per day, oldest first. */
    private JsonArray stats(State.User u) {
        TreeMap<String, int[]> days = new TreeMap<>();
        for (State.Connection c : u.connections) {
            int[] day = days.computeIfAbsent(c.date.substring(0, 10), k -> new int[2]);
            day[0] += c.webSeconds;
            day[1] += c.mobileSeconds;
        }
        JsonArray list = new JsonArray();
        days.forEach((date, seconds) -> {
            JsonObject day = new JsonObject();
            day.addProperty("date", date);
            day.addProperty("totalInSeconds", seconds[0] + seconds[1]);
            day.addProperty("webInSeconds", seconds[0]);
            day.addProperty("mobileInSeconds", seconds[1]);
            list.add(day);
        });
        return list;
    }

    /** The week's points are the learner's connection minutes of the last 7 days; rank among the learners. */
    private JsonObject rank(State.User me) {
        JsonObject rank = new JsonObject();
        if (!"ELEVE".equals(me.type)) {
            rank.addProperty("weekRank", -1);
            rank.addProperty("weekPoints", -1);
            return rank;
        }
        double myPoints = weekPoints(me);
        int position = 1;
        for (State.User u : state.users) {
            if ("ELEVE".equals(u.type) && u != me && weekPoints(u) > myPoints) position++;
        }
        rank.addProperty("weekRank", position);
        rank.addProperty("weekPoints", myPoints);
        return rank;
    }

    private double weekPoints(State.User u) {
        String from = state.now().toLocalDate().minusDays(6).toString();
        int seconds = 0;
        for (State.Connection c : u.connections) {
            if (c.date.substring(0, 10).compareTo(from) >= 0) seconds += c.webSeconds + c.mobileSeconds;
        }
        return Math.round(seconds / 6.0) / 10.0;
    }

    /** Events of the user's parcours starting within ?days=N (30 by default), by day: {"yyyy-MM-dd": [...]}. */
    private Reply upcomingEvents(Request r) {
        int days = r.query().containsKey("days") ? Integer.parseInt(r.query().get("days")) : 30;
        LocalDateTime now = state.now();
        List<Integer> parcoursIds = state.parcoursIdsOf(r.user());
        List<State.Event> events = new ArrayList<>();
        for (State.Event e : state.events) {
            LocalDateTime start = State.parseDate(e.startDate);
            boolean mine = e.hostUserId == r.user().userId || e.parcoursIds.stream().anyMatch(parcoursIds::contains);
            if (mine && start.isAfter(now) && start.isBefore(now.plusDays(days))) events.add(e);
        }
        events.sort((a, b) -> a.startDate.compareTo(b.startDate));
        JsonObject byDay = new JsonObject();
        for (State.Event e : events) {
            String day = e.startDate.substring(0, 10);
            if (!byDay.has(day)) byDay.add(day, new JsonArray());
            JsonObject event = new JsonObject();
            event.addProperty("eventId", e.eventId);
            event.addProperty("title", e.title);
            event.addProperty("startDate", e.startDate);
            event.addProperty("endDate", e.endDate);
            event.addProperty("matiere", e.matiere);
            event.addProperty("module", e.module);
            byDay.getAsJsonArray(day).add(event);
        }
        return Reply.ok(byDay);
    }

    /** The attendance of the user's training projects; remaining days and planned hours are worked out for today. */
    private JsonArray activityTracking(State.User u) {
        LocalDate today = state.now().toLocalDate();
        JsonArray list = new JsonArray();
        for (State.Project p : u.projects) {
            LocalDate begin = State.parseDate(p.begin).toLocalDate();
            LocalDate end = State.parseDate(p.end).toLocalDate();
            long length = Math.max(1, ChronoUnit.DAYS.between(begin, end));
            long elapsed = Math.min(length, Math.max(0, ChronoUnit.DAYS.between(begin, today)));
            JsonObject project = new JsonObject();
            project.addProperty("projectId", p.projectId);
            project.addProperty("doneHours", p.doneHours);
            project.addProperty("totalHours", p.totalHours);
            project.addProperty("begin", begin.toString());
            project.addProperty("end", end.toString());
            project.addProperty("financer", p.financer);
            JsonArray units = new JsonArray();
            p.units.forEach(units::add);
            project.add("units", units);
            project.addProperty("remainingDays", Math.max(0, ChronoUnit.DAYS.between(today, end)));
            project.addProperty("plannedProgressionHours", Math.round(10.0 * p.totalHours * elapsed / length) / 10.0);
            list.add(project);
        }
        return list;
    }

    /** The body is a bare JSON boolean: true while the user has not accepted the rules. */
    private Reply mustAcceptInternalRules(Request r) {
        if (Integer.parseInt(r.path().group(1)) != r.user().userId) return Reply.json(403, error("FORBIDDEN"));
        return Reply.ok(new JsonPrimitive(!r.user().internalRulesAccepted));
    }

    /** 200 when recorded, 400 when the user had already accepted. */
    private Reply acceptInternalRules(Request r) {
        if (Integer.parseInt(r.path().group(1)) != r.user().userId) return Reply.json(403, error("FORBIDDEN"));
        if (r.user().internalRulesAccepted) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "400");
            error.addProperty("message", "Le règlement intérieur a déjà été accepté.");
            return Reply.json(400, error);
        }
        r.user().internalRulesAccepted = true;
        return new Reply(200, "application/json; charset=utf-8", new byte[0]);
    }

    /** The current form; shown to learners who have not answered it. */
    private JsonObject monthlyForm(State.User u) {
        JsonObject form = state.monthlyForm.deepCopy();
        form.addProperty("show", "ELEVE".equals(u.type) && !u.monthlyFormAnswered);
        return form;
    }

    private JsonArray blogArticles() {
        JsonArray list = new JsonArray();
        for (JsonElement element : state.blogArticles) {
            JsonObject a = element.getAsJsonObject();
            JsonObject article = new JsonObject();
            article.addProperty("id", a.get("id").getAsInt());
            article.addProperty("date", a.get("date").getAsString());
            article.addProperty("link", state.baseUrl + "blog/" + a.get("slug").getAsString() + "/");
            JsonObject title = new JsonObject();
            title.addProperty("rendered", a.get("title").getAsString());
            article.add("title", title);
            list.add(article);
        }
        return list;
    }

    /** Any image the data names under media/: a plain square whose colour follows its path. */
    private Reply image(Request r) throws IOException {
        int rgb = 0x404040 | (r.path().group().hashCode() & 0xBFBFBF);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    // ---------------------------------------------------------------- SignalR hubs (wire format: stubs/microsoft/aspnet/signalr/client/hubs/HubConnection.java)

    /** Opens the event stream, sends "initialized" and keeps it open; status 0 tells serve() not to answer. */
    private Reply hubConnect(Request r) throws IOException {
        if (r.user() == null) return Reply.json(401, error("UNAUTHORIZED"));
        String connection = r.query().getOrDefault("connectionToken", "");
        HttpExchange exchange = r.exchange();
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        out.write("data: initialized\n\n".getBytes(StandardCharsets.UTF_8));
        out.flush();
        Stream old = streams.put(connection, new Stream(r.user().userId, exchange, out));
        if (old != null) old.exchange().close();
        announce(r.user(), true);
        return new Reply(0, "", new byte[0]);
    }

    /** The connection hub: a newcomer gets who is online, the others get the newcomer, and everyone online the new count; the last stream gone logs the user out. */
    private void announce(State.User user, boolean in) {
        List<Integer> online = new ArrayList<>();
        streams.values().forEach(s -> { if (!online.contains(s.userId())) online.add(s.userId()); });
        if (!in && online.contains(user.userId)) return;
        JsonArray users = new JsonArray();
        online.forEach(id -> users.add(user(state.user(id))));
        JsonArray list = new JsonArray();
        list.add(users);
        JsonArray count = new JsonArray();
        count.add(String.valueOf(online.size()));
        JsonArray who = new JsonArray();
        if (in) who.add(user(user)); else who.add(user.userId);
        for (int id : online) {
            if (id != user.userId) push(id, "connectionV2Hub", in ? "userLoggedIn" : "userLoggedOut", who);
        }
        if (in) push(user.userId, "connectionV2Hub", "publishOnlineUsersList", list);
        for (int id : online) push(id, "connectionV2Hub", "publishUsersCount", count);
    }

    /** A hub method call {"H","M","A","I"}; answers {"I":n,"R":null} or {"I":n,"E":"..."}. */
    private Reply hubSend(Request r) {
        if (r.user() == null) return Reply.json(401, error("UNAUTHORIZED"));
        JsonObject call;
        try {
            call = JsonParser.parseString(r.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.json(400, error("UNKNOWN_ERROR"));
        }
        String hub = call.has("H") ? call.get("H").getAsString().toLowerCase(Locale.ROOT) : "";
        String method = call.has("M") ? call.get("M").getAsString().toLowerCase(Locale.ROOT) : "";
        JsonObject answer = new JsonObject();
        answer.add("I", call.get("I"));
        if (!HUBS.contains(hub)) {
            answer.addProperty("E", "Unknown hub " + hub);
        } else if (hub.equals("livehub") && LIVE_HUB_METHODS.contains(method)) {
            answer.add("R", JsonNull.INSTANCE);
        } else {
            answer.addProperty("E", "Unknown method " + method + " of hub " + hub);
        }
        return Reply.ok(answer);
    }

    private Reply hubAbort(Request r) {
        if (r.user() == null) return Reply.json(401, error("UNAUTHORIZED"));
        Stream stream = streams.remove(r.query().getOrDefault("connectionToken", ""));
        if (stream != null) stream.exchange().close();
        if (stream != null) announce(r.user(), false);
        return new Reply(200, "application/json; charset=utf-8", new byte[0]);
    }

    /** Sends a hub event {"H","M","A"} on every open stream of the user. */
    void push(int userId, String hub, String method, JsonArray args) {
        JsonObject event = new JsonObject();
        event.addProperty("H", hub);
        event.addProperty("M", method);
        event.add("A", args);
        for (Map.Entry<String, Stream> entry : streams.entrySet()) {
            if (entry.getValue().userId() != userId) continue;
            try {
                entry.getValue().out().write(("data: " + event + "\n\n").getBytes(StandardCharsets.UTF_8));
                entry.getValue().out().flush();
            } catch (IOException | RuntimeException e) {
                streams.remove(entry.getKey());
                entry.getValue().exchange().close();
            }
        }
    }

    /** A comment line on every open stream, so clients and proxies see it alive; dead ones are dropped. */
    private void keepStreamsAlive() {
        for (Map.Entry<String, Stream> entry : streams.entrySet()) {
            try {
                entry.getValue().out().write(": keepalive\n\n".getBytes(StandardCharsets.UTF_8));
                entry.getValue().out().flush();
            } catch (IOException | RuntimeException e) {
                streams.remove(entry.getKey());
                entry.getValue().exchange().close();
            }
        }
    }
}
