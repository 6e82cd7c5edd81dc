/*
 * Drives the forum question lists through Robolectric, as a learner and as a trainer, and reaches
 * each screen through ForumScreens. Rows are read with TestSupport.row, and a row that should be
 * absent is checked with assertNull. Tests that need their own questions log in first and create
 * them with ask, adding a System.nanoTime() suffix so their titles and words stay apart from
 * questions left by earlier runs. After each action that reloads the list, a test calls
 * waitForList before it asserts anything. Taps are checked through the intents Robolectric
 * records, and the trainer test also reads the server's list through trainerList.
 */
package com.draledex.lib.ui.forum.presentation.postlist;

import static com.draledex.lib.ui.forum.ForumScreens.api;
import static com.draledex.lib.ui.forum.ForumScreens.ask;
import static com.studilib.TestSupport.row;
import static com.studilib.TestSupport.texts;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draledex.lib.ui.forum.ForumScreens;
import com.draledex.lib.ui.forum.presentation.ForumPostDetailActivity;
import com.draledex.lib.ui.forum.presentation.categoryselect.ForumCategorySelectFragment;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** F2 and F3: the learners' question lists (general forum, a parcours category, filters, paging) and the trainer's follow-up list. */
@RunWith(RobolectricTestRunner.class)
public class ForumPostsListFragmentTest {

    /**
     * MCO is the parcours label that openCategory uses to reach that parcours' categories.
     */
    private static final String HUGO = "hugo.bernard@ecole.test";
    private static final String HUGO_PASSWORD = "Hugo2024!";
    private static final String MCO = "BTS Management Commercial Opérationnel";

