// Stand-in for the school's LMS server, which can't be had here: the media store's endpoints (progress, favourites, ratings, quizzes and their best scores, evaluations, ScholarVox link) and the Elephorm catalogue, answered from state seeded by mediastore.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Progress and favourites live in the users of State (the planning reports them); a rating's
 * details are kept here by user, promotion and resource version, and its satisfaction is also the
 * user's rating of the resource in State, from which the averages are worked out.
 */
class MediastoreEndpoints {

    private final SchoolServer server;
    private final State state;
    private final List<JsonObject> ratings = new ArrayList<>();
    private final JsonArray quizAttempts;
    private final JsonArray evaluations;
    private final JsonObject quizzes;
    private final JsonArray elephormCategories;
    private final JsonArray elephormTrainings;
    private final String scholarvoxUrl;

    MediastoreEndpoints(SchoolServer server) {
        this.server = server;
        this.state = server.state;
        JsonObject seed;
        try {
            seed = state.seed("mediastore.json").getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        state.services.getAsJsonArray("services").addAll(seed.getAsJsonArray("services"));
        state.services.addProperty("hasScholarvox", true);
        seed.getAsJsonArray("ratings").forEach(r -> ratings.add(r.getAsJsonObject()));
        quizAttempts = seed.getAsJsonArray("quizAttempts");
        evaluations = seed.getAsJsonArray("evaluations");
        quizzes = seed.getAsJsonObject("quizzes");
        elephormCategories = seed.getAsJsonArray("elephormCategories");
        elephormTrainings = seed.getAsJsonArray("elephormTrainings");
        scholarvoxUrl = seed.get("scholarvoxUrl").getAsString();

        server.route("POST", server.path("LMS_SEND_PROGRESS_TODO"), false, r -> progress(r, 0));
        server.route("POST", server.path("LMS_SEND_PROGRESS_DOING"), false, r -> progress(r, 50));
        server.route("POST", server.path("LMS_SEND_PROGRESS_DONE"), false, r -> progress(r, 100));
        server.route("POST", server.path("LMS_POST_MARK_RESSOURCE_AS_FAVORITE"), false, this::favorite);
        server.route("GET", server.path("LMS_GET_LAST_RATING_RESSOURCE"), false, this::lastRating);
        server.route("POST", server.path("LMS_POST_RATE_RESSSOURCE"), false, this::rate);
        server.route("POST", server.path("LMS_QUIZ_DETAIL"), false, this::quizDetail);
        server.route("GET", server.path("LMS_GET_ALL_EVALUATION"), false, this::evaluations);
        // The quiz reader page gets the user's token as its token parameter.
        server.route("GET", "quiz/reader", true, this::quizPage);
        server.route("POST", "quiz/reader", true, this::quizAnswers);
        server.route("GET", "quiz/([\\w-]+)", true, this::quizQuestions);
        server.route("GET", server.path("LMS_SCHOLARVOX"), false,
                r -> SchoolServer.Reply.ok(new JsonPrimitive(scholarvoxUrl + "?user=" + r.user().userId)));
        server.route("GET", server.path("LMS_GET_ELEPHORM_CATEGORIES"), false, r -> SchoolServer.Reply.ok(elephormCategories));
        server.route("GET", withArgument("ELEPHORM_URL_TRAININGS", "%s"), true, this::trainings);
        server.route("GET", withArgument("LMS_ELEPHORM_READER", "%1$s"), true, this::reader);
        server.route("GET", "elephorm/media/(\\d+)\\.mp4", true, this::media);
    }

    /** The setting's path with its format argument as a group; a query part is left out. */
    private String withArgument(String name, String argument) {
        String path = server.path(name);
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query) + "\\E";
        return path.replace(argument, "\\E([^/]+)\\Q");
    }

