// Stand-in for the school's LMS server, which can't be had here: the lives' detail, participation, meetings and their meeting and replay pages, and the campus events, answered from the state seeded by planning.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lives are school.json's events (plus planning.json's); campus events are open to every user. A
 * campus event closes its subscription once it has started or when it is full; only its host or
 * an official sets the attendance.
 */
class PlanningEndpoints {

    static class CampusEvent {
        int eventId;
        String title;
        String description;
        int campusId;
        int hostUserId;
        String startDate;
        String endDate;
        int participantsMax;
        Set<Integer> participants = new LinkedHashSet<>();
        Set<Integer> declined = new LinkedHashSet<>();
        Map<Integer, Boolean> attendance = new HashMap<>();
        JsonArray attachedFiles = new JsonArray();
    }

    private final SchoolServer server;
    private final State state;
    /** Live event id -> its description, meeting server and replay (planning.json's and readers.json's). */
    final Map<Integer, JsonObject> liveDetails = new HashMap<>();
    /** Live event id -> user id -> participation (1 yes, 3 maybe, 0 no). */
    private final Map<Integer, Map<Integer, Integer>> liveParticipation = new HashMap<>();
    private final JsonArray campuses;
    private final Map<Integer, CampusEvent> campusEvents = new LinkedHashMap<>();

    PlanningEndpoints(SchoolServer server) {
        this.server = server;
        this.state = server.state;
        JsonObject seed = state.seedArea("planning.json");
        Gson gson = new Gson();
        for (JsonElement e : seed.getAsJsonArray("lives")) state.events.add(gson.fromJson(e, State.Event.class));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("liveDetails").entrySet()) {
            liveDetails.put(Integer.valueOf(e.getKey()), e.getValue().getAsJsonObject());
        }
        campuses = seed.getAsJsonArray("campuses");
        for (JsonElement e : seed.getAsJsonArray("campusEvents")) {
            CampusEvent event = gson.fromJson(e, CampusEvent.class);
            campusEvents.put(event.eventId, event);
        }

