// Stand-in for the school's LMS server, which can't be had here: the course documents' pages and slide tracks, the Opale courses'
// downloads, the ScholarVox library's pages and books' links, and the lives' lists and favourites, answered from readers.json and the school's state (the lives' detail, participation and meetings are
// PlanningEndpoints').
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Lives are the school's events (State.events, with readers.json's and planning.json's): to a user, a live of one of their
 * parcours or hosted by them is type 0 ("mine"), a live of another parcours of the school type 1, and a live of no parcours
 * type 2 (open to all). Its description, meeting server and replay come from the liveDetails of readers.json and planning.json.
 */
class ReadersEndpoints {

    private final State state;
    private final PlanningEndpoints planning;
    private final Map<String, String> files = new HashMap<>();
    private final String scholarVoxReader;
    private final JsonObject scholarVoxBooks;
    /** userId -> favourite live ids */
    private final Map<Integer, Set<Integer>> favorites = new HashMap<>();

    ReadersEndpoints(SchoolServer server, PlanningEndpoints planning) {
        this.state = server.state;
        this.planning = planning;
        Gson gson = new Gson();
        JsonObject seed = state.seedArea("readers.json");
        for (JsonElement p : seed.getAsJsonArray("parcours")) state.parcours.add(p.getAsJsonObject());
        state.events.addAll(gson.fromJson(seed.get("lives"), new TypeToken<List<State.Event>>() { }.getType()));
        seed.getAsJsonObject("liveDetails").entrySet().forEach(e -> planning.liveDetails.put(Integer.valueOf(e.getKey()), e.getValue().getAsJsonObject()));
        seed.getAsJsonObject("files").entrySet().forEach(e -> files.put(e.getKey(), e.getValue().getAsString()));
        scholarVoxReader = seed.getAsJsonObject("scholarvox").get("reader").getAsString();
        scholarVoxBooks = seed.getAsJsonObject("scholarvox").getAsJsonObject("books");

        server.route("GET", "readers/(.+)/opale\\.zip", true, this::opale);
        server.route("GET", "readers/(.+)", true, this::file);
        server.route("GET", "scholarvox/getressourcelink", false, this::scholarVoxBook);
        server.route("GET", "scholarvox/home", true, this::scholarVoxHome);
        server.route("GET", "scholarvox/reader", true, this::scholarVoxPage);
        server.route("GET", server.path("LMS_EVENT_LIST_MINE"), false, r -> lives(r.user(), 0));
        server.route("GET", server.path("LMS_EVENT_LIST_SCHOOL"), false, r -> lives(r.user(), 1));
        server.route("GET", server.path("LMS_EVENT_LIST_ALL"), false, r -> lives(r.user(), -1));
        server.route("POST", server.path("LMS_EVENT_ADD_FAVORITE").replace("%s", "\\E(\\d+)\\Q"), false, r -> favorite(r, true));
        server.route("POST", server.path("LMS_EVENT_REMOVE_FAVORITE").replace("%s", "\\E(\\d+)\\Q"), false, r -> favorite(r, false));
    }

    /** A page or slide track of a document, from readers.json. */
    private SchoolServer.Reply file(SchoolServer.Request r) {
        String name = r.path().group(1);
        String text = files.get(name);
        if (text == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        String type = name.endsWith(".vtt") ? "text/vtt; charset=utf-8" : "text/html; charset=utf-8";
        return new SchoolServer.Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** An Opale course for download: its pages under readers/<course>/, zipped with index.html at the root. */
    private SchoolServer.Reply opale(SchoolServer.Request r) throws IOException {
        String course = r.path().group(1) + "/";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int pages = 0;
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> f : files.entrySet()) {
                if (!f.getKey().startsWith(course)) continue;
                zip.putNextEntry(new ZipEntry(f.getKey().substring(course.length())));
                zip.write(f.getValue().getBytes(StandardCharsets.UTF_8));
                pages++;
            }
        }
        if (pages == 0) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        return DataEndpoints.ranged(r, "application/zip", bytes.toByteArray());
    }

    /** ?user=: the library's books, each opening in the reader. */
    private SchoolServer.Reply scholarVoxHome(SchoolServer.Request r) {
        StringBuilder list = new StringBuilder("<ul>");
        for (String book : scholarVoxBooks.keySet()) {
            list.append("<li><a href=\"").append(readerLink(book, 1, r.query().getOrDefault("user", ""))).append("\">")
                    .append(SchoolServer.escape(scholarVoxBooks.get(book).getAsString())).append("</a></li>");
        }
        return SchoolServer.page("Bibliothèque numérique", list + "</ul>");
    }