    /** Body: a JSON array of resource ids, all set to the same progress. */
    private SchoolServer.Reply progress(SchoolServer.Request r, int value) {
        JsonArray ids;
        try {
            ids = JsonParser.parseString(r.body()).getAsJsonArray();
        } catch (RuntimeException e) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        for (JsonElement id : ids) {
            if (resource(r.user(), "ressourceId", id.getAsInt()) == null) {
                return SchoolServer.Reply.json(404, SchoolServer.error("RESOURCE_NOT_FOUND"));
            }
        }
        for (JsonElement id : ids) r.user().progress.put(String.valueOf(id.getAsInt()), value);
        return SchoolServer.Reply.ok(SchoolServer.success());
    }

    /** ?resourceId=..&undo=true|false */
    private SchoolServer.Reply favorite(SchoolServer.Request r) {
        Integer id;
        try {
            id = Integer.valueOf(r.query().get("resourceId"));
        } catch (RuntimeException e) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        if (resource(r.user(), "ressourceId", id) == null) {
            return SchoolServer.Reply.json(404, SchoolServer.error("RESOURCE_NOT_FOUND"));
        }
        r.user().favorites.remove(id);
        if (!"true".equals(r.query().get("undo"))) r.user().favorites.add(id);
        return SchoolServer.Reply.ok(SchoolServer.success());
    }

    /** ?promotionId=..&resourceVersionId=..: the user's last rating, or {} when never rated. */
    private SchoolServer.Reply lastRating(SchoolServer.Request r) {
        int promotionId;
        int versionId;
        try {
            promotionId = Integer.parseInt(r.query().get("promotionId"));
            versionId = Integer.parseInt(r.query().get("resourceVersionId"));
        } catch (RuntimeException e) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        if (resourceOfPromotion(r.user(), promotionId, versionId) == null) {
            return SchoolServer.Reply.json(404, SchoolServer.error("RESOURCE_NOT_FOUND"));
        }
        JsonObject rating = rating(r.user().userId, promotionId, versionId);
        if (rating == null) return SchoolServer.Reply.ok(new JsonObject());
        JsonObject answer = rating.deepCopy();
        answer.remove("userId");
        return SchoolServer.Reply.ok(answer);
    }