    /**
     * The list is looked up again on each call, so the lambdas given to idleUntil see the one the
     * current fragment shows. It is null until the fragment is inflated, which is why the first
     * waits also check for null.
     */
    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recycler_view_forum_global);
    }

    /**
     * Waits until the swipe-refresh spinner has stopped, which marks the end of a reload after a
     * filter, a search or a page request. Up to 10 seconds.
     */
    private static void waitForList(MainActivity main) {
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_forum);
        idleUntil(() -> !refresh.isRefreshing(), 10000);
    }

    @Test
    public void theGeneralForumListsItsQuestionsAndATapOpensTheQuestion() throws Exception {
        MainActivity main = ForumScreens.openFromDrawer(HUGO, HUGO_PASSWORD, "Forum");
        idleUntil(() -> main.findViewById(R.id.expandable_category_list).getVisibility() == View.VISIBLE, 10000);
        main.findViewById(R.id.general_forum_clickable_view).performClick();
        idleUntil(() -> list(main) != null && row(list(main), "Les vidéos ne se lancent pas") != null, 10000);

        View question = row(list(main), "Les vidéos ne se lancent pas");
        String shown = texts(question);
        // The row's text is the assertion message, so a failure shows what the row displayed
        // instead of the expected author and category.
        assertTrue(shown, shown.contains("Inès P.") && shown.contains("Technique"));
        // That question belongs to a parcours category, so it must not appear in the general
        // forum.
        assertNull(row(list(main), "Valeur ajoutée et marge commerciale"));

        question.performClick();
        // The row must open the detail with startActivityForResult. A plain startActivity leaves
        // this null, and the test fails with a NullPointerException.
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ForumPostDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The defaults 0 and true differ from the expected values, so a missing extra fails the
        // test instead of passing by default.
        assertEquals(1004, detail.getIntExtra(ForumPostDetailActivity.ARG_POST_ID, 0));
        assertFalse(detail.getBooleanExtra("isForumFormateur", true));
    }

    @Test
    public void filtersBySubjectWordsAndFavouritesAndRemovingThemShowsAllAgain() throws Exception {
        TestSupport.logIn(HUGO, HUGO_PASSWORD, false);
        // The nanoTime suffix makes the word unique to this run, so a search for it can match only
        // the question created below.
        String word = "colisage" + System.nanoTime();
        ask("Frais de port offerts", "Comment calculer le " + word + " ?", "BTS-MCO;GO", 1, 1);
        MainActivity main = ForumScreens.openCategory(HUGO, HUGO_PASSWORD, MCO, "Cours");
        // The question is created before the category opens, so it is part of the first load.
        idleUntil(() -> row(list(main), "Frais de port offerts") != null, 10000);
        assertNotNull(row(list(main), "Valeur ajoutée et marge commerciale"));

        main.findViewById(R.id.bt_filter).performClick();
        Spinner subjects = main.findViewById(R.id.forum_filter_by_matiere);
        // The subject is chosen by its label because its position depends on the server's data. If
        // no label matches, the selection stays as it was and the later assertions fail.
        for (int i = 0; i < subjects.getCount(); i++) {
            if ("Culture économique, juridique et managériale".equals(subjects.getItemAtPosition(i))) subjects.setSelection(i);
        }
        // The condition is already true, so this only gives the main thread a short pass to handle
        // the spinner's new selection before the filter is applied.
        idleUntil(() -> true, 100);
        main.findViewById(R.id.filter_now).performClick();
        waitForList(main);
        assertNotNull(row(list(main), "Valeur ajoutée et marge commerciale"));
        assertNull(row(list(main), "Frais de port offerts"));
        // The label joins the sort and the subject with " | ", so the default sort "Récents" is
        // shown with the chosen subject.
        assertEquals("Récents | Culture économique, juridique et managériale", ((TextView) main.findViewById(R.id.tv_current_filter)).getText().toString().trim());

        // Clearing the filters reloads the whole category, which brings back the question from the
        // other subject.
        main.findViewById(R.id.iv_remove_all_filters).performClick();
        waitForList(main);
        assertNotNull(row(list(main), "Frais de port offerts"));

        EditText search = main.findViewById(R.id.forum_search_item);
        search.setText(word);
        // Sends the keyboard's search action, as the search key would, instead of typing and
        // waiting.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForList(main);
        assertNotNull(row(list(main), "Frais de port offerts"));
        assertNull(row(list(main), "Valeur ajoutée et marge commerciale"));
        // Prefixing the unique word gives a term that no subject contains, so the list must be
        // empty and the empty-state text must show.
        search.setText("introuvable" + word);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForList(main);
        TextView empty = main.findViewById(R.id.card_visibility_cellule_adapter_empty_list);
        assertTrue(empty.isShown());
        assertEquals(main.getString(R.string.aucun_sujet_n_a_ete_trouve), empty.getText().toString());

        // The filters are cleared first so the search term is not still applied when favourites
        // are shown.
        main.findViewById(R.id.iv_remove_all_filters).performClick();
        waitForList(main);
        main.findViewById(R.id.btn_filter_fav).performClick();
        waitForList(main);
        // Only the older course question is among this learner's favourites, and the one just
        // created is not.
        assertNotNull(row(list(main), "Valeur ajoutée et marge commerciale"));
        assertNull(row(list(main), "Frais de port offerts"));
    }

    @Test
    public void backFromAFavouriteTheFavouritesTabListsItAgain() throws Exception {
        MainActivity main = ForumScreens.openCategory(HUGO, HUGO_PASSWORD, MCO, "Cours");
        waitForList(main);
        main.findViewById(R.id.btn_filter_fav).performClick();
        waitForList(main);
        row(list(main), "Valeur ajoutée et marge commerciale").performClick();
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;

        // A RESULT_CANCELED result with no data is the return from the detail by back. The
        // favourites list must show the question again, which is polled for instead of using
        // waitForList.
        shadowOf(main).receiveResult(detail, Activity.RESULT_CANCELED, null);
        idleUntil(() -> row(list(main), "Valeur ajoutée et marge commerciale") != null, 10000);
    }

    @Test
    public void backFromACategoryReturnsToTheCategories() throws Exception {
        MainActivity main = ForumScreens.openCategory(HUGO, HUGO_PASSWORD, MCO, "Examens");
        main.onBackPressed();
        // Back from a category's list must put the category selection back in the main container.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) instanceof ForumCategorySelectFragment, 5000);
    }

    @Test
    public void olderQuestionsLoadWhenTheListReachesItsEnd() throws Exception {
        TestSupport.logIn(HUGO, HUGO_PASSWORD, false);
        String run = "Souci n°" + System.nanoTime() + "-";
        // Twenty-one questions are one more than the 20 the first page holds. Numbering them makes
        // the last one asked, run + 21, the expected head of the list.
        for (int i = 1; i <= 21; i++) ask(run + i, "Le lecteur se bloque.", "BTS-MCO", 4, 1);
        MainActivity main = ForumScreens.openCategory(HUGO, HUGO_PASSWORD, MCO, "Technique");
        RecyclerView questions = list(main);
        // The first page stops at exactly 20 items before any more are asked for.
        idleUntil(() -> questions.getAdapter().getItemCount() == 20, 10000);
        waitForList(main);
        PostAdatper adapter = (PostAdatper) questions.getAdapter();
        // Newest first, so the item at index 0 is run + 21.
        assertEquals(run + 21, adapter.getQuestionList().get(0).Title);

        // row is called for the first-page title. The test then waits for more than 20 items and
        // for run + 1, the oldest question, which only the next page can bring.
        row(questions, run + 21);
        idleUntil(() -> adapter.getItemCount() > 20, 10000);
        waitForList(main);
        assertNotNull(row(questions, run + 1));
    }

    @Test
    public void theTrainerMarksAQuestionHandledAndItLeavesTheNotHandledOnes() throws Exception {
        TestSupport.logIn(HUGO, HUGO_PASSWORD, false);
        String title = "Relance client " + System.nanoTime();
        // The returned id is kept so it can be found in the trainer list's JSON.
        int id = ask(title, "Comment relancer un client sans être insistant ?", "BTS-MCO", 1, 1);
        MainActivity main = ForumScreens.openFromDrawer("claire.moreau@ecole.test", "Claire2024!", "Forum Formateur");
        idleUntil(() -> list(main) != null && row(list(main), title) != null, 10000);
        RadioButton notHandled = main.findViewById(R.id.btn_filter_not_handled);
        notHandled.performClick();
        waitForList(main);
        // Keeps only the digits of the button label. A label whose only digits are 12 gives 12,
        // but digits elsewhere in the label would be joined to the count.
        int before = Integer.parseInt(notHandled.getText().toString().replaceAll("\\D", ""));
        // The switch sits on the question's own row and starts unchecked, because the question was
        // just created.
        Switch handled = row(list(main), title).findViewById(R.id.toggle_handled);
        assertFalse(handled.isChecked());
        handled.performClick();
        // Polls the server until the unhandled list no longer holds this id. The trailing comma
        // stops an id such as 104 from matching 1045.
        idleUntil(() -> !trainerList("sort=unhandled&start=").contains("\"Id\":" + id + ","), 10000);
        // The count shown on the button drops by exactly one, for example from 12 to 11.
        assertEquals(before - 1, Integer.parseInt(notHandled.getText().toString().replaceAll("\\D", "")));
    }

    /**
     * Appends the query to the trainer list path and returns api's response as text for contains
     * checks. "sort=unhandled&start=" passes an empty start value.
     */
    private static String trainerList(String query) {
        return api("GET", RuntimeEnvironment.getApplication().getString(R.string.LMS_GET_FORUM_FORMATEUR) + query, null).toString();
    }
}
