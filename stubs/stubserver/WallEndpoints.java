// Stand-in for the school's LMS server, which can't be had here: the wall (posts, comments, likes, pins, workgroup members) and the messenger.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Seeded from wall.json. A post is seen by the members of one of its workgroups (by everyone when
 * it has none) and by the officials; a team post (teamId) only on its team's wall. Officials pin;
 * authors and officials delete. A conversation is seen by its author and its recipients. Changes
 * are pushed on the "newsfeedv2" and "messengerHub" hubs to the other users concerned.
 */
class WallEndpoints {

    static class Attachment {
        String filename;
        String label;
    }

    static class Comment {
        int commentId;
        int userId;
        String body;
        String created;
        List<Integer> likers = new ArrayList<>();
        List<Attachment> files = new ArrayList<>();
    }

    static class Post {
        int postId;
        int userId;
        List<Integer> workgroups = new ArrayList<>();
        Integer teamId;
        String body;
        String created;
        boolean pinned;
        int views;
        List<Integer> likers = new ArrayList<>();
        List<Attachment> files = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Message {
        int id;
        int senderId;
        String body;
        String created;
        List<JsonObject> files = new ArrayList<>();
    }

    static class Conversation {
        int id;
        String subject;
        int priorite;
        int authorId;
        List<Integer> recipientIds = new ArrayList<>();
        String created;
        Map<String, String> readBy = new HashMap<>();
        List<Message> messages = new ArrayList<>();
    }

    static class Seed {
        List<Post> posts = new ArrayList<>();
        Map<String, String> lastDisconnections = new HashMap<>();
        List<Conversation> conversations = new ArrayList<>();
    }

    private final SchoolServer server;
    private final Seed data;
    private int lastId;