        server.route("GET", server.path("LMS_EVENT_DETAIL").replace("%s", "\\E(\\d+)\\Q"), false, this::liveDetail);
        server.route("POST", server.path("LMS_EVENT_PARTICIPATE").replace("%1$s", "\\E(\\d+)\\Q").replace("%2$s", "\\E(\\d+)\\Q"), false, this::liveParticipate);
        server.route("POST", server.path("LMS_GET_STATE_MEETING"), false, this::meetingState);
        server.route("POST", server.path("LMS_SEND_JOIN_MEETING"), false, this::joinMeeting);
        server.route("GET", server.path("LMS_GET_CAMPUS"), false, this::campusEventList);
        server.route("GET", server.path("LMS_GET_CAMPUS_DETAIL").replace("%s", "\\E(\\d+)\\Q"), false, this::campusEventDetail);
        server.route("GET", server.path("LMS_POST_CAMPUS_PARTICIPATE").replace("%s", "\\E(\\d+)\\Q"), false, r -> participate(r, true));
        server.route("GET", server.path("LMS_POST_CAMPUS_DO_NOT_PARTICIPATE").replace("%s", "\\E(\\d+)\\Q"), false, r -> participate(r, false));
        server.route("POST", server.path("LMS_POST_CAMPUS_ATTENDANCE"), false, this::attendance);
        // The meeting and replay pages, which the live screen opens without a token.
        server.route("GET", "meeting/(\\d+)", true, this::meetingPage);
        server.route("GET", "replay/(\\d+)", true, this::replayPage);
    }

    /** A file attached to a live or a campus event ({label, type, filename}), by its address; null when none is. */
    JsonObject attachedFile(String url) {
        List<JsonElement> files = new ArrayList<>();
        liveDetails.values().forEach(d -> { if (d.has("attachedFiles")) d.getAsJsonArray("attachedFiles").forEach(files::add); });
        campusEvents.values().forEach(e -> e.attachedFiles.forEach(files::add));
        for (JsonElement file : files) {
            if (file.getAsJsonObject().get("filename").getAsString().equals(url)) return file.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- lives

    /** The participation of the user in a live, or null when the user has not answered. */
    Integer liveParticipation(int eventId, int userId) {
        return liveParticipation.getOrDefault(eventId, Map.of()).get(userId);
    }

    private boolean ongoing(String startDate, String endDate) {
        LocalDateTime now = state.now();
        return !now.isBefore(State.parseDate(startDate)) && now.isBefore(State.parseDate(endDate));
    }

    private SchoolServer.Reply liveDetail(SchoolServer.Request r) {
        State.Event e = state.event(Integer.parseInt(r.path().group(1)));
        if (e == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        JsonObject extra = liveDetails.getOrDefault(e.eventId, new JsonObject());
        JsonObject live = new JsonObject();
        live.addProperty("eventId", e.eventId);
        live.addProperty("title", e.title);
        live.addProperty("description", extra.has("description") ? extra.get("description").getAsString() : "");
        live.addProperty("startDate", e.startDate);
        live.addProperty("endDate", e.endDate);
        live.addProperty("serverUrl", extra.has("serverUrl") ? extra.get("serverUrl").getAsString() : "");
        live.addProperty("userId", e.hostUserId);
        live.addProperty("isOngoing", ongoing(e.startDate, e.endDate));
        String replay = extra.has("replayUrl") ? extra.get("replayUrl").getAsString() : null;
        live.addProperty("replayAvailable", replay != null && State.parseDate(e.endDate).isBefore(state.now()));
        live.addProperty("replayUrl", replay);
        JsonObject status = new JsonObject();
        Integer participation = liveParticipation(e.eventId, r.user().userId);
        if (participation != null) status.addProperty("participation", participation);
        live.add("participationStatus", status);
        JsonArray users = new JsonArray();
        liveParticipation.getOrDefault(e.eventId, Map.of()).forEach((userId, value) -> {
            if (value == 1 && state.user(userId) != null) users.add(server.user(state.user(userId)));
        });
        live.add("participatingUsers", users);
        live.addProperty("participantsCount", users.size());
        State.User host = state.user(e.hostUserId);
        live.add("host", host == null ? JsonNull.INSTANCE : server.user(host));
        live.add("attachedFiles", extra.has("attachedFiles") ? extra.getAsJsonArray("attachedFiles") : new JsonArray());
        return SchoolServer.Reply.ok(live);
    }

    private SchoolServer.Reply liveParticipate(SchoolServer.Request r) {
        State.Event e = state.event(Integer.parseInt(r.path().group(1)));
        int value = Integer.parseInt(r.path().group(2));
        if (e == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        if (value != 0 && value != 1 && value != 3) return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        liveParticipation.computeIfAbsent(e.eventId, k -> new LinkedHashMap<>()).put(r.user().userId, value);
        return SchoolServer.Reply.ok(SchoolServer.success());
    }

    /** Body {"server": url, "eventId": id}: the meeting while the live is on, else null. */
    private SchoolServer.Reply meetingState(SchoolServer.Request r) {
        State.Event e = meetingEvent(r);
        if (e == null) return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        if (!ongoing(e.startDate, e.endDate)) return SchoolServer.Reply.ok(JsonNull.INSTANCE);
        JsonObject meeting = new JsonObject();
        meeting.addProperty("eventId", e.eventId);
        meeting.addProperty("running", true);
        return SchoolServer.Reply.ok(meeting);
    }

    /** The user's link into the meeting, as a JSON string; 400 when the live is not on. */
    private SchoolServer.Reply joinMeeting(SchoolServer.Request r) {
        State.Event e = meetingEvent(r);
        if (e == null || !ongoing(e.startDate, e.endDate)) return SchoolServer.Reply.json(400, SchoolServer.error("MEETING_NOT_RUNNING"));
        String server = JsonParser.parseString(r.body()).getAsJsonObject().get("server").getAsString();
        r.user().livesPresent.add(e.eventId);
        return SchoolServer.Reply.ok(new JsonPrimitive(server + e.eventId + "?userId=" + r.user().userId));
    }

    /** ?userId=: the live's room while it is on, for a user who joined it. */
    private SchoolServer.Reply meetingPage(SchoolServer.Request r) {
        State.Event e = state.event(Integer.parseInt(r.path().group(1)));
        State.User user = state.user(Integer.parseInt(r.query().getOrDefault("userId", "0")));
        if (e == null || user == null || !user.livesPresent.contains(e.eventId)) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        if (!ongoing(e.startDate, e.endDate)) return SchoolServer.page(SchoolServer.escape(e.title), "<p>Cette classe virtuelle est terminée.</p>");
        return livePage(e, "<p>Bienvenue " + SchoolServer.escape(user.pseudo) + ", la classe virtuelle est en cours jusqu'à "
                + e.endDate.substring(11, 16) + ".</p>");
    }

    /** The replay of a live that has one, once it is over. */
    private SchoolServer.Reply replayPage(SchoolServer.Request r) {
        State.Event e = state.event(Integer.parseInt(r.path().group(1)));
        JsonObject details = e == null ? null : liveDetails.get(e.eventId);
        if (details == null || !details.has("replayUrl") || !State.parseDate(e.endDate).isBefore(state.now())) {
            return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        }
        return livePage(e, "<p>Rediffusion du live du " + e.startDate.substring(0, 10) + ".</p>");
    }

    private SchoolServer.Reply livePage(State.Event e, String intro) {
        State.User host = state.user(e.hostUserId);
        JsonObject details = liveDetails.getOrDefault(e.eventId, new JsonObject());
        return SchoolServer.page(SchoolServer.escape(e.title), intro + "<p>Animé par " + SchoolServer.escape(host == null ? "" : host.pseudo) + "</p><p>"
                + SchoolServer.escape(details.has("description") ? details.get("description").getAsString() : "") + "</p>");
    }

    private State.Event meetingEvent(SchoolServer.Request r) {
        try {
            return state.event(JsonParser.parseString(r.body()).getAsJsonObject().get("eventId").getAsInt());
        } catch (RuntimeException ex) {
            return null;
        }
    }

    // ---------------------------------------------------------------- campus events

    private JsonObject campus(int campusId) {
        for (JsonElement c : campuses) {
            if (c.getAsJsonObject().get("campusId").getAsInt() == campusId) return c.getAsJsonObject();
        }
        return null;
    }

    private JsonObject campusEvent(CampusEvent e, State.User me) {
        JsonObject event = new JsonObject();
        event.addProperty("eventId", e.eventId);
        event.addProperty("title", e.title);
        event.addProperty("description", e.description);
        event.addProperty("startDate", e.startDate);
        event.addProperty("endDate", e.endDate);
        event.addProperty("userId", e.hostUserId);
        event.addProperty("participantsCount", e.participants.size());
        event.addProperty("participantsMax", e.participantsMax);
        event.addProperty("campusId", e.campusId);
        if (e.participants.contains(me.userId) || e.declined.contains(me.userId)) {
            JsonObject status = new JsonObject();
            status.addProperty("participation", e.participants.contains(me.userId) ? 1 : 0);
            event.add("participationStatus", status);
        }
        return event;
    }

    private SchoolServer.Reply campusEventList(SchoolServer.Request r) {
        JsonArray events = new JsonArray();
        Set<Integer> userIds = new LinkedHashSet<>();
        for (CampusEvent e : campusEvents.values()) {
            events.add(campusEvent(e, r.user()));
            userIds.add(e.hostUserId);
        }
        JsonArray users = new JsonArray();
        for (int id : userIds) {
            if (state.user(id) != null) users.add(server.user(state.user(id)));
        }
        JsonObject container = new JsonObject();
        container.add("events", events);
        container.add("campuses", campuses);
        container.add("users", users);
        return SchoolServer.Reply.ok(container);
    }

    private SchoolServer.Reply campusEventDetail(SchoolServer.Request r) {
        CampusEvent e = campusEvents.get(Integer.parseInt(r.path().group(1)));
        if (e == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        JsonObject event = campusEvent(e, r.user());
        event.add("campus", campus(e.campusId));
        event.add("host", server.user(state.user(e.hostUserId)));
        event.add("attachedFiles", e.attachedFiles);
        JsonArray participants = new JsonArray();
        for (int id : e.participants) {
            JsonObject user = server.user(state.user(id));
            user.add("attendance", e.attendance.containsKey(id) ? new JsonPrimitive(e.attendance.get(id)) : JsonNull.INSTANCE);
            participants.add(user);
        }
        event.add("participatingUsers", participants);
        return SchoolServer.Reply.ok(event);
    }

    /** 404 when the subscription is closed: the event has started, or is full. */
    private SchoolServer.Reply participate(SchoolServer.Request r, boolean yes) {
        CampusEvent e = campusEvents.get(Integer.parseInt(r.path().group(1)));
        if (e == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        int me = r.user().userId;
        boolean started = !state.now().isBefore(State.parseDate(e.startDate));
        if (started || (yes && !e.participants.contains(me) && e.participants.size() >= e.participantsMax)) {
            return SchoolServer.Reply.json(404, SchoolServer.error("SUBSCRIPTION_CLOSED"));
        }
        if (yes) {
            e.participants.add(me);
            e.declined.remove(me);
        } else {
            e.participants.remove(me);
            e.declined.add(me);
        }
        return SchoolServer.Reply.ok(SchoolServer.success());
    }

    /** Body {"EventId": id, "UserId": id, "Presence": true|false|null}, from the host or an official. */
    private SchoolServer.Reply attendance(SchoolServer.Request r) {
        JsonObject body;
        try {
            body = JsonParser.parseString(r.body()).getAsJsonObject();
        } catch (RuntimeException ex) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        CampusEvent e = campusEvents.get(body.get("EventId").getAsInt());
        if (e == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        if (e.hostUserId != r.user().userId && !r.user().official) return SchoolServer.Reply.json(403, SchoolServer.error("FORBIDDEN"));
        int userId = body.get("UserId").getAsInt();
        if (!e.participants.contains(userId)) return SchoolServer.Reply.json(400, SchoolServer.error("NOT_A_PARTICIPANT"));
        JsonElement presence = body.get("Presence");
        if (presence == null || presence.isJsonNull()) {
            e.attendance.remove(userId);
        } else {
            e.attendance.put(userId, presence.getAsBoolean());
        }
        return SchoolServer.Reply.ok(SchoolServer.success());
    }
}
