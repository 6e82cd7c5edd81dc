package com.draledex.lib.ui.forum;

import static com.studilib.TestSupport.idleUntil;
import static com.studilib.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.wall.SocialScreens;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.studilib.R;
import com.studilib.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the forum and team tests share: the main screen opened on a drawer entry, the server's state, the rows shown. */
public final class ForumScreens {

    /** The main screen openFromDrawer started last, to pause and resume it. */
    public static org.robolectric.android.controller.ActivityController<MainActivity> lastMain;

    private ForumScreens() {
    }

    /** Logs the user in, starts the main screen as the login does and taps the drawer entry. */
    public static MainActivity openFromDrawer(String email, String password, String entry) throws Exception {
        TestSupport.logIn(email, password, true);
        TestSupport.bindAppServices();
        lastMain = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = lastMain.get();
        SocialScreens.tapDrawer(main, entry);
        return main;
    }

    /** Opens the drawer's Forum and the category of the parcours; returns once its list is there. */
    public static MainActivity openCategory(String email, String password, String parcours, String category) throws Exception {
        MainActivity main = openFromDrawer(email, password, "Forum");
        RecyclerView categories = main.findViewById(R.id.expandable_category_list);
        idleUntil(() -> categories.getVisibility() == View.VISIBLE, 10000);
        row(categories, parcours).performClick();
        idleUntil(() -> row(categories, category) != null, 5000);
        row(categories, category).performClick();
        idleUntil(() -> main.findViewById(R.id.recycler_view_forum_global) != null
                && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_forum)).isRefreshing(), 10000);
        return main;
    }

    /** Opens the team from My Teams; returns the view of its page of that class (wall or members) once shown. */
    public static View teamPage(MainActivity main, String team, Class<? extends Fragment> pageClass) {
        RecyclerView teams = main.findViewById(R.id.team_recycler_view);
        idleUntil(() -> teams.getAdapter() != null && row(teams, team) != null, 10000);
        row(teams, team).performClick();
        idleUntil(() -> page(main, pageClass) != null, 10000);
        return page(main, pageClass);
    }

    private static View page(MainActivity main, Class<? extends Fragment> pageClass) {
        Fragment space = main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID);
        if (space == null || !space.isAdded()) return null;
        for (Fragment page : space.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(page) && page.getView() != null) return page.getView();
        }
        return null;
    }

    /** A request to the school's server as the logged-in user (to set up or read back its state). */
    public static JsonElement api(String method, String path, String body) {
        Context c = RuntimeEnvironment.getApplication();
        String url = c.getString(R.string.PREFIX_LMS_URL) + path;
        HttpRequestManager http = new HttpRequestManager();
        String answer = "POST".equals(method) ? http.sendPostRequest(c, url, "", body) : http.sendGetRequest(c, url, "");
        return JsonParser.parseString(answer);
    }

    /** Asks a question as the logged-in user; parcoursId null for the general forum. Returns its id. */
    public static int ask(String title, String body, String tags, int categoryId, Integer parcoursId) {
        com.google.gson.JsonObject q = new com.google.gson.JsonObject();
        q.addProperty("Title", title);
        q.addProperty("Body", body);
        q.addProperty("Tags", tags);
        q.addProperty("CategoryId", String.valueOf(categoryId));
        q.addProperty("ParcoursId", parcoursId == null ? "" : String.valueOf(parcoursId));
        com.google.gson.JsonObject entity = new com.google.gson.JsonObject();
        entity.add("Question", q);
        entity.add("Files", new com.google.gson.JsonArray());
        return api("POST", RuntimeEnvironment.getApplication().getString(R.string.LMS_POST_ASK_QUESTION_FORUM_TEST), entity.toString()).getAsJsonObject().get("Id").getAsInt();
    }

    /** Answers the question as the logged-in user; returns the answer's id. */
    public static int answer(int questionId, String text, boolean certify) {
        com.google.gson.JsonObject a = new com.google.gson.JsonObject();
        a.addProperty("Content", text);
        a.add("Files", new com.google.gson.JsonArray());
        a.addProperty("Certify", certify);
        String path = String.format(RuntimeEnvironment.getApplication().getString(R.string.LMS_SEND_ANSWER_FORUM), questionId);
        return api("POST", path, a.toString()).getAsJsonObject().get("Id").getAsInt();
    }

    /** Comments the question or answer as the logged-in user; returns the comment's id. */
    public static int comment(int postId, String text) {
        String path = String.format(RuntimeEnvironment.getApplication().getString(R.string.LMS_SEND_COMMENT_FORUM), postId);
        return api("POST", path, new com.google.gson.JsonPrimitive(text).toString()).getAsJsonObject().get("Id").getAsInt();
    }

    /** The question as the server gives it to the logged-in user. */
    public static com.google.gson.JsonObject question(int id) {
        return api("GET", String.format(RuntimeEnvironment.getApplication().getString(R.string.LMS_GET_DETAIL_QUESTION_FORUM), id), null).getAsJsonObject();
    }

    /** The activity the app asked to start last, or null. */
    public static Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