    WallEndpoints(SchoolServer server) {
        this.server = server;
        try {
            data = new Gson().fromJson(server.state.seed("wall.json"), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Post p : data.posts) {
            lastId = Math.max(lastId, p.postId);
            for (Comment c : p.comments) lastId = Math.max(lastId, c.commentId);
        }
        for (Conversation c : data.conversations) {
            lastId = Math.max(lastId, c.id);
            for (Message m : c.messages) lastId = Math.max(lastId, m.id);
        }
        server.route("POST", server.path("LMS_NEWSFEED_WALL_V4"), false, this::newsfeed);
        server.route("GET", withId("LMS_GET_POST_WALL_DETAIL"), false, this::detail);
        server.route("POST", server.path("LMS_NEW_POST_WALL"), false, this::newPost);
        server.route("DELETE", withId("LMS_DELETE_POST_WALL"), false, this::deletePost);
        server.route("POST", withId("LMS_NEW_COMMENT_WALL"), false, this::newComment);
        server.route("POST", withId("LMS_LIKE_POST_WALL"), false, r -> likePost(r, true));
        server.route("POST", withId("LMS_UNDO_LIKE_POST_WALL"), false, r -> likePost(r, false));
        server.route("POST", withId("LMS_LIKE_COM_WALL"), false, r -> likeComment(r, true));
        server.route("POST", withId("LMS_UNDO_LIKE_COM_WALL"), false, r -> likeComment(r, false));
        server.route("POST", withId("LMS_PIN_POST_WALL"), false, r -> pin(r, true));
        server.route("POST", withId("LMS_UNDO_PIN_POST_WALL"), false, r -> pin(r, false));
        server.route("GET", server.path("LMS_GET_NEWSFEED_MEMBERS_V3_TEST"), false, this::members);
        server.route("GET", server.path("LMS_GET_MESSAGES"), false, r -> SchoolServer.Reply.ok(sync(r.user(), r.query().get("from"))));
        server.route("POST", withId("LMS_SEND_MESSAGE"), false, this::sendMessage);
        server.route("POST", server.path("LMS_NEW_CONVERSATION"), false, this::newConversation);
        server.route("GET", withId("LMS_SET_MESSAGES_READED"), false, this::markRead);
    }

    /** The setting's path with its %s matched as a number (group 1). */
    private String withId(String name) {
        return server.path(name).replace("%s", "\\E(\\d+)\\Q");
    }

    private int newId() {
        return ++lastId;
    }

    private String now() {
        return State.ISO.format(server.state.now());
    }

    private static JsonObject body(SchoolServer.Request r) {
        try {
            return JsonParser.parseString(r.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static SchoolServer.Reply fail(int status, String code) {
        return SchoolServer.Reply.json(status, SchoolServer.error(code));
    }

    // ---------------------------------------------------------------- wall

    private boolean sees(State.User u, Post p) {
        if (p.teamId != null) return true;
        return u.official || p.workgroups.isEmpty() || p.workgroups.stream().anyMatch(u.workgroupIds::contains);
    }

    private Post post(SchoolServer.Request r) {
        int id = Integer.parseInt(r.path().group(1));
        for (Post p : data.posts) {
            if (p.postId == id && sees(r.user(), p)) return p;
        }
        return null;
    }

    /** ?[since=<updated of the oldest post shown>&]pagesize=N&filter=0|1|2&(workgroup=N|teamId=N); 0 is every workgroup. */
    private SchoolServer.Reply newsfeed(SchoolServer.Request r) {
        Map<String, String> q = r.query();
        int pageSize = q.containsKey("pagesize") ? Integer.parseInt(q.get("pagesize")) : 50;
        String filter = q.getOrDefault("filter", "0");
        int workgroup = q.containsKey("workgroup") ? Integer.parseInt(q.get("workgroup")) : 0;
        Integer teamId = q.containsKey("teamId") ? Integer.valueOf(q.get("teamId")) : null;
        LocalDateTime since = q.containsKey("since") ? State.parseDate(q.get("since")) : null;
        List<Post> list = new ArrayList<>();
        for (Post p : data.posts) {
            if (teamId == null ? p.teamId != null || !sees(r.user(), p) : !teamId.equals(p.teamId)) continue;
            if (workgroup != 0 && !p.workgroups.contains(workgroup)) continue;
            if ("1".equals(filter) && !server.state.user(p.userId).official) continue;
            if ("2".equals(filter) && !p.pinned) continue;
            if (since != null && !State.parseDate(p.created).isBefore(since)) continue;
            list.add(p);
        }
        list.sort(Comparator.comparing((Post p) -> p.created).thenComparing(p -> p.postId).reversed());
        JsonObject answer = page(r.user(), list.subList(0, Math.min(pageSize, list.size())));
        answer.addProperty("nextPage", list.size() > pageSize);
        return SchoolServer.Reply.ok(answer);
    }

    /** {items: {posts: [...], users: [authors, commenters and likers]}} */
    private JsonObject page(State.User me, List<Post> posts) {
        Set<Integer> userIds = new LinkedHashSet<>();
        JsonArray list = new JsonArray();
        for (Post p : posts) {
            list.add(postJson(me, p));
            userIds.add(p.userId);
            userIds.addAll(p.likers);
            for (Comment c : p.comments) {
                userIds.add(c.userId);
                userIds.addAll(c.likers);
            }
        }
        JsonArray users = new JsonArray();
        for (int id : userIds) users.add(server.user(server.state.user(id)));
        JsonObject items = new JsonObject();
        items.add("posts", list);
        items.add("users", users);
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private JsonObject postJson(State.User me, Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("postId", p.postId);
        o.addProperty("created", p.created);
        o.addProperty("updated", p.created);
        o.addProperty("user", p.userId);
        o.add("audience", ints(p.workgroups));
        o.addProperty("body", p.body);
        o.addProperty("liked", p.likers.contains(me.userId));
        o.add("likers", ints(p.likers));
        o.add("postObjects", new Gson().toJsonTree(p.files));
        JsonArray comments = new JsonArray();
        for (Comment c : p.comments) comments.add(commentJson(me, c));
        o.add("comments", comments);
        o.addProperty("views", p.views);
        o.addProperty("isPinned", p.pinned);
        o.addProperty("seen", true);
        if (p.teamId != null) o.addProperty("teamId", p.teamId);
        return o;
    }

    private JsonObject commentJson(State.User me, Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("commentId", c.commentId);
        o.addProperty("created", c.created);
        o.addProperty("user", c.userId);
        o.addProperty("body", c.body);
        o.addProperty("liked", c.likers.contains(me.userId));
        o.add("likers", ints(c.likers));
        o.add("commentObjects", new Gson().toJsonTree(c.files));
        return o;
    }

    private static JsonArray ints(List<Integer> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    private SchoolServer.Reply detail(SchoolServer.Request r) {
        Post p = post(r);
        if (p == null) return fail(404, "NOT_FOUND");
        p.views++;
        return SchoolServer.Reply.ok(page(r.user(), List.of(p)));
    }

    /** Body {"Body", "workgroups": [ids], "teamId", "files": [guids], "notity"}. */
    private SchoolServer.Reply newPost(SchoolServer.Request r) {
        JsonObject b = body(r);
        if (b == null || !b.has("Body") || b.get("Body").getAsString().isBlank()) return fail(400, "EMPTY_BODY");
        Post p = new Post();
        p.postId = newId();
        p.userId = r.user().userId;
        p.body = b.get("Body").getAsString();
        p.created = now();
        if (b.has("teamId") && !b.get("teamId").isJsonNull()) p.teamId = b.get("teamId").getAsInt();
        if (b.has("workgroups")) {
            for (JsonElement id : b.getAsJsonArray("workgroups")) p.workgroups.add(id.getAsInt());
        }
        if (!r.user().official && !r.user().workgroupIds.containsAll(p.workgroups)) return fail(403, "FORBIDDEN");
        p.files = attachments(b.getAsJsonArray("files"));
        if (p.files == null) return fail(400, "UNKNOWN_FILE");
        data.posts.add(p);
        if (p.teamId == null) {
            for (State.User u : server.state.users) {
                if (u != r.user() && sees(u, p)) {
                    JsonObject event = page(u, List.of(p)).getAsJsonObject("items");
                    server.push(u.userId, "newsfeedv2", "onNewPostPublished", array(event));
                }
            }
        }
        return SchoolServer.Reply.ok(page(r.user(), List.of(p)));
    }

    /** The files sent to the uploader, by the guids it answered; null when one is unknown. */
    private List<Attachment> attachments(JsonArray guids) {
        List<Attachment> list = new ArrayList<>();
        for (JsonElement guid : guids == null ? new JsonArray() : guids) {
            JsonObject upload = server.state.uploaded(guid.getAsString());
            if (upload == null) return null;
            Attachment a = new Attachment();
            a.filename = upload.get("fileUrl").getAsString();
            a.label = upload.get("fileName").getAsString();
            list.add(a);
        }
        return list;
    }

    private SchoolServer.Reply deletePost(SchoolServer.Request r) {
        Post p = post(r);
        if (p == null) return fail(404, "NOT_FOUND");
        if (p.userId != r.user().userId && !r.user().official) return fail(403, "FORBIDDEN");
        data.posts.remove(p);
        pushToViewers(r.user(), p, "onPostRemoved", array(String.valueOf(p.postId)));
        return SchoolServer.Reply.ok(SchoolServer.success());
    }

    /** Body {"body", "files": [guids]}; answers the comment. */
    private SchoolServer.Reply newComment(SchoolServer.Request r) {
        Post p = post(r);
        if (p == null) return fail(404, "NOT_FOUND");
        JsonObject b = body(r);
        if (b == null || !b.has("body") || b.get("body").getAsString().isBlank()) return fail(400, "EMPTY_BODY");
        Comment c = new Comment();
        c.commentId = newId();
        c.userId = r.user().userId;
        c.body = b.get("body").getAsString();
        c.created = now();
        c.files = attachments(b.getAsJsonArray("files"));
        if (c.files == null) return fail(400, "UNKNOWN_FILE");
        p.comments.add(c);
        for (State.User u : server.state.users) {
            if (u != r.user() && sees(u, p)) {
                server.push(u.userId, "newsfeedv2", "onNewCommentPublished", array(String.valueOf(p.postId), commentJson(u, c), server.user(r.user())));
            }
        }
        return SchoolServer.Reply.ok(commentJson(r.user(), c));
    }

    private SchoolServer.Reply likePost(SchoolServer.Request r, boolean like) {
        Post p = post(r);
        if (p == null) return fail(404, "NOT_FOUND");
        Integer me = r.user().userId;
        if (like == p.likers.contains(me)) return fail(400, like ? "ALREADY_LIKED" : "NOT_LIKED");
        if (like) {
            p.likers.add(me);
            pushToViewers(r.user(), p, "onPostLiked", array(String.valueOf(p.postId), server.user(r.user())));
        } else {
            p.likers.remove(me);
            pushToViewers(r.user(), p, "onPostUnliked", array(p.postId, me));
        }
        return SchoolServer.Reply.ok(SchoolServer.success());
    }

    private SchoolServer.Reply likeComment(SchoolServer.Request r, boolean like) {
        int id = Integer.parseInt(r.path().group(1));
        for (Post p : data.posts) {
            if (!sees(r.user(), p)) continue;
            for (Comment c : p.comments) {
                if (c.commentId != id) continue;
                Integer me = r.user().userId;
                if (like == c.likers.contains(me)) return fail(400, like ? "ALREADY_LIKED" : "NOT_LIKED");
                if (like) {
                    c.likers.add(me);
                    pushToViewers(r.user(), p, "onCommentLiked", array(String.valueOf(p.postId), String.valueOf(id), server.user(r.user())));
                } else {
                    c.likers.remove(me);
                    pushToViewers(r.user(), p, "onCommentUnliked", array(String.valueOf(p.postId), String.valueOf(id), String.valueOf(me)));
                }
                return SchoolServer.Reply.ok(SchoolServer.success());
            }
        }
        return fail(404, "NOT_FOUND");
    }

    private SchoolServer.Reply pin(SchoolServer.Request r, boolean pinned) {
        Post p = post(r);
        if (p == null) return fail(404, "NOT_FOUND");
        if (!r.user().official) return fail(403, "FORBIDDEN");
        p.pinned = pinned;
        return SchoolServer.Reply.ok(SchoolServer.success());
    }

    private void pushToViewers(State.User author, Post p, String method, JsonArray args) {
        for (State.User u : server.state.users) {
            if (u != author && sees(u, p)) server.push(u.userId, "newsfeedv2", method, args);
        }
    }

    private static JsonArray array(Object... values) {
        JsonArray array = new JsonArray();
        for (Object v : values) {
            if (v instanceof JsonElement e) array.add(e);
            else if (v instanceof Number n) array.add(n);
            else array.add(String.valueOf(v));
        }
        return array;
    }

    /** The users sharing a workgroup with the caller, and their promotions. */
    private SchoolServer.Reply members(SchoolServer.Request r) {
        JsonArray users = new JsonArray();
        Map<Integer, JsonObject> promotions = new LinkedHashMap<>();
        for (State.User u : server.state.users) {
            if (u == r.user() || u.workgroupIds.stream().noneMatch(r.user().workgroupIds::contains)) continue;
            JsonObject full = server.user(u);
            JsonObject m = new JsonObject();
            m.addProperty("userId", u.userId);
            m.addProperty("pseudo", u.pseudo);
            m.addProperty("profilePicture", u.profilePicture);
            m.addProperty("coverPicture", u.coverPicture);
            m.addProperty("internal", u.official);
            m.addProperty("lastConnectionDate", u.lastConnection);
            m.addProperty("lastDisconnectionDate", data.lastDisconnections.get(String.valueOf(u.userId)));
            m.add("userType", full.get("userType"));
            JsonArray ids = new JsonArray();
            for (JsonElement promotion : full.getAsJsonArray("promotions")) {
                int id = promotion.getAsJsonObject().get("promotionId").getAsInt();
                ids.add(id);
                promotions.put(id, promotion.getAsJsonObject());
            }
            m.add("promotions", ids);
            users.add(m);
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        JsonArray list = new JsonArray();
        promotions.values().forEach(list::add);
        answer.add("promotions", list);
        return SchoolServer.Reply.ok(answer);
    }

    // ---------------------------------------------------------------- messenger

    private static boolean takesPart(State.User u, Conversation c) {
        return c.authorId == u.userId || c.recipientIds.contains(u.userId);
    }

    /**
     * {Conversations, Messages}: the conversations that got a message after ?from= (all without
     * it), each with its whole thread, as the app stores a conversation anew with its messages.
     */
    private JsonObject sync(State.User me, String from) {
        LocalDateTime after = from == null || from.isEmpty() ? null : State.parseDate(from);
        JsonArray conversations = new JsonArray();
        JsonArray messages = new JsonArray();
        for (Conversation c : data.conversations) {
            if (!takesPart(me, c)) continue;
            if (after != null && c.messages.stream().noneMatch(m -> State.parseDate(m.created).isAfter(after))) continue;
            for (Message m : c.messages) {
                State.User sender = server.state.user(m.senderId);
                JsonObject user = new JsonObject();
                user.addProperty("id", sender.userId);
                user.addProperty("photo_profil", sender.profilePicture);
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("body", m.body);
                o.addProperty("date_create", m.created);
                o.addProperty("conversation_id", c.id);
                o.add("Users", user);
                JsonArray files = new JsonArray();
                m.files.forEach(files::add);
                o.add("Messages_objects", files);
                messages.add(o);
            }
            conversations.add(conversationJson(me, c));
        }
        JsonObject answer = new JsonObject();
        answer.add("Conversations", conversations);
        answer.add("Messages", messages);
        return answer;
    }

    private JsonObject conversationJson(State.User me, Conversation c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("subject", c.subject);
        o.addProperty("priorite", c.priorite);
        o.addProperty("date_create", c.created);
        o.addProperty("date_lecture", c.readBy.get(String.valueOf(me.userId)));
        o.add("Users", idPseudo(c.authorId));
        JsonArray recipients = new JsonArray();
        for (int id : c.recipientIds) {
            JsonObject recipient = new JsonObject();
            recipient.add("destinataire_user", idPseudo(id));
            recipients.add(recipient);
        }
        o.add("Conversations_destinataire_user", recipients);
        return o;
    }

    private JsonObject idPseudo(int userId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", userId);
        o.addProperty("pseudo", server.state.user(userId).pseudo);
        return o;
    }

    private Message addMessage(State.User sender, Conversation c, String body, List<Attachment> files) {
        Message m = new Message();
        m.id = newId();
        m.senderId = sender.userId;
        m.body = body;
        m.created = now();
        for (Attachment a : files) {
            JsonObject file = new JsonObject();
            file.addProperty("name", a.label);
            file.addProperty("urlPath", a.filename);
            m.files.add(file);
        }
        c.messages.add(m);
        c.readBy.put(String.valueOf(sender.userId), m.created);
        return m;
    }

    /** Body {"content", "files": [guids]}; answers the messages after ?from=. */
    private SchoolServer.Reply sendMessage(SchoolServer.Request r) {
        int id = Integer.parseInt(r.path().group(1));
        Conversation c = null;
        for (Conversation each : data.conversations) {
            if (each.id == id && takesPart(r.user(), each)) c = each;
        }
        if (c == null) return fail(404, "NOT_FOUND");
        JsonObject b = body(r);
        if (b == null || !b.has("content") || b.get("content").getAsString().isBlank()) return fail(400, "EMPTY_BODY");
        List<Attachment> files = attachments(b.getAsJsonArray("files"));
        if (files == null) return fail(400, "UNKNOWN_FILE");
        Message m = addMessage(r.user(), c, b.get("content").getAsString(), files);
        for (int userId : participants(c)) {
            if (userId != r.user().userId) server.push(userId, "messengerHub", "messageReceived", array(String.valueOf(c.id), message(m)));
        }
        return SchoolServer.Reply.ok(sync(r.user(), r.query().get("from")));
    }

    private JsonObject message(Message m) {
        JsonObject user = new JsonObject();
        user.addProperty("id", m.senderId);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("body", m.body);
        o.add("Users", user);
        return o;
    }

    private static List<Integer> participants(Conversation c) {
        List<Integer> ids = new ArrayList<>(c.recipientIds);
        ids.add(c.authorId);
        return ids;
    }

    /** Body {"content": {"subject", "Messages": [{"body"}], "priorite", "Conversations_destinataire_user": [{"id"}]}, "files"}. */
    private SchoolServer.Reply newConversation(SchoolServer.Request r) {
        JsonObject b = body(r);
        JsonObject content = b == null || !b.has("content") ? null : b.getAsJsonObject("content");
        if (content == null || !content.has("Messages") || content.getAsJsonArray("Messages").isEmpty()) return fail(400, "EMPTY_BODY");
        Conversation c = new Conversation();
        c.id = newId();
        c.subject = content.has("subject") ? content.get("subject").getAsString() : "";
        c.priorite = content.has("priorite") ? content.get("priorite").getAsInt() : 0;
        c.authorId = r.user().userId;
        c.created = now();
        if (content.has("Conversations_destinataire_user")) {
            for (JsonElement recipient : content.getAsJsonArray("Conversations_destinataire_user")) {
                int id = recipient.getAsJsonObject().get("id").getAsInt();
                if (server.state.user(id) == null) return fail(400, "UNKNOWN_RECIPIENT");
                if (id != c.authorId && !c.recipientIds.contains(id)) c.recipientIds.add(id);
            }
        }
        if (c.recipientIds.isEmpty()) return fail(400, "NO_RECIPIENT");
        List<Attachment> files = attachments(b.getAsJsonArray("files"));
        if (files == null) return fail(400, "UNKNOWN_FILE");
        JsonArray bodies = content.getAsJsonArray("Messages");
        for (int i = 0; i < bodies.size(); i++) {
            addMessage(r.user(), c, bodies.get(i).getAsJsonObject().get("body").getAsString(), i == 0 ? files : List.of());
        }
        data.conversations.add(c);
        for (int userId : c.recipientIds) {
            server.push(userId, "messengerHub", "conversationReceived", array(conversationJson(server.state.user(userId), c)));
        }
        return SchoolServer.Reply.ok(sync(r.user(), r.query().get("from")));
    }

    private SchoolServer.Reply markRead(SchoolServer.Request r) {
        int id = Integer.parseInt(r.path().group(1));
        for (Conversation c : data.conversations) {
            if (c.id == id && takesPart(r.user(), c)) {
                c.readBy.put(String.valueOf(r.user().userId), now());
                return SchoolServer.Reply.ok(SchoolServer.success());
            }
        }
        return fail(404, "NOT_FOUND");
    }
}
