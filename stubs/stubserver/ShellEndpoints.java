// Stand-in for the school's LMS server and the Doorbell feedback service, which can't be had here: the demo sign-up, the profile pictures (files of the uploader), the bug reports, the blog, suggestion and plain web pages, seeded from shell.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The sign-up of a prospect creates an account the app can log in with. A Doorbell application
 * keeps the attachments uploaded to it (multipart part "file", answered by the list of their ids),
 * the number of times its form was opened and the reports submitted, which refer to those
 * attachments; GET .../feedback?key= lists the reports with their attachments.
 */
class ShellEndpoints {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    static class DoorbellApplication {
        int id;
        String key;
        /**
         * The open count, attachments and reports are kept only in this object's memory, so they
         * are lost when the stub server stops, whereas the hosted Doorbell service keeps them.
         */
        transient int opened;
        transient final Map<Integer, JsonObject> attachments = new HashMap<>();
        transient final JsonArray feedback = new JsonArray();
    }

    static class Seed {
        List<State.User> users = new ArrayList<>();
        List<State.Notification> notifications = new ArrayList<>();
        List<DoorbellApplication> doorbellApplications = new ArrayList<>();
        Map<String, Page> pages = new HashMap<>();
    }

    static class Page {
        String title;
        List<String> paragraphs = new ArrayList<>();
    }

    private final SchoolServer server;
    private final State state;
    private final List<DoorbellApplication> applications;
    private int nextAttachmentId = 1;
    /** The suggestions sent from the suggestion page: pseudo, email, suggestion, date. */
    private final JsonArray suggestions = new JsonArray();

