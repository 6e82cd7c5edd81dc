// Stand-in for the school's LMS server, which can't be had here: the school's state, held in memory and seeded from school.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gson fills the fields below from the data file. Dates are kept as the app's ISO text
 * (yyyy-MM-dd'T'HH:mm:ss.SSS, server time zone). Callers hold the lock of this object.
 */
public class State {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+)?(?: (\\d{1,2}):(\\d{2}))?");

    static class User {
        int userId;
        String email;
        String password;
        String status = "ACTIVE";
        String firstName;
        String lastName;
        String pseudo;
        String civility = "";
        String type;
        boolean official;
        String dateOfBirth;
        String phone;
        String aboutMe = "";
        String profilePicture;
        String coverPicture;
        String lastConnection;
        List<String> accessRights = new ArrayList<>();
        List<Integer> promotionIds = new ArrayList<>();
        List<Integer> workgroupIds = new ArrayList<>();
        boolean internalRulesAccepted;
        boolean monthlyFormAnswered;
        Map<String, Integer> progress = new HashMap<>();
        List<Integer> favorites = new ArrayList<>();
        Map<String, Integer> ratings = new HashMap<>();
        Map<String, String> lastOpened = new HashMap<>();
        List<Connection> connections = new ArrayList<>();
        List<Project> projects = new ArrayList<>();
        /** Lives whose replay the user watched, and lives whose meeting the user joined. */
        Set<Integer> livesViewed = new HashSet<>();
        Set<Integer> livesPresent = new HashSet<>();
        Map<String, JsonObject> devices = new LinkedHashMap<>();
    }

    static class Connection {
        String date;
        int webSeconds;
        int mobileSeconds;
    }

    static class Project {
        int projectId;
        String financer;
        List<String> units = new ArrayList<>();
        int totalHours;
        double doneHours;
        String begin;
        String end;
    }

    static class Promotion {
        int promotionId;
        String name;
        String session;
        int parcoursId;
        int pedagoUserId;
    }

    static class Workgroup {
        int workgroupId;
        String name;
    }

    static class Event {
        int eventId;
        String title;
        List<Integer> parcoursIds = new ArrayList<>();
        int hostUserId;
        String matiere;
        String module;
        String startDate;
        String endDate;
    }

    static class Notification {
        int notificationId;
        int userId;
        int senderId;
        String notificationType;
        String title;
        String message = "";
        String target;
        String creationDate;
        String readDate;
        boolean deleted;
    }

    JsonObject school;
    JsonObject services;
    JsonObject remoteConfig;
    JsonObject monthlyForm;
    List<User> users = new ArrayList<>();
    List<Promotion> promotions = new ArrayList<>();
    List<Workgroup> workgroups = new ArrayList<>();
    List<JsonObject> parcours = new ArrayList<>();
    List<Event> events = new ArrayList<>();
    List<Notification> notifications = new ArrayList<>();
    JsonArray forumCategories = new JsonArray();
    JsonArray blogArticles = new JsonArray();

    /** Files sent to the uploader (ModulesEndpoints), by the guid it answered; the other areas read them with uploaded(). */
    record Upload(String guid, String fileName, String fileUrl, int userId, byte[] bytes) {
    }

    final transient Map<String, Upload> uploads = new LinkedHashMap<>();

    transient ZoneId zone;
    transient String baseUrl;
    transient Path dir;
    transient String appName;
    private final transient Map<String, Integer> tokens = new HashMap<>();
    private final transient SecureRandom random = new SecureRandom();

    /**
     * Reads the data file, putting baseUrl for "{base}", the app's own name for "{appName}" (the
     * remote config entries are matched on it) and resolving the relative dates.
     */
    static State load(Path file, String baseUrl, String appName, ZoneId zone) throws IOException {
        State state = new Gson().fromJson(seed(file, baseUrl, appName, zone), State.class);
        state.zone = zone;
        state.baseUrl = baseUrl;
        state.dir = file.getParent();
        state.appName = appName;
        for (User user : state.users) state.pictures(user);
        return state;
    }

    private static JsonElement seed(Path file, String baseUrl, String appName, ZoneId zone) throws IOException {
        String text = Files.readString(file, StandardCharsets.UTF_8).replace("{base}", baseUrl).replace("{appName}", appName);
        return resolveDates(JsonParser.parseString(text), LocalDate.now(zone));
    }

    /** Another data file of this folder (an area's part of the school), read as school.json is. */
    JsonElement seed(String fileName) throws IOException {
        return seed(dir.resolve(fileName), baseUrl, appName, zone);
    }

    /** An area's data file whose "promotions" and "users" join the school's; the rest is the area's. */
    JsonObject seedArea(String fileName) {
        JsonObject seed;
        try {
            seed = seed(fileName).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Gson gson = new Gson();
        for (JsonElement p : seed.getAsJsonArray("promotions")) promotions.add(gson.fromJson(p, Promotion.class));
        for (JsonElement u : seed.getAsJsonArray("users")) addUser(gson.fromJson(u, User.class));
        return seed;
    }

    /** A user of an area, with its pictures. */
    void addUser(User user) {
        pictures(user);
        users.add(user);
    }

    /** The user's pictures at the server's media paths, unless given. */
    private void pictures(User user) {
        if (user.profilePicture == null) user.profilePicture = baseUrl + "media/avatars/" + user.userId + ".png";
        if (user.coverPicture == null) user.coverPicture = baseUrl + "media/covers/" + user.userId + ".png";
    }

    private static JsonElement resolveDates(JsonElement element, LocalDate today) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(resolveDates(entry.getValue(), today));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDates(array.get(i), today));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(element.getAsString());
            if (m.matches()) {
                LocalDate day = today.plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
                int hour = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
                int minute = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
                return new JsonPrimitive(ISO.format(day.atTime(hour, minute)));
            }
        }
        return element;
    }

    LocalDateTime now() {
        return LocalDateTime.now(zone);
    }

    static LocalDateTime parseDate(String iso) {
        return LocalDateTime.parse(iso.length() == 10 ? iso + "T00:00:00.000" : iso, ISO);
    }

    /** {"fileName", "fileUrl", "guid"} of an uploaded file, as the uploader answered it; null when unknown. */
    JsonObject uploaded(String guid) {
        Upload upload = guid == null ? null : uploads.get(guid);
        if (upload == null) return null;
        JsonObject answer = new JsonObject();
        answer.addProperty("fileName", upload.fileName());
        answer.addProperty("fileUrl", upload.fileUrl());
        answer.addProperty("guid", upload.guid());
        return answer;
    }

    User userByEmail(String email) {
        for (User user : users) {
            if (user.email != null && user.email.equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }

    User user(int userId) {
        for (User user : users) {
            if (user.userId == userId) return user;
        }
        return null;
    }

    Event event(int eventId) {
        for (Event e : events) {
            if (e.eventId == eventId) return e;
        }
        return null;
    }

    User userByToken(String token) {
        Integer userId = token == null ? null : tokens.get(token);
        return userId == null ? null : user(userId);
    }

    String newToken(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), user.userId);
        user.lastConnection = ISO.format(now());
        return token.toString();
    }

    Promotion promotion(int promotionId) {
        for (Promotion promotion : promotions) {
            if (promotion.promotionId == promotionId) return promotion;
        }
        return null;
    }

    Workgroup workgroup(int workgroupId) {
        for (Workgroup workgroup : workgroups) {
            if (workgroup.workgroupId == workgroupId) return workgroup;
        }
        return null;
    }

    JsonObject parcours(int parcoursId) {
        for (JsonObject p : parcours) {
            if (p.get("parcoursId").getAsInt() == parcoursId) return p;
        }
        return null;
    }

    List<Promotion> promotionsOf(User user) {
        List<Promotion> list = new ArrayList<>();
        for (int id : user.promotionIds) {
            Promotion promotion = promotion(id);
            if (promotion != null) list.add(promotion);
        }
        return list;
    }

    List<Integer> parcoursIdsOf(User user) {
        List<Integer> ids = new ArrayList<>();
        for (Promotion promotion : promotionsOf(user)) {
            if (!ids.contains(promotion.parcoursId)) ids.add(promotion.parcoursId);
        }
        return ids;
    }

    boolean sharePromotion(User a, User b) {
        for (int id : a.promotionIds) {
            if (b.promotionIds.contains(id)) return true;
        }
        return false;
    }

    /** The average of every user's rating of the resource, or null when nobody rated it. */
    Double averageRating(String resourceId) {
        int count = 0;
        int sum = 0;
        for (User user : users) {
            Integer rating = user.ratings.get(resourceId);
            if (rating != null) {
                count++;
                sum += rating;
            }
        }
        return count == 0 ? null : Math.round(10.0 * sum / count) / 10.0;
    }

    List<Notification> notificationsOf(User user) {
        List<Notification> list = new ArrayList<>();
        for (Notification notification : notifications) {
            if (notification.userId == user.userId && !notification.deleted) list.add(notification);
        }
        list.sort((a, b) -> b.creationDate.compareTo(a.creationDate));
        return list;
    }

    Notification notification(User user, int notificationId) {
        for (Notification notification : notifications) {
            if (notification.notificationId == notificationId && notification.userId == user.userId) return notification;
        }
        return null;
    }
}
