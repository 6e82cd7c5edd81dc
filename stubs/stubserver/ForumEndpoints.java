// Stand-in for the school's LMS server, which can't be had here: the forum (questions, answers, comments, votes, the trainers' follow-up) and the teams with their visio rooms, seeded from forum.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import stubserver.SchoolServer.Reply;
import stubserver.SchoolServer.Request;

/**
 * Questions and answers are "posts" of one id space. A question without parcoursId is in the
 * general forum; one with a parcoursId is in that parcours' forum, under its category. Lists are
 * {"Content": [question]}, newest update first, pages of pageSize questions older than start.
 */
class ForumEndpoints {

    static class Comment {
        int id;
        int ownerUserId;
        String content;
        String creationDate;
        Set<Integer> upvoters = new LinkedHashSet<>();
    }

    static class Document {
        String name;
        String urlPath;
    }

    static class Answer {
        int id;
        int ownerUserId;
        String body;
        String creationDate;
        boolean certified;
        Map<String, Integer> votes = new HashMap<>();
        List<Comment> comments = new ArrayList<>();
        List<Document> documents = new ArrayList<>();
    }

    static class Question {
        int id;
        Integer parcoursId;
        int categoryId;
        int ownerUserId;
        String title;
        String body;
        String tags = "";
        String creationDate;
        String updateDate;
        int viewCount;
        String ressourceVersionId;
        String ressourceId;
        String pageUrl;
        boolean handled;
        Integer acceptedAnswerId;
        Map<String, Integer> votes = new HashMap<>();
        Set<Integer> favoritedBy = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
        List<Answer> answers = new ArrayList<>();
        List<Document> documents = new ArrayList<>();
    }

    static class Team {
        int id;
        int promotionId;
        boolean hasVisio;
        String visioUrl;
        List<Integer> managerIds = new ArrayList<>();
    }

    static class Seed {
        List<Question> questions = new ArrayList<>();
        JsonArray tags = new JsonArray();
        List<Team> teams = new ArrayList<>();
    }

    private final SchoolServer server;
    private final State state;
    private final List<Question> questions;
    private final JsonArray tags;
    private final List<Team> teams;
    private int nextPostId;
    private int nextCommentId;
    private String lastUpdate = "";

