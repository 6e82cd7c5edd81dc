/*
 * Tests the question detail screen against the server's state. thread builds a fresh question with
 * answers and a comment by logging in as three different users in turn, because ForumScreens'
 * requests run as the user logged in last. open then builds the detail activity as the question
 * list would, for the user logged in last, and waits for its rows. Each test taps an icon in a row
 * found by its text, waits for the icon or count to change, and reads the question back through
 * question to check that the server agrees. The last test asks a question under another parcours
 * and expects the try-later dialog instead of the list.
 */
package com.draledex.lib.ui.forum.presentation;

import static com.draledex.lib.ui.forum.ForumScreens.answer;
import static com.draledex.lib.ui.forum.ForumScreens.ask;
import static com.draledex.lib.ui.forum.ForumScreens.comment;
import static com.draledex.lib.ui.forum.ForumScreens.question;
import static com.studilib.TestSupport.row;
import static com.studilib.TestSupport.texts;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F5: a question with its answers and comments; votes, favourite, accepted and certified answers. */
@RunWith(RobolectricTestRunner.class)
public class ForumPostDetailFragmentTest {

    private static final String HUGO = "hugo.bernard@ecole.test";
    private static final String HUGO_PASSWORD = "Hugo2024!";
    private static final String CLAIRE = "claire.moreau@ecole.test";
    private static final String CLAIRE_PASSWORD = "Claire2024!";
    private static final String CLAIRES_ANSWER = "C'est l'effet du chiffre de gauche.";
    private static final String LEAS_ANSWER = "On lit 9 euros au lieu de 10.";
    private static final String LEAS_COMMENT = "Bonne question !";

    /**
     * Set by thread. JUnit makes a new instance for each test, so these ids never carry over
     * between tests.
     */
    private int questionId;
    private int leasAnswerId;

    /** Hugo's question, answered by the trainer (certified) and by Léa, who also comments it. */
    private String thread() throws Exception {
        // The nanoTime suffix keeps each test's question apart from those of earlier runs.
        String title = "Prix psychologique " + System.nanoTime();
        TestSupport.logIn(HUGO, HUGO_PASSWORD, false);
        // Asked as the learner who then views it, so the later tests act as the question's author.
        questionId = ask(title, "Pourquoi 9,99 € plutôt que 10 € ?", "BTS-MCO;GO;GO-1", 1, 1);
        TestSupport.logIn(CLAIRE, CLAIRE_PASSWORD, false);
        // The trainer account's answer is sent as certified.
        answer(questionId, CLAIRES_ANSWER, true);
        TestSupport.logIn("lea.martin@ecole.test", "Lea2024!", false);
        leasAnswerId = answer(questionId, LEAS_ANSWER, false);
        // The comment targets the question's id, so it shows in the question's row rather than
        // under an answer.
        comment(questionId, LEAS_COMMENT);
        return title;
    }