    ShellEndpoints(SchoolServer server) {
        this.server = server;
        this.state = server.state;
        Seed seed;
        try {
            seed = new Gson().fromJson(state.seed("shell.json"), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (State.User user : seed.users) state.addUser(user);
        state.notifications.addAll(seed.notifications);
        applications = seed.doorbellApplications;

        server.route("POST", server.path("LMS_REGISTER_FOR_DEMO").replace("%s", "\\E([\\w-]+)\\Q"), true, this::registerForDemo);
        server.route("POST", server.path("POST_PROFILE_AVATAR"), false, r -> picture(r, true));
        server.route("POST", server.path("POST_PROFILE_COVER"), false, r -> picture(r, false));
        String doorbell = server.path("URL_DOORBELL_API") + "applications/(\\d+)/";
        server.route("POST", doorbell + "upload", true, this::upload);
        server.route("POST", doorbell + "open", true, r -> {
            DoorbellApplication app = application(r);
            if (app == null) return SchoolServer.Reply.json(403, SchoolServer.error("FORBIDDEN"));
            app.opened++;
            return SchoolServer.Reply.json(201, SchoolServer.success());
        });
        server.route("POST", doorbell + "submit", true, this::submit);
        server.route("GET", doorbell + "feedback", true, r -> {
            DoorbellApplication app = application(r);
            if (app == null) return SchoolServer.Reply.json(403, SchoolServer.error("FORBIDDEN"));
            return SchoolServer.Reply.ok(app.feedback);
        });
        // The pages the app opens in a web view or the browser, which send no token.
        seed.pages.forEach((path, page) -> server.route("GET", Pattern.quote(path), true, r -> page(page)));
        server.route("GET", "blog/", true, r -> blog());
        server.route("GET", "blog/([\\w-]+)/", true, this::article);
        server.route("GET", "suggestions/", true, this::suggestionForm);
        server.route("POST", "suggestions/", true, this::suggest);
    }

    // ---------------------------------------------------------------- web pages

    /** A page of shell.json, signed with the school's contact. */
    private SchoolServer.Reply page(Page page) {
        StringBuilder body = new StringBuilder();
        for (String paragraph : page.paragraphs) body.append("<p>").append(SchoolServer.escape(paragraph)).append("</p>");
        return SchoolServer.page(SchoolServer.escape(page.title), body + contact());
    }

    private String contact() {
        JsonObject school = state.school;
        return "<footer>" + SchoolServer.escape(school.get("libelle").getAsString() + " - " + school.get("telephone").getAsString() + " - "
                + school.get("emailPedagogie").getAsString() + " - " + school.get("PedagoOpenHours").getAsString()) + "</footer>";
    }

    /** The blog's articles (titles in HTML), newest first, each a link to its page. */
    private SchoolServer.Reply blog() {
        List<JsonObject> articles = new ArrayList<>();
        state.blogArticles.forEach(a -> articles.add(a.getAsJsonObject()));
        articles.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        StringBuilder body = new StringBuilder("<ul>");
        for (JsonObject a : articles) {
            body.append("<li><a href=\"").append(state.baseUrl).append("blog/").append(a.get("slug").getAsString()).append("/\">")
                    .append(a.get("title").getAsString()).append("</a> ").append(a.get("date").getAsString(), 0, 10).append("</li>");
        }
        return SchoolServer.page("Le blog de l'école", body + "</ul>");
    }

    private SchoolServer.Reply article(SchoolServer.Request r) {
        for (JsonElement element : state.blogArticles) {
            JsonObject a = element.getAsJsonObject();
            if (!a.get("slug").getAsString().equals(r.path().group(1))) continue;
            return SchoolServer.page(a.get("title").getAsString(), "<p>" + a.get("date").getAsString().substring(0, 10) + "</p><p>"
                    + SchoolServer.escape(a.get("excerpt").getAsString()) + "</p><p><a href=\"" + state.baseUrl + "blog/\">Tous les articles</a></p>");
        }
        return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
    }

    /** ?pseudo=&email=, as the app puts them: a form that sends the suggestion under that name. */
    private SchoolServer.Reply suggestionForm(SchoolServer.Request r) {
        String pseudo = SchoolServer.escape(r.query().getOrDefault("pseudo", ""));
        String email = SchoolServer.escape(r.query().getOrDefault("email", ""));
        return SchoolServer.page("Vos suggestions", "<form method=\"post\" action=\"" + state.baseUrl + "suggestions/\">"
                + "<input type=\"hidden\" name=\"pseudo\" value=\"" + pseudo + "\"><input type=\"hidden\" name=\"email\" value=\"" + email + "\">"
                + "<p>De : " + pseudo + " (" + email + ")</p><textarea name=\"suggestion\" required></textarea>"
                + "<p><button type=\"submit\">Envoyer</button></p></form>");
    }

    /** The form's urlencoded body: the suggestion is kept; 400 when it is empty. */
    private SchoolServer.Reply suggest(SchoolServer.Request r) {
        Map<String, String> form = SchoolServer.query(r.body());
        String text = form.getOrDefault("suggestion", "");
        if (text.isBlank()) return SchoolServer.Reply.json(400, SchoolServer.error("EMPTY_BODY"));
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("pseudo", form.getOrDefault("pseudo", ""));
        suggestion.addProperty("email", form.getOrDefault("email", ""));
        suggestion.addProperty("suggestion", text);
        suggestion.addProperty("date", State.ISO.format(state.now()));
        suggestions.add(suggestion);
        return SchoolServer.page("Merci !", "<p>" + SchoolServer.escape(suggestion.get("pseudo").getAsString())
                + ", votre suggestion est enregistrée.</p>");
    }

    // ---------------------------------------------------------------- demo sign-up

    /** {nom, prenom, tel, email, password, url, utm_*, pays, formulaire}: a prospect account; 409 when the e-mail is taken. */
    private SchoolServer.Reply registerForDemo(SchoolServer.Request r) {
        JsonObject body;
        try {
            body = JsonParser.parseString(r.body()).getAsJsonObject();
            for (String field : new String[]{"nom", "prenom", "tel", "email", "password"}) {
                if (body.get(field).getAsString().isBlank()) throw new IllegalArgumentException(field);
            }
        } catch (RuntimeException e) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        if (state.userByEmail(body.get("email").getAsString()) != null) {
            return SchoolServer.Reply.json(409, SchoolServer.error("EMAIL_ALREADY_USED"));
        }
        State.User user = new State.User();
        for (State.User u : state.users) user.userId = Math.max(user.userId, u.userId + 1);
        user.email = body.get("email").getAsString().trim();
        user.password = body.get("password").getAsString();
        user.firstName = body.get("prenom").getAsString();
        user.lastName = body.get("nom").getAsString();
        user.pseudo = user.firstName + " " + user.lastName.charAt(0) + ".";
        user.phone = body.get("tel").getAsString();
        user.type = "PROSPECT";
        user.accessRights.add("MEDIATHEQUE");
        user.internalRulesAccepted = true;
        user.monthlyFormAnswered = true;
        state.addUser(user);
        return SchoolServer.Reply.ok(SchoolServer.success());
    }

    // ---------------------------------------------------------------- profile pictures

    /** The body is the JSON string of the guid of a file the user uploaded; it becomes the avatar or the cover. */
    private SchoolServer.Reply picture(SchoolServer.Request r, boolean avatar) {
        State.Upload upload;
        try {
            upload = state.uploads.get(JsonParser.parseString(r.body()).getAsString());
        } catch (RuntimeException e) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        if (upload == null || upload.userId() != r.user().userId) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        if (avatar) {
            r.user().profilePicture = upload.fileUrl();
        } else {
            r.user().coverPicture = upload.fileUrl();
        }
        return SchoolServer.Reply.ok(SchoolServer.success());
    }

    // ---------------------------------------------------------------- Doorbell

    private DoorbellApplication application(SchoolServer.Request r) {
        int id = Integer.parseInt(r.path().group(1));
        for (DoorbellApplication app : applications) {
            if (app.id == id && app.key.equals(r.query().get("key"))) return app;
        }
        return null;
    }

    /** Keeps the part "file" of the multipart body; answers [its id]. */
    private SchoolServer.Reply upload(SchoolServer.Request r) {
        DoorbellApplication app = application(r);
        if (app == null) return SchoolServer.Reply.json(403, SchoolServer.error("FORBIDDEN"));
        String type = r.exchange().getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        if (type == null || !type.startsWith("multipart/form-data") || !boundary.find()) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        JsonArray ids = new JsonArray();
        for (String part : r.body().split("--" + Pattern.quote(boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            Matcher name = PART_NAME.matcher(part.substring(0, end));
            if (!name.find() || !name.group(1).equals("file")) continue;
            JsonObject attachment = new JsonObject();
            attachment.addProperty("id", nextAttachmentId);
            attachment.addProperty("name", name.group(2));
            String content = part.substring(end + 4);
            attachment.addProperty("content", content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
            app.attachments.put(nextAttachmentId, attachment);
            ids.add(nextAttachmentId++);
        }
        if (ids.size() == 0) return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        return SchoolServer.Reply.json(201, ids);
    }

    /** {message, email, name, properties, attachments, language[, nps]}; the attachments must be this application's. */
    private SchoolServer.Reply submit(SchoolServer.Request r) {
        DoorbellApplication app = application(r);
        if (app == null) return SchoolServer.Reply.json(403, SchoolServer.error("FORBIDDEN"));
        JsonObject report;
        JsonArray attachments = new JsonArray();
        try {
            report = JsonParser.parseString(r.body()).getAsJsonObject();
            if (report.get("message").getAsString().isBlank() || !report.get("email").getAsString().contains("@")) {
                throw new IllegalArgumentException();
            }
            if (report.has("attachments")) {
                for (JsonElement id : report.getAsJsonArray("attachments")) {
                    JsonObject attachment = app.attachments.get(id.getAsInt());
                    if (attachment == null) throw new IllegalArgumentException();
                    attachments.add(attachment);
                }
            }
        } catch (RuntimeException e) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        report.add("attachments", attachments);
        report.addProperty("created", State.ISO.format(state.now()));
        app.feedback.add(report);
        return SchoolServer.Reply.json(201, SchoolServer.success());
    }
}
