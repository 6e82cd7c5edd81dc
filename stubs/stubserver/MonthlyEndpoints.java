// Stand-in for the school's monthly form service, which can't be had here: the learners' answers to the current form (school.json's monthlyForm), seeded from monthly.json.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * POST .../v1/responses {"source":{"osName","appCodeVersion"},"form":{"id","version"},"responsesList":[{"idQuestion","value"}]}
 * records a learner's answers to the current form, once: the metadata GET then says show=false.
 * Errors are {"code": "<status>", "message"}: 400 for another form or a malformed body, 409 when
 * the learner already answered. GET .../v1/responses gives the caller's recorded answers (404 if none).
 */
class MonthlyEndpoints {

    private final State state;
    /** User id -> the body the learner submitted. */
    private final Map<Integer, JsonObject> answers = new HashMap<>();

    MonthlyEndpoints(SchoolServer server) {
        this.state = server.state;
        JsonObject seed = state.seedArea("monthly.json");

        String responses = server.path("PREFIX_API_MONTHLY_FORM_URL") + "/v1/responses";
        server.route("POST", responses, false, this::submit);
        server.route("GET", responses, false, r -> answers.containsKey(r.user().userId)
                ? SchoolServer.Reply.ok(answers.get(r.user().userId))
                : error(404, "Aucune réponse enregistrée."));
    }

    private SchoolServer.Reply submit(SchoolServer.Request r) {
        JsonObject body;
        try {
            body = JsonParser.parseString(r.body()).getAsJsonObject();
            JsonObject form = body.getAsJsonObject("form");
            if (form.get("id").getAsInt() != state.monthlyForm.get("id").getAsInt()
                    || form.get("version").getAsInt() != state.monthlyForm.get("version").getAsInt()) {
                return error(400, "Ce formulaire n'est pas celui en cours.");
            }
            body.getAsJsonObject("source").get("osName").getAsString();
            body.getAsJsonArray("responsesList").forEach(a -> a.getAsJsonObject().get("idQuestion").getAsInt());
        } catch (RuntimeException e) {
            return error(400, "Requête invalide.");
        }
        if (r.user().monthlyFormAnswered) return error(409, "Un formulaire a déjà été soumis pour la période en cours.");
        answers.put(r.user().userId, body);
        r.user().monthlyFormAnswered = true;
        return new SchoolServer.Reply(200, "application/json; charset=utf-8", new byte[0]);
    }

    private static SchoolServer.Reply error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", String.valueOf(status));
        error.addProperty("message", message);
        return SchoolServer.Reply.json(status, error);
    }
}