    /** Body {promotionId, resourceVersionId, satisfaction, difficulty, duration, comment}; answers {userRating, average, count}. */
    private SchoolServer.Reply rate(SchoolServer.Request r) {
        JsonObject body;
        int promotionId;
        int versionId;
        int satisfaction;
        try {
            body = JsonParser.parseString(r.body()).getAsJsonObject();
            promotionId = body.get("promotionId").getAsInt();
            versionId = body.get("resourceVersionId").getAsInt();
            satisfaction = body.get("satisfaction").getAsInt();
        } catch (RuntimeException e) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        JsonObject resource = resourceOfPromotion(r.user(), promotionId, versionId);
        if (resource == null) return SchoolServer.Reply.json(404, SchoolServer.error("RESOURCE_NOT_FOUND"));
        if (satisfaction < 1 || satisfaction > 4) return SchoolServer.Reply.json(400, SchoolServer.error("INVALID_RATING"));

        JsonObject old = rating(r.user().userId, promotionId, versionId);
        if (old != null) ratings.remove(old);
        JsonObject rating = new JsonObject();
        rating.addProperty("userId", r.user().userId);
        rating.addProperty("promotionId", promotionId);
        rating.addProperty("resourceVersionId", versionId);
        for (String key : new String[]{"satisfaction", "difficulty", "duration", "comment"}) {
            if (body.has(key)) rating.add(key, body.get(key));
        }
        ratings.add(rating);

        String resourceId = String.valueOf(resource.get("ressourceId").getAsInt());
        r.user().ratings.put(resourceId, satisfaction);
        int count = 0;
        for (State.User u : state.users) {
            if (u.ratings.containsKey(resourceId)) count++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userRating", satisfaction);
        answer.addProperty("average", state.averageRating(resourceId));
        answer.addProperty("count", count);
        return SchoolServer.Reply.ok(answer);
    }

    /** The caller's evaluations: one container per parcours, its matières as blocs. */
    private SchoolServer.Reply evaluations(SchoolServer.Request r) {
        JsonArray mine = new JsonArray();
        for (JsonElement container : evaluations) {
            if (container.getAsJsonObject().get("userId").getAsInt() == r.user().userId) mine.add(container);
        }
        return SchoolServer.Reply.ok(mine);
    }

    /** ?url=<a quiz's address>&token=&documentId=: the quiz as a form, which sends the answers back here. */
    private SchoolServer.Reply quizPage(SchoolServer.Request r) {
        JsonObject quiz = quiz(r);
        if (quiz == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"reader?" + SchoolServer.escape(r.exchange().getRequestURI().getRawQuery())
                + "\"><input type=\"hidden\" name=\"started\" value=\"" + System.currentTimeMillis() + "\">");
        JsonArray questions = quiz.getAsJsonArray("questions");
        for (int q = 0; q < questions.size(); q++) {
            JsonObject question = questions.get(q).getAsJsonObject();
            form.append("<p>").append(SchoolServer.escape(question.get("text").getAsString())).append("</p>");
            JsonArray choices = question.getAsJsonArray("choices");
            for (int c = 0; c < choices.size(); c++) {
                form.append("<label><input type=\"radio\" name=\"q").append(q).append("\" value=\"").append(c).append("\"> ")
                        .append(SchoolServer.escape(choices.get(c).getAsString())).append("</label><br>");
            }
        }
        return SchoolServer.page(SchoolServer.escape(quiz.get("title").getAsString()), form + "<p><button type=\"submit\">Valider</button></p></form>");
    }

    /** The form's answers: the attempt of the token's user is recorded, then the page tells the reader the quiz ended. */
    private SchoolServer.Reply quizAnswers(SchoolServer.Request r) {
        JsonObject quiz = quiz(r);
        State.User user = state.userByToken(r.query().get("token"));
        if (quiz == null || user == null || !r.query().getOrDefault("documentId", "").matches("\\d+")) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        Map<String, String> answers = SchoolServer.query(r.body());
        JsonArray questions = quiz.getAsJsonArray("questions");
        int right = 0;
        for (int q = 0; q < questions.size(); q++) {
            if (questions.get(q).getAsJsonObject().get("answer").getAsString().equals(answers.get("q" + q))) right++;
        }
        int score = Math.round(100f * right / questions.size());
        JsonObject attempt = new JsonObject();
        attempt.addProperty("userId", user.userId);
        attempt.addProperty("ressourceObjectId", Integer.parseInt(r.query().get("documentId")));
        attempt.addProperty("duree", Math.max(1, (System.currentTimeMillis() - Long.parseLong(answers.getOrDefault("started", "0"))) / 1000));
        attempt.addProperty("date", State.ISO.format(state.now()));
        attempt.addProperty("score", score);
        quizAttempts.add(attempt);
        return SchoolServer.page(SchoolServer.escape(quiz.get("title").getAsString()), "<p>Score : " + score + " %</p>"
                + "<script>console.log(\"Quiz ended: " + score + "\");</script>");
    }

    /** A quiz at its address: its title and questions, without their answers. */
    private SchoolServer.Reply quizQuestions(SchoolServer.Request r) {
        if (!quizzes.has(r.path().group(1))) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        JsonObject quiz = quizzes.getAsJsonObject(r.path().group(1)).deepCopy();
        quiz.getAsJsonArray("questions").forEach(q -> q.getAsJsonObject().remove("answer"));
        return SchoolServer.Reply.ok(quiz);
    }

    /** The quiz whose address is the url parameter. */
    private JsonObject quiz(SchoolServer.Request r) {
        String url = r.query().getOrDefault("url", "");
        String name = url.substring(url.lastIndexOf('/') + 1);
        return quizzes.has(name) ? quizzes.getAsJsonObject(name) : null;
    }

    /** Body: a JSON array of quiz document ids; answers the user's best attempt of each that has one. */
    private SchoolServer.Reply quizDetail(SchoolServer.Request r) {
        JsonArray ids;
        try {
            ids = JsonParser.parseString(r.body()).getAsJsonArray();
        } catch (RuntimeException e) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        JsonArray answer = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject best = null;
            for (JsonElement element : quizAttempts) {
                JsonObject attempt = element.getAsJsonObject();
                if (attempt.get("userId").getAsInt() != r.user().userId
                        || attempt.get("ressourceObjectId").getAsInt() != id.getAsInt()) continue;
                if (best == null || attempt.get("score").getAsInt() > best.get("score").getAsInt()) best = attempt;
            }
            if (best == null) continue;
            JsonObject score = new JsonObject();
            score.addProperty("ressource_object_id", String.valueOf(id.getAsInt()));
            score.addProperty("duree", best.get("duree").getAsLong());
            score.addProperty("date_create", best.get("date").getAsString());
            score.addProperty("score", best.get("score").getAsInt());
            answer.add(score);
        }
        return SchoolServer.Reply.ok(answer);
    }