    /** ?docid=&page=&user=: a page of a book, with the way to the next one. */
    private SchoolServer.Reply scholarVoxPage(SchoolServer.Request r) {
        String book = r.query().get("docid");
        if (book == null || !scholarVoxBooks.has(book)) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        int page = Integer.parseInt(r.query().getOrDefault("page", "1"));
        return SchoolServer.page(SchoolServer.escape(scholarVoxBooks.get(book).getAsString()), "<p>Page " + page + "</p><p><a href=\""
                + readerLink(book, page + 1, r.query().getOrDefault("user", "")) + "\">Page suivante</a></p>");
    }

    private String readerLink(String book, int page, String user) {
        return scholarVoxReader + "?docid=" + book + "&amp;page=" + page + "&amp;user=" + user;
    }

    /** ?docid=&page=: the user's reading address of a book of the library, as a JSON string. */
    private SchoolServer.Reply scholarVoxBook(SchoolServer.Request r) {
        String book = r.query().get("docid");
        if (book == null || !scholarVoxBooks.has(book)) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        String page = r.query().getOrDefault("page", "1");
        return SchoolServer.Reply.ok(new JsonPrimitive(scholarVoxReader + "?docid=" + book + "&page=" + page + "&user=" + r.user().userId));
    }

    private int type(State.User u, State.Event e) {
        if (e.hostUserId == u.userId || e.parcoursIds.stream().anyMatch(state.parcoursIdsOf(u)::contains)) return 0;
        return e.parcoursIds.isEmpty() ? 2 : 1;
    }

    private JsonObject live(State.User u, State.Event e) {
        JsonObject details = planning.liveDetails.getOrDefault(e.eventId, new JsonObject());
        JsonObject live = new JsonObject();
        live.addProperty("eventId", e.eventId);
        live.addProperty("title", e.title);
        live.addProperty("description", details.has("description") ? details.get("description").getAsString() : "");
        live.addProperty("startDate", e.startDate);
        live.addProperty("endDate", e.endDate);
        live.addProperty("serverUrl", details.has("serverUrl") ? details.get("serverUrl").getAsString() : "");
        live.addProperty("type", type(u, e));
        live.addProperty("replayAvailable", details.has("replayUrl") && State.parseDate(e.endDate).isBefore(state.now()));
        live.addProperty("userId", e.hostUserId);
        live.addProperty("viewed", u.livesViewed.contains(e.eventId) || u.livesPresent.contains(e.eventId));
        JsonArray parcours = new JsonArray();
        JsonArray matieres = new JsonArray();
        for (int parcoursId : e.parcoursIds) {
            JsonObject p = new JsonObject();
            p.addProperty("parcoursId", parcoursId);
            parcours.add(p);
            JsonObject tree = state.parcours(parcoursId);
            if (tree == null) continue;
            for (JsonElement m : tree.getAsJsonArray("matieres")) {
                if (m.getAsJsonObject().get("name").getAsString().equals(e.matiere)) matieres.add(m.getAsJsonObject().get("matiereId"));
            }
        }
        live.add("parcours", parcours);
        live.add("matieres", matieres);
        JsonObject status = new JsonObject();
        Integer participation = planning.liveParticipation(e.eventId, u.userId);
        if (participation != null) status.addProperty("participation", participation);
        status.addProperty("favorited", favorites.getOrDefault(u.userId, Set.of()).contains(e.eventId));
        status.addProperty("presence", u.livesPresent.contains(e.eventId));
        live.add("participationStatus", status);
        return live;
    }

    /** {"events": [...], "users": [their hosts]}: the lives of one type, or of every type with -1. */
    private SchoolServer.Reply lives(State.User u, int type) {
        JsonArray events = new JsonArray();
        JsonArray users = new JsonArray();
        Set<Integer> hosts = new HashSet<>();
        for (State.Event e : state.events) {
            if (type != -1 && type(u, e) != type) continue;
            events.add(live(u, e));
            State.User host = state.user(e.hostUserId);
            if (host != null && hosts.add(host.userId)) {
                JsonObject user = new JsonObject();
                user.addProperty("userId", host.userId);
                user.addProperty("pseudo", host.pseudo);
                user.addProperty("profilePicture", host.profilePicture);
                users.add(user);
            }
        }
        JsonObject container = new JsonObject();
        container.add("events", events);
        container.add("users", users);
        return SchoolServer.Reply.ok(container);
    }

    private SchoolServer.Reply favorite(SchoolServer.Request r, boolean add) {
        State.Event e = state.event(Integer.parseInt(r.path().group(1)));
        if (e == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        Set<Integer> mine = favorites.computeIfAbsent(r.user().userId, k -> new HashSet<>());
        if (add) mine.add(e.eventId);
        else mine.remove(e.eventId);
        return SchoolServer.Reply.ok(SchoolServer.success());
    }
}