    ForumEndpoints(SchoolServer server) {
        this.server = server;
        this.state = server.state;
        Seed seed;
        try {
            seed = new Gson().fromJson(state.seed("forum.json"), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        questions = seed.questions;
        tags = seed.tags;
        teams = seed.teams;
        for (Question q : questions) {
            nextPostId = Math.max(nextPostId, q.id);
            for (Comment c : q.comments) nextCommentId = Math.max(nextCommentId, c.id);
            for (Answer a : q.answers) {
                nextPostId = Math.max(nextPostId, a.id);
                for (Comment c : a.comments) nextCommentId = Math.max(nextCommentId, c.id);
            }
        }

        server.route("GET", server.path("LMS_GET_CATEGORY_PARCOURS"), false, r -> Reply.ok(categories()));
        server.route("GET", server.path("LMS_GET_TAGS_FORUM"), false, r -> Reply.ok(tags));
        String list = settings("LMS_GET_LIST_QUESTION_FORUM_TEST");
        server.route("GET", Pattern.quote(list.substring(0, list.length() - 1)), false, this::list);
        server.route("GET", Pattern.quote(settings("LMS_GET_FORUM_FORMATEUR").replace("?", "")), false, this::trainerList);
        server.route("POST", server.path("LMS_POST_ASK_QUESTION_FORUM_TEST"), false, this::ask);
        server.route("GET", idPath("LMS_GET_DETAIL_QUESTION_FORUM"), false, this::detail);
        server.route("POST", idPath("LMS_SEND_ANSWER_FORUM"), false, this::answer);
        server.route("POST", idPath("LMS_SEND_COMMENT_FORUM"), false, this::comment);
        server.route("POST", idPath("LMS_UPVOTE_QUESTION_FORUM"), false, r -> voteQuestion(r, 1, false));
        server.route("POST", idPath("LMS_UNDO_UPVOTE_QUESTION_FORUM"), false, r -> voteQuestion(r, 1, true));
        server.route("POST", idPath("LMS_DONWVOTE_QUESTION_FORUM"), false, r -> voteQuestion(r, -1, false));
        server.route("POST", idPath("LMS_UNDO_DONWVOTE_QUESTION_FORUM"), false, r -> voteQuestion(r, -1, true));
        server.route("POST", idPath("LMS_UPVOTE_ANSWER_FORUM"), false, r -> voteAnswer(r, 1, false));
        server.route("POST", idPath("LMS_UNDO_UPVOTE_ANSWER_FORUM"), false, r -> voteAnswer(r, 1, true));
        server.route("POST", idPath("LMS_DONWVOTE_ANSWER_FORUM"), false, r -> voteAnswer(r, -1, false));
        server.route("POST", idPath("LMS_UNDO_DONWVOTE_ANSWER_FORUM"), false, r -> voteAnswer(r, -1, true));
        server.route("POST", idPath("LMS_UPVOTE_COMMENT_FORUM"), false, r -> voteComment(r, true));
        server.route("POST", idPath("LMS_UNDO_UPVOTE_COMMENT_FORUM"), false, r -> voteComment(r, false));
        server.route("POST", idPath("LMS_SET_FAVORITE_QUESTION_FORUM"), false, r -> favorite(r, true));
        server.route("POST", idPath("LMS_UNDO_SET_FAVORITE_QUESTION_FORUM"), false, r -> favorite(r, false));
        server.route("POST", idPath("LMS_ACCEPT_ANSWER_FORUM"), false, r -> accept(r, true));
        server.route("POST", idPath("LMS_UNDO_ACCEPT_ANSWER_FORUM"), false, r -> accept(r, false));
        server.route("POST", idPath("LMS_CERTIFY_ANSWER_FORUM"), false, r -> certify(r, true));
        server.route("POST", idPath("LMS_UNDO_CERTIFY_ANSWER_FORUM"), false, r -> certify(r, false));
        server.route("POST", idPath("LMS_POST_FORUM_FORMATEUR_HANDLED"), false, r -> handled(r, true));
        server.route("POST", idPath("LMS_POST_FORUM_FORMATEUR_UNDO_HANDLED"), false, r -> handled(r, false));
        server.route("GET", server.path("LMS_GET_ALL_TEAMS"), false, this::teams);
        server.route("GET", idPath("LMS_GET_MEMBERS_TEAMS"), false, this::members);
        server.route("GET", "visio/[\\w-]+", true, this::visio);
    }

    private String settings(String name) {
        String value = server.settings.get(name);
        String prefix = server.settings.get("PREFIX_LMS_URL");
        return value.startsWith(prefix) ? value.substring(prefix.length()) : value;
    }

    /** A setting with one %s, as a pattern whose group 1 is the id. */
    private String idPath(String name) {
        String[] parts = settings(name).split("%s", -1);
        return Pattern.quote(parts[0]) + "(\\d+)" + (parts[1].isEmpty() ? "" : Pattern.quote(parts[1]));
    }

    private static int id(Request r) {
        return Integer.parseInt(r.path().group(1));
    }

    private static Reply notFound() {
        return Reply.json(404, SchoolServer.error("NOT_FOUND"));
    }

    private static Reply forbidden() {
        return Reply.json(403, SchoolServer.error("FORBIDDEN"));
    }

    private static Reply badRequest() {
        return Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
    }

    /** An ISO date after every one given before, so paging on UpdateDate never meets a tie. */
    private String now() {
        String date = State.ISO.format(state.now());
        if (date.compareTo(lastUpdate) <= 0) date = State.ISO.format(State.parseDate(lastUpdate).plusNanos(1_000_000));
        lastUpdate = date;
        return date;
    }

    private static boolean isTrainer(State.User u) {
        return u.official || "FORMATEUR".equals(u.type);
    }

    // ---------------------------------------------------------------- lookups

    private Question question(int id) {
        for (Question q : questions) {
            if (q.id == id) return q;
        }
        return null;
    }

    /** The question holding the answer, or null. */
    private Question questionOfAnswer(int answerId) {
        for (Question q : questions) {
            for (Answer a : q.answers) {
                if (a.id == answerId) return q;
            }
        }
        return null;
    }

    private static Answer answer(Question q, int answerId) {
        for (Answer a : q.answers) {
            if (a.id == answerId) return a;
        }
        return null;
    }

    /** Whether the user may read the question: general forum, or a parcours of his promotions (all of them for officials). */
    private boolean visible(State.User u, Question q) {
        return q.parcoursId == null || u.official || state.parcoursIdsOf(u).contains(q.parcoursId);
    }

    private JsonObject category(int id) {
        for (JsonElement e : state.forumCategories) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsInt() != id) continue;
            JsonObject category = c.deepCopy();
            category.addProperty("color", c.get("color").getAsString().replace("#", ""));
            return category;
        }
        return null;
    }

