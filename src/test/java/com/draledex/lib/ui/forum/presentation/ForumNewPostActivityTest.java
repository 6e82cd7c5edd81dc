/*
 * Tests asking a forum question, each starting from the real main screen that ForumScreens opens
 * after logging in. A test taps the question list's new-post button and builds the new-question
 * screen from the captured intent. It fills in the title and body, sends from the menu, and reads
 * the result back from the server through api. One test starts in a parcours category: the
 * category is fixed, an empty title is refused, and the question shows in the list without a
 * refresh. The other starts from the general forum, walks the course path and checks the tags the
 * server stored.
 */
package com.draledex.lib.ui.forum.presentation;

import static com.draledex.lib.ui.forum.ForumScreens.api;
import static com.studilib.TestSupport.row;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;
import com.draledex.lib.ui.forum.ForumScreens;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** F6: asking a question from a parcours category, or from the general forum along the course path. */
@RunWith(RobolectricTestRunner.class)
public class ForumNewPostActivityTest {

    private static final String HUGO = "hugo.bernard@ecole.test";
    private static final String HUGO_PASSWORD = "Hugo2024!";

    /**
     * The intent openNewQuestion captured last. receiveResult needs this same intent to hand the
     * new-question screen's result back to the main screen. Being static, it is overwritten by
     * each open.
     */
    private static Intent newQuestion;

    /** The new-question screen as the list's button opens it. */
    private static ForumNewPostActivity openNewQuestion(MainActivity main) {
        // The new-post button is tapped only after the list has stopped refreshing.
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_forum);
        idleUntil(() -> !refresh.isRefreshing(), 10000);
        main.findViewById(R.id.bt_new_post).performClick();
        // Robolectric records the screen started for a result instead of launching it. The test
        // builds that screen itself from the same intent, so the extras set by the list reach it.
        Intent intent = newQuestion = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ForumNewPostActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForumNewPostActivity.class, intent).setup().get();
    }

    private static void write(ForumNewPostActivity screen, String title, String body) {
        ((EditText) screen.findViewById(R.id.et_forum_new_question_title)).setText(title);
        ((EditText) screen.findViewById(R.id.et_activity_forum_new_question_content)).setText(body);
    }

    /**
     * Finds a question in the server's list by its exact title, or returns null if none matches.
     * The list path resource loses its last character, and "?" plus the query takes its place.
     * Titles carry System.nanoTime, so a match is the question this run asked.
     */
    private static JsonObject listed(String query, String title) {
        String list = RuntimeEnvironment.getApplication().getString(R.string.LMS_GET_LIST_QUESTION_FORUM_TEST);
        for (JsonElement q : api("GET", list.substring(0, list.length() - 1) + "?" + query, null).getAsJsonObject().getAsJsonArray("Content")) {
            if (title.equals(q.getAsJsonObject().get("Title").getAsString())) return q.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aQuestionAskedInACategoryGoesToThatCategoryOfTheParcours() throws Exception {
        MainActivity main = ForumScreens.openCategory(HUGO, HUGO_PASSWORD, "BTS Management Commercial Opérationnel", "Vie de l'école");
        ForumNewPostActivity screen = openNewQuestion(main);
        Spinner categories = screen.findViewById(R.id.spinner_category_prepost_forum);
        // Opened from a category, the spinner has a single entry, and it is that category.
        assertEquals(1, categories.getCount());
        assertEquals("Vie de l'école", categories.getSelectedItem());

        String title = "Sortie au salon du e-commerce " + System.nanoTime();
        // An empty title must give the error toast and leave the screen open before the real send
        // is tried.
        write(screen, "", "Qui vient au salon jeudi ?");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertEquals(screen.getString(R.string.toast_message_forum_new_post_error_title_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        write(screen, title, "Qui vient au salon jeudi ?");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        // The screen finishing is the sign that the send went through.
        idleUntil(screen::isFinishing, 10000);
        // back in the category's list, which shows the question without a pull to refresh
        shadowOf(main).receiveResult(newQuestion, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The row must appear from the returned result alone; there is no pull to refresh.
        idleUntil(() -> row(main.findViewById(R.id.recycler_view_forum_global), title) != null, 10000);
        // The category list is filtered on the server, and the question must carry the parcours
        // tag and the category label.
        JsonObject asked = listed("forumTypeCode=FORUM_PARCOURS&parcoursId=1&forumCategoryCode=VIE-ECOLE", title);
        assertEquals("BTS-MCO", asked.get("Tags").getAsString());
        assertEquals("Vie de l'école", asked.getAsJsonObject("category").get("libelle").getAsString());
    }

    @Test
    public void aQuestionOfTheGeneralForumIsTaggedAlongTheChosenCoursePath() throws Exception {
        TestSupport.logIn(HUGO, HUGO_PASSWORD, true);
        // The forum categories must be stored in the default preferences under this key before the
        // main screen opens. The test builds the category task and then waits for the key.
        new ObservableTaskForum(RuntimeEnvironment.getApplication(), ObservableTaskForum.GET_FORUM_CATEGORY, "", null, null);
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("shared_pref_category_forum"), 10000);
        MainActivity main = ForumScreens.openFromDrawer(HUGO, HUGO_PASSWORD, "Forum");
        idleUntil(() -> main.findViewById(R.id.expandable_category_list).getVisibility() == View.VISIBLE, 10000);
        // The general forum is opened instead of a parcours category.
        main.findViewById(R.id.general_forum_clickable_view).performClick();
        idleUntil(() -> main.findViewById(R.id.bt_new_post) != null, 5000);
        ForumNewPostActivity screen = openNewQuestion(main);

        RecyclerView steps = screen.findViewById(R.id.recycler_view_prepost_tag_selection);
        // Each step is tapped only once its row appears, in order from the parcours down to the
        // lesson.
        for (String step : new String[]{"BTS Management Commercial Opérationnel", "Gestion opérationnelle", "Les indicateurs de gestion",
                "Le tableau de bord", "Construire un tableau de bord"}) {
            idleUntil(() -> row(steps, step) != null, 5000);
            row(steps, step).performClick();
        }
        // After the five steps, the tag being built shows the deepest code.
        assertTrue(((TextView) screen.findViewById(R.id.tv_activity_forum_tag_in_progress)).getText().toString().contains("GO-1-1-L"));

        String title = "Quels indicateurs suivre " + System.nanoTime();
        write(screen, title, "Lesquels choisir pour un magasin de sport ?");
        Spinner categories = screen.findViewById(R.id.spinner_category_prepost_forum);
        // The category spinner must be shown and laid out before the send.
        idleUntil(() -> categories.isShown() && categories.getWidth() > 0, 5000);
        idleUntil(() -> true, 0);
        shadowOf(screen).clickMenuItem(R.id.action_send);
        idleUntil(screen::isFinishing, 10000);
        // The question is looked up by the resource filter. The test expects the server to keep
        // three tag levels, joined by semicolons.
        JsonObject asked = listed("ressourceObjectId=15006", title);
        assertEquals("BTS-MCO;GO;GO-1", asked.get("Tags").getAsString());
    }
}