    /** The detail screen as the question list opens it, for the user logged in last. */
    private static RecyclerView open(int id, boolean trainer) {
        // The same extras the list sets. The trainer flag decides which role the screen is opened
        // for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumPostDetailActivity.class)
                .putExtra(ForumPostDetailActivity.ARG_POST_ID, id).putExtra("isForumFormateur", trainer);
        ForumPostDetailActivity activity = Robolectric.buildActivity(ForumPostDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_activity_forum_detail_comments_and_answer);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_container_wall);
        // The rows are read only after the refresh has ended and the adapter holds at least one
        // item.
        idleUntil(() -> !refresh.isRefreshing() && list.getAdapter().getItemCount() > 0, 10000);
        return list;
    }

    private static void click(RecyclerView list, String rowText, int id) {
        row(list, rowText).findViewById(id).performClick();
    }

    private static int drawable(RecyclerView list, String rowText, int id) {
        // Compares the drawable resource the icon was created from, such as the on or off form of
        // a button.
        return shadowOf(((ImageView) row(list, rowText).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String shown(RecyclerView list, String rowText, int id) {
        return ((TextView) row(list, rowText).findViewById(id)).getText().toString();
    }

    /**
     * Looks for the answer in the question's Answers list. If it is not there, the accepted-answer
     * object is returned instead, or null when the question has none. Each lookup fetches the
     * question again.
     */
    private JsonObject leasAnswer() {
        for (JsonElement a : question(questionId).getAsJsonArray("Answers")) {
            if (a.getAsJsonObject().get("Id").getAsInt() == leasAnswerId) return a.getAsJsonObject();
        }
        return question(questionId).getAsJsonObject("AcceptedAnswer");
    }

    @Test
    public void showsTheQuestionWithItsAnswersAndComments() throws Exception {
        String title = thread();
        TestSupport.logIn(HUGO, HUGO_PASSWORD, false);
        RecyclerView list = open(questionId, false);

        String question = texts(row(list, title));
        // The question row holds the body, the tags as a lowercased path joined by " > ", the
        // answer count (two), the comment, and its author's short name.
        assertTrue(question, question.contains("Pourquoi 9,99 € plutôt que 10 € ?") && question.contains("bts-mco > go > go-1")
                && question.contains("2 réponses") && question.contains(LEAS_COMMENT) && question.contains("Léa M."));
        // The certified answer's header carries the author's name, a star and the "Officiel"
        // label, and its certified icon is on.
        assertTrue(texts(row(list, CLAIRES_ANSWER)).contains("Claire Moreau  " + FontAwesomeIcons.fa_star.character() + "  Officiel"));
        assertEquals(R.drawable.btn_forum_certified_on, drawable(list, CLAIRES_ANSWER, R.id.iv_cell_adapter_question_answer_certified));
        assertEquals(R.drawable.btn_forum_validated_off, drawable(list, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_validated));
    }

    @Test
    public void votesOnAnAnswerAndACommentReachTheServerButNotOnOnesOwnQuestion() throws Exception {
        String title = thread();
        TestSupport.logIn(HUGO, HUGO_PASSWORD, false);
        RecyclerView list = open(questionId, false);

        // A second tap on the upvote takes the vote back, so the score goes 1, then 0, then -1
        // after the downvote; the server then reports -1.
        click(list, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_upvote);
        idleUntil(() -> "1".equals(shown(list, LEAS_ANSWER, R.id.tv_cell_adapter_question_answer_rating)), 10000);
        assertTrue(leasAnswer().get("IsUpvoted").getAsBoolean());
        click(list, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_upvote);
        idleUntil(() -> "0".equals(shown(list, LEAS_ANSWER, R.id.tv_cell_adapter_question_answer_rating)), 10000);
        click(list, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_downvote);
        idleUntil(() -> "-1".equals(shown(list, LEAS_ANSWER, R.id.tv_cell_adapter_question_answer_rating)), 10000);
        assertEquals(-1, leasAnswer().get("Score").getAsInt());

        // Comments are shown inside the question's row, so the comment's upvote is found from
        // there.
        row(list, title).findViewById(R.id.ll_forum_comment_upVote).performClick();
        idleUntil(() -> "1".equals(shown(list, title, R.id.cellule_adapter_forum_comment_score)), 10000);
        assertEquals(1, question(questionId).getAsJsonArray("ForumComments").get(0).getAsJsonObject().get("Score").getAsInt());

        // Voting on one's own question only shows a toast; the server's score stays at 0.
        click(list, title, R.id.iv_cell_adapter_question_answer_upvote);
        assertEquals("Vous ne pouvez pas voter pour votre propre participation.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, question(questionId).get("Score").getAsInt());
    }

    @Test
    public void theStarMakesTheQuestionAFavouriteAndBack() throws Exception {
        String title = thread();
        TestSupport.logIn(HUGO, HUGO_PASSWORD, false);
        RecyclerView list = open(questionId, false);

        // The star toggles. Each change is checked on the icon first and then on the server's
        // IsFavorited.
        click(list, title, R.id.iv_cell_adapter_question_answer_favorite);
        idleUntil(() -> drawable(list, title, R.id.iv_cell_adapter_question_answer_favorite) == R.drawable.btn_forum_fav_on, 10000);
        assertTrue(question(questionId).get("IsFavorited").getAsBoolean());
        click(list, title, R.id.iv_cell_adapter_question_answer_favorite);
        idleUntil(() -> drawable(list, title, R.id.iv_cell_adapter_question_answer_favorite) == R.drawable.btn_forum_fav_off, 10000);
        assertFalse(question(questionId).get("IsFavorited").getAsBoolean());
    }

    @Test
    public void theAuthorAcceptsAnAnswerWhichComesFirstAndCanWithdrawIt() throws Exception {
        thread();
        TestSupport.logIn(HUGO, HUGO_PASSWORD, false);
        RecyclerView list = open(questionId, false);

        // Only the question's author is expected to accept. Once accepted, the answer moves to
        // position 1, just after the question row at 0.
        click(list, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_validated);
        idleUntil(() -> drawable(list, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_validated) == R.drawable.btn_forum_validated_on, 10000);
        assertEquals(leasAnswerId, question(questionId).get("AcceptedAnswerId").getAsInt());
        assertTrue(texts(list.getLayoutManager().findViewByPosition(1)).contains(LEAS_ANSWER));

        click(list, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_validated);
        idleUntil(() -> drawable(list, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_validated) == R.drawable.btn_forum_validated_off, 10000);
        // After the withdrawal the server leaves AcceptedAnswerId out, so get returns null.
        assertNull(question(questionId).get("AcceptedAnswerId"));
    }

    @Test
    public void theTrainerCertifiesAnAnswerButALearnerCannot() throws Exception {
        thread();
        TestSupport.logIn(HUGO, HUGO_PASSWORD, false);
        RecyclerView asLearner = open(questionId, false);
        // Tapped with the learner flag, the certify icon must leave the server's IsCertified
        // false.
        click(asLearner, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_certified);
        idleUntil(() -> true, 500);
        assertFalse(leasAnswer().get("IsCertified").getAsBoolean());

        TestSupport.logIn(CLAIRE, CLAIRE_PASSWORD, false);
        // Opened with the trainer flag, the same icon starts off and turns on once the server has
        // certified the answer.
        RecyclerView list = open(questionId, true);
        assertEquals(R.drawable.btn_forum_certified_off, drawable(list, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_certified));
        click(list, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_certified);
        idleUntil(() -> drawable(list, LEAS_ANSWER, R.id.iv_cell_adapter_question_answer_certified) == R.drawable.btn_forum_certified_on, 10000);
        assertTrue(leasAnswer().get("IsCertified").getAsBoolean());
    }

    @Test
    public void aQuestionOutOfTheLearnersParcoursShowsTheTryLaterMessage() throws Exception {
        TestSupport.logIn(CLAIRE, CLAIRE_PASSWORD, false);
        // Asked by the trainer account under a different parcours than the thread questions, then
        // opened by the learner.
        int other = ask("Calcul des congés payés", "Quelle base pour les congés ?", "BACH-RH;PAIE", 1, 2);
        TestSupport.logIn(HUGO, HUGO_PASSWORD, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumPostDetailActivity.class).putExtra(ForumPostDetailActivity.ARG_POST_ID, other);
        Robolectric.buildActivity(ForumPostDetailActivity.class, intent).setup();
        // Instead of a list, the screen is expected to show a dialog whose message is the
        // try-later string.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.essayez_plus_tard),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