    /** The categories of the parcours forums, colours without their '#'. */
    private JsonArray categories() {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.forumCategories) list.add(category(e.getAsJsonObject().get("id").getAsInt()));
        return list;
    }

    // ---------------------------------------------------------------- JSON shapes

    private JsonObject owner(int userId) {
        State.User u = state.user(userId);
        JsonObject owner = new JsonObject();
        owner.addProperty("pseudo", u == null ? "" : u.pseudo);
        owner.addProperty("isInterne", u != null && isTrainer(u));
        return owner;
    }

    private static int score(Map<String, Integer> votes) {
        int score = 0;
        for (int v : votes.values()) score += v;
        return score;
    }

    private static void addVote(JsonObject post, Map<String, Integer> votes, State.User me) {
        Integer vote = votes.get(String.valueOf(me.userId));
        if (vote != null) post.addProperty("IsUpvoted", vote > 0);
    }

    private JsonArray documents(List<Document> documents) {
        JsonArray list = new JsonArray();
        for (Document d : documents) {
            JsonObject document = new JsonObject();
            document.addProperty("name", d.name);
            document.addProperty("urlPath", d.urlPath);
            list.add(document);
        }
        return list;
    }

    private JsonArray comments(List<Comment> comments, State.User me) {
        JsonArray list = new JsonArray();
        for (Comment c : comments) {
            JsonObject comment = new JsonObject();
            comment.addProperty("Id", c.id);
            comment.addProperty("content", c.content);
            comment.addProperty("CreationDate", c.creationDate);
            comment.addProperty("Score", c.upvoters.size());
            if (c.upvoters.contains(me.userId)) comment.addProperty("IsUpvoted", true);
            comment.addProperty("OwnerUserId", c.ownerUserId);
            comment.add("OwnerUser", owner(c.ownerUserId));
            list.add(comment);
        }
        return list;
    }

    private JsonObject answerJson(Answer a, State.User me) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Id", a.id);
        answer.addProperty("Body", a.body);
        answer.addProperty("CreationDate", a.creationDate);
        answer.addProperty("Score", score(a.votes));
        addVote(answer, a.votes, me);
        answer.addProperty("IsCertified", a.certified);
        answer.addProperty("OwnerUserId", a.ownerUserId);
        answer.add("OwnerUser", owner(a.ownerUserId));
        answer.add("ForumComments", comments(a.comments, me));
        answer.add("documentList", documents(a.documents));
        return answer;
    }

    /** A question as listed; with detail, also its comments and answers (the accepted one apart). */
    private JsonObject questionJson(Question q, State.User me, boolean detail) {
        JsonObject question = new JsonObject();
        question.addProperty("Id", q.id);
        question.addProperty("Title", q.title);
        question.addProperty("Body", q.body);
        question.addProperty("Tags", q.tags);
        question.addProperty("CreationDate", q.creationDate);
        question.addProperty("UpdateDate", q.updateDate);
        question.addProperty("Score", score(q.votes));
        question.addProperty("ViewCount", q.viewCount);
        question.addProperty("AnswersCount", q.answers.size());
        question.add("category", category(q.categoryId));
        question.addProperty("OwnerUserId", q.ownerUserId);
        question.add("OwnerUser", owner(q.ownerUserId));
        question.addProperty("IsFavorited", q.favoritedBy.contains(me.userId));
        addVote(question, q.votes, me);
        question.addProperty("IsCertified", q.answers.stream().anyMatch(a -> a.certified));
        if (q.acceptedAnswerId != null) question.addProperty("AcceptedAnswerId", q.acceptedAnswerId);
        question.addProperty("IsHandled", q.handled);
        if (q.ressourceId != null) question.addProperty("ressourceId", q.ressourceId);
        question.add("documentList", documents(q.documents));
        if (detail) {
            question.add("ForumComments", comments(q.comments, me));
            JsonArray answers = new JsonArray();
            for (Answer a : q.answers) {
                if (q.acceptedAnswerId != null && a.id == q.acceptedAnswerId) {
                    question.add("AcceptedAnswer", answerJson(a, me));
                } else {
                    answers.add(answerJson(a, me));
                }
            }
            question.add("Answers", answers);
        }
        return question;
    }

    private JsonObject page(List<Question> list, State.User me, String start, int pageSize) {
        list.sort(Comparator.comparing((Question q) -> q.updateDate).reversed());
        JsonArray content = new JsonArray();
        for (Question q : list) {
            if (content.size() >= pageSize) break;
            if (start != null && !start.isEmpty() && q.updateDate.compareTo(start) >= 0) continue;
            content.add(questionJson(q, me, false));
        }
        JsonObject page = new JsonObject();
        page.add("Content", content);
        return page;
    }

    // ---------------------------------------------------------------- lists

    private static boolean hasTag(Question q, String code) {
        return code == null || code.isEmpty() || Arrays.asList(q.tags.split(";")).contains(code);
    }

    private boolean takesPart(Question q, int userId) {
        if (q.ownerUserId == userId) return true;
        for (Comment c : q.comments) if (c.ownerUserId == userId) return true;
        for (Answer a : q.answers) {
            if (a.ownerUserId == userId) return true;
            for (Comment c : a.comments) if (c.ownerUserId == userId) return true;
        }
        return false;
    }

    /**
     * Filters: forumTypeCode FORUM_PARCOURS with parcoursId and forumCategoryCode (a parcours
     * forum's category), else the general forum; category (id), parcours, matiere, module (codes
     * among the tags), searchTerms (title or body), ressourceObjectId and PageUrl (the reader's
     * page), accepted and certified ("true"/"false"); sort new, favorites (the user's), activity
     * (where he wrote) or popular (score).
     */
    private Reply list(Request r) {
        Map<String, String> f = r.query();
        State.User me = r.user();
        String sort = f.getOrDefault("sort", "new");
        List<Question> list = new ArrayList<>();
        for (Question q : questions) {
            if (!visible(me, q)) continue;
            if ("FORUM_PARCOURS".equals(f.get("forumTypeCode"))) {
                JsonObject category = category(q.categoryId);
                if (q.parcoursId == null || !String.valueOf(q.parcoursId).equals(f.get("parcoursId"))) continue;
                if (category == null || !category.get("code").getAsString().equals(f.get("forumCategoryCode"))) continue;
            } else if (q.parcoursId != null && !f.containsKey("ressourceObjectId")) {
                continue;
            }
            if (f.containsKey("category") && !f.get("category").equals(String.valueOf(q.categoryId))) continue;
            if (!hasTag(q, f.get("parcours")) || !hasTag(q, f.get("matiere")) || !hasTag(q, f.get("module"))) continue;
            String terms = f.getOrDefault("searchTerms", "").toLowerCase(Locale.ROOT);
            if (!terms.isEmpty() && !(q.title + " " + q.body).toLowerCase(Locale.ROOT).contains(terms)) continue;
            if (f.containsKey("ressourceObjectId") && !f.get("ressourceObjectId").equals(q.ressourceVersionId)) continue;
            if (f.containsKey("PageUrl") && !f.get("PageUrl").equals(q.pageUrl)) continue;
            if (f.containsKey("accepted") && Boolean.parseBoolean(f.get("accepted")) != (q.acceptedAnswerId != null)) continue;
            if (f.containsKey("certified") && Boolean.parseBoolean(f.get("certified")) != q.answers.stream().anyMatch(a -> a.certified)) continue;
            if ("favorites".equals(sort) && !q.favoritedBy.contains(me.userId)) continue;
            if ("activity".equals(sort) && !takesPart(q, me.userId)) continue;
            list.add(q);
        }
        int pageSize = Integer.parseInt(f.getOrDefault("pageSize", "20"));
        if ("popular".equals(sort)) {
            list.sort(Comparator.comparing((Question q) -> score(q.votes)).reversed());
            return Reply.ok(page(new ArrayList<>(list.subList(0, Math.min(pageSize, list.size()))), me, null, pageSize));
        }
        return Reply.ok(page(list, me, f.get("start"), pageSize));
    }

    /** The trainer's follow-up: the questions of his parcours and the general forum; sort=unhandled keeps the unhandled ones. */
    private Reply trainerList(Request r) {
        State.User me = r.user();
        if (!isTrainer(me)) return forbidden();
        boolean unhandled = "unhandled".equals(r.query().get("sort"));
        List<Question> list = new ArrayList<>();
        for (Question q : questions) {
            if (visible(me, q) && !(unhandled && q.handled)) list.add(q);
        }
        return Reply.ok(page(list, me, r.query().get("start"), 20));
    }

    private Reply detail(Request r) {
        Question q = question(id(r));
        if (q == null) return notFound();
        if (!visible(r.user(), q)) return forbidden();
        q.viewCount++;
        return Reply.ok(questionJson(q, r.user(), true));
    }

    // ---------------------------------------------------------------- writing

    /** Files are the guids the upload answered; each becomes a document named after its file. */
    private List<Document> files(JsonElement files) {
        List<Document> list = new ArrayList<>();
        if (files == null || !files.isJsonArray()) return list;
        for (JsonElement guid : files.getAsJsonArray()) {
            JsonObject upload = state.uploaded(guid.getAsString());
            if (upload == null) continue;
            Document d = new Document();
            d.name = upload.get("fileName").getAsString();
            d.urlPath = upload.get("fileUrl").getAsString();
            list.add(d);
        }
        return list;
    }

    /** Body {"Question": {Title, Body, Tags, CategoryId, ParcoursId, ThemeId, PageUrl, RessourceVersionId}, "Files": [guid]}. */
    private Reply ask(Request r) {
        JsonObject body;
        JsonObject q;
        try {
            body = JsonParser.parseString(r.body()).getAsJsonObject();
            q = body.getAsJsonObject("Question");
        } catch (RuntimeException e) {
            return badRequest();
        }
        String title = string(q, "Title");
        String text = string(q, "Body");
        String categoryId = string(q, "CategoryId");
        if (title.isBlank() || text.isBlank() || !categoryId.matches("\\d+") || category(Integer.parseInt(categoryId)) == null) {
            return badRequest();
        }
        Question question = new Question();
        String parcoursId = string(q, "ParcoursId");
        question.parcoursId = parcoursId.matches("\\d+") ? Integer.valueOf(parcoursId) : null;
        if (question.parcoursId != null && !visible(r.user(), question)) return forbidden();
        question.id = ++nextPostId;
        question.categoryId = Integer.parseInt(categoryId);
        question.ownerUserId = r.user().userId;
        question.title = title;
        question.body = text;
        question.tags = string(q, "Tags");
        question.creationDate = question.updateDate = now();
        String version = string(q, "RessourceVersionId");
        question.ressourceVersionId = version.isEmpty() || "0".equals(version) ? null : version;
        question.pageUrl = string(q, "PageUrl").isEmpty() ? null : string(q, "PageUrl");
        question.documents = files(body.get("Files"));
        questions.add(question);
        return Reply.ok(questionJson(question, r.user(), true));
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Body {"Content", "Files": [guid], "Certify"}; only a trainer's answer can come certified. */
    private Reply answer(Request r) {
        Question q = question(id(r));
        if (q == null) return notFound();
        if (!visible(r.user(), q)) return forbidden();
        JsonObject body;
        try {
            body = JsonParser.parseString(r.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            return badRequest();
        }
        String content = string(body, "Content");
        if (content.isBlank()) return badRequest();
        Answer a = new Answer();
        a.id = ++nextPostId;
        a.ownerUserId = r.user().userId;
        a.body = content;
        a.creationDate = q.updateDate = now();
        a.certified = isTrainer(r.user()) && body.has("Certify") && body.get("Certify").getAsBoolean();
        a.documents = files(body.get("Files"));
        q.answers.add(a);
        return Reply.ok(answerJson(a, r.user()));
    }

    /** The post is a question or an answer; the body is the comment as a JSON string. */
    private Reply comment(Request r) {
        int postId = id(r);
        Question q = question(postId);
        List<Comment> comments;
        if (q != null) {
            comments = q.comments;
        } else {
            q = questionOfAnswer(postId);
            if (q == null) return notFound();
            comments = answer(q, postId).comments;
        }
        if (!visible(r.user(), q)) return forbidden();
        String content;
        try {
            content = JsonParser.parseString(r.body()).getAsString();
        } catch (RuntimeException e) {
            return badRequest();
        }
        if (content.isBlank()) return badRequest();
        Comment c = new Comment();
        c.id = ++nextCommentId;
        c.ownerUserId = r.user().userId;
        c.content = content;
        c.creationDate = q.updateDate = now();
        comments.add(c);
        return Reply.ok(comments(List.of(c), r.user()).get(0));
    }

    /** Sets (or, undoing, clears) the user's vote of that direction; answers {"Score": n}. Nobody votes for his own post. */
    private Reply vote(Map<String, Integer> votes, int owner, State.User me, int direction, boolean undo) {
        if (owner == me.userId) return forbidden();
        String key = String.valueOf(me.userId);
        if (undo) {
            if (votes.getOrDefault(key, 0) != direction) return badRequest();
            votes.remove(key);
        } else {
            votes.put(key, direction);
        }
        JsonObject score = new JsonObject();
        score.addProperty("Score", score(votes));
        return Reply.ok(score);
    }

    private Reply voteQuestion(Request r, int direction, boolean undo) {
        Question q = question(id(r));
        if (q == null) return notFound();
        if (!visible(r.user(), q)) return forbidden();
        return vote(q.votes, q.ownerUserId, r.user(), direction, undo);
    }

    private Reply voteAnswer(Request r, int direction, boolean undo) {
        Question q = questionOfAnswer(id(r));
        if (q == null) return notFound();
        if (!visible(r.user(), q)) return forbidden();
        Answer a = answer(q, id(r));
        return vote(a.votes, a.ownerUserId, r.user(), direction, undo);
    }

    /** Answers {"ForumPostId": the question or answer the comment belongs to}. */
    private Reply voteComment(Request r, boolean up) {
        int commentId = id(r);
        for (Question q : questions) {
            Integer postId = null;
            Comment found = null;
            for (Comment c : q.comments) if (c.id == commentId) { found = c; postId = q.id; }
            for (Answer a : q.answers) for (Comment c : a.comments) if (c.id == commentId) { found = c; postId = a.id; }
            if (found == null) continue;
            if (!visible(r.user(), q)) return forbidden();
            if (found.ownerUserId == r.user().userId) return forbidden();
            if (up) found.upvoters.add(r.user().userId); else found.upvoters.remove(r.user().userId);
            JsonObject post = new JsonObject();
            post.addProperty("ForumPostId", postId);
            return Reply.ok(post);
        }
        return notFound();
    }

    /** The body is whether the question is now the user's favourite. */
    private Reply favorite(Request r, boolean set) {
        Question q = question(id(r));
        if (q == null) return notFound();
        if (!visible(r.user(), q)) return forbidden();
        if (set) q.favoritedBy.add(r.user().userId); else q.favoritedBy.remove(r.user().userId);
        return Reply.ok(new JsonPrimitive(set));
    }

    /** Only the question's author accepts an answer (one at a time) or withdraws it. */
    private Reply accept(Request r, boolean set) {
        Question q = questionOfAnswer(id(r));
        if (q == null) return notFound();
        if (q.ownerUserId != r.user().userId) return forbidden();
        if (!set && !Integer.valueOf(id(r)).equals(q.acceptedAnswerId)) return badRequest();
        q.acceptedAnswerId = set ? Integer.valueOf(id(r)) : null;
        return Reply.ok(SchoolServer.success());
    }

    /** Only trainers and the school's officials certify an answer. */
    private Reply certify(Request r, boolean set) {
        Question q = questionOfAnswer(id(r));
        if (q == null) return notFound();
        if (!isTrainer(r.user()) || !visible(r.user(), q)) return forbidden();
        answer(q, id(r)).certified = set;
        return Reply.ok(SchoolServer.success());
    }

    private Reply handled(Request r, boolean set) {
        Question q = question(id(r));
        if (q == null) return notFound();
        if (!isTrainer(r.user()) || !visible(r.user(), q)) return forbidden();
        q.handled = set;
        return Reply.ok(SchoolServer.success());
    }

    // ---------------------------------------------------------------- teams

    private Team team(int id) {
        for (Team t : teams) {
            if (t.id == id) return t;
        }
        return null;
    }

    /** The user's workgroups that are teams, with their promotion and parcours. */
    private Reply teams(Request r) {
        JsonArray list = new JsonArray();
        for (int id : r.user().workgroupIds) {
            Team t = team(id);
            State.Workgroup w = state.workgroup(id);
            if (t == null || w == null) continue;
            State.Promotion p = state.promotion(t.promotionId);
            JsonObject parcours = state.parcours(p.parcoursId);
            JsonObject team = new JsonObject();
            team.addProperty("id", t.id);
            team.addProperty("name", w.name);
            team.addProperty("promotionCode", String.valueOf(p.promotionId));
            team.addProperty("promotionName", p.name);
            team.addProperty("parcoursCode", parcours.get("code").getAsString());
            team.addProperty("parcoursName", parcours.get("name").getAsString());
            team.addProperty("hasVisio", t.hasVisio);
            list.add(team);
        }
        return Reply.ok(list);
    }

    /** The visio room of a team that has one: the team and its members, as the web view opens it (no token). */
    private Reply visio(Request r) {
        for (Team t : teams) {
            if (!t.hasVisio || !t.visioUrl.equals(state.baseUrl + r.path().group())) continue;
            StringBuilder members = new StringBuilder("<ul>");
            for (State.User u : state.users) {
                if (u.workgroupIds.contains(t.id)) members.append("<li>").append(SchoolServer.escape(u.firstName + " " + u.lastName)).append("</li>");
            }
            return SchoolServer.page("Salle de visio : " + SchoolServer.escape(state.workgroup(t.id).name), members + "</ul>");
        }
        return notFound();
    }

    /** Only the team's members see it; the managers carry the visio room's address when the team has one. */
    private Reply members(Request r) {
        Team t = team(id(r));
        State.Workgroup w = state.workgroup(id(r));
        if (t == null || w == null) return notFound();
        if (!r.user().workgroupIds.contains(t.id)) return forbidden();
        JsonObject team = new JsonObject();
        team.addProperty("id", t.id);
        team.addProperty("name", w.name);
        team.addProperty("hasVisio", t.hasVisio);
        JsonArray members = new JsonArray();
        for (State.User u : state.users) {
            if (!u.workgroupIds.contains(t.id)) continue;
            boolean manager = t.managerIds.contains(u.userId);
            JsonObject member = new JsonObject();
            member.addProperty("userId", u.userId);
            member.addProperty("firstName", u.firstName);
            member.addProperty("lastName", u.lastName);
            member.addProperty("userProfilePicturePath", u.profilePicture);
            member.addProperty("membershipTypeCode", manager ? "MANAGER" : "MEMBER");
            member.add("bbCollabUrl", manager && t.hasVisio ? new JsonPrimitive(t.visioUrl) : JsonNull.INSTANCE);
            members.add(member);
        }
        JsonObject answer = new JsonObject();
        answer.add("team", team);
        answer.add("members", members);
        return Reply.ok(answer);
    }
}