    /** The trainings of one sub-category. */
    private SchoolServer.Reply trainings(SchoolServer.Request r) {
        String subCategory = r.path().group(1);
        JsonArray list = new JsonArray();
        for (JsonElement training : elephormTrainings) {
            if (training.getAsJsonObject().get("category").getAsString().equals(subCategory)) list.add(training);
        }
        return SchoolServer.Reply.ok(list);
    }

    /** The reader page of a training, by its EAN13. */
    private SchoolServer.Reply reader(SchoolServer.Request r) {
        JsonObject training = training(r.path().group(1));
        if (training == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        String html = "<html><body><h1>" + training.get("title").getAsString() + "</h1><p>"
                + training.get("description").getAsString() + "</p><video src=\"" + state.baseUrl
                + "elephorm/media/" + r.path().group(1) + ".mp4\" controls></video></body></html>";
        return new SchoolServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The video of the reader page, as the course videos are served. */
    private SchoolServer.Reply media(SchoolServer.Request r) {
        JsonObject training = training(r.path().group(1));
        if (training == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        return DataEndpoints.ranged(r, "video/mp4", DataEndpoints.mp4(training.get("title").getAsString()));
    }

    /** The training of that EAN13, or null. */
    private JsonObject training(String ean13) {
        for (JsonElement element : elephormTrainings) {
            if (element.getAsJsonObject().get("ean13").getAsString().equals(ean13)) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject rating(int userId, int promotionId, int versionId) {
        for (JsonObject rating : ratings) {
            if (rating.get("userId").getAsInt() == userId && rating.get("promotionId").getAsInt() == promotionId
                    && rating.get("resourceVersionId").getAsInt() == versionId) return rating;
        }
        return null;
    }

    /** The resource of the user's planning whose key has this value, or null. */
    private JsonObject resource(State.User u, String key, int value) {
        for (State.Promotion promotion : state.promotionsOf(u)) {
            JsonObject found = find(state.parcours(promotion.parcoursId), 0, key, value);
            if (found != null) return found;
        }
        return null;
    }

    private JsonObject resourceOfPromotion(State.User u, int promotionId, int versionId) {
        State.Promotion promotion = state.promotion(promotionId);
        if (promotion == null || !u.promotionIds.contains(promotionId)) return null;
        return find(state.parcours(promotion.parcoursId), 0, "ressourceVersionId", versionId);
    }

    private static final String[] CHILDREN = {"matieres", "modules", "themes", "ressources"};

    private static JsonObject find(JsonObject node, int depth, String key, int value) {
        if (node == null) return null;
        if (depth == CHILDREN.length) {
            return node.has(key) && node.get(key).getAsInt() == value ? node : null;
        }
        if (!node.has(CHILDREN[depth])) return null;
        for (JsonElement child : node.getAsJsonArray(CHILDREN[depth])) {
            JsonObject found = find(child.getAsJsonObject(), depth + 1, key, value);
            if (found != null) return found;
        }
        return null;
    }
}
