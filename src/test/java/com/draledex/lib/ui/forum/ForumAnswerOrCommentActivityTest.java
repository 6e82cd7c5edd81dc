/*
 * Tests the editor used to answer a forum question or to comment on an answer, from the detail
 * screen that starts it to what the server then holds. Each test posts a question and a first
 * answer as one user, stores both ids, then logs in as another user and opens the detail screen.
 * The editor is reached by clicking a view on that screen and building the activity from the
 * intent the click started. Results are read back as JSON through ForumScreens.question, and
 * answers are matched by their owner's pseudo.
 */
package com.draledex.lib.ui.forum;

import static com.draledex.lib.ui.forum.ForumScreens.answer;
import static com.draledex.lib.ui.forum.ForumScreens.ask;
import static com.draledex.lib.ui.forum.ForumScreens.question;
import static com.studilib.TestSupport.row;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draledex.lib.ui.forum.presentation.ForumPostDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** F8: answering a question and commenting a post from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ForumAnswerOrCommentActivityTest {

    /**
     * This body of the first answer also serves as the text that finds that answer's row in the
     * detail list.
     */
    private static final String LEAS_ANSWER = "Regardez le chapitre 3 du cours.";

    /**
     * Both fields are filled by detail(). JUnit makes a new instance for each test, so each test
     * works on its own question.
     */
    private int questionId;
    private int answerId;

    /** Léa's question with her own first answer; then the detail screen for the user logging in. */
    private RecyclerView detail(String email, String password, boolean trainer) throws Exception {
        TestSupport.logIn("lea.martin@ecole.test", "Lea2024!", false);
        // System.nanoTime makes each test's question title distinct from the questions that
        // earlier tests posted to the same server.
        questionId = ask("Seuil de rentabilité " + System.nanoTime(), "Comment le calculer ?", "BTS-MCO;GO", 1, 1);
        answerId = answer(questionId, LEAS_ANSWER, false);
        // Logging in again switches to the user under test before the detail screen is built.
        TestSupport.logIn(email, password, false);
        return open(questionId, trainer);
    }

    private static RecyclerView open(int id, boolean trainer) {
        // The tests set isForumFormateur to true exactly when they log in as the trainer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumPostDetailActivity.class)
                .putExtra(ForumPostDetailActivity.ARG_POST_ID, id).putExtra("isForumFormateur", trainer);
        Activity activity = Robolectric.buildActivity(ForumPostDetailActivity.class, intent).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_container_wall);
        RecyclerView list = activity.findViewById(R.id.recycler_view_activity_forum_detail_comments_and_answer);
        // The list counts as loaded only once the swipe refresh has stopped and the adapter holds
        // at least one item.
        idleUntil(() -> !refresh.isRefreshing() && list.getAdapter().getItemCount() > 0, 10000);
        return list;
    }

    /** The editor the tapped view of the detail screen starts. */
    private static ForumAnswerOrCommentActivity editorFrom(View tapped) {
        tapped.performClick();
        // The click's intent is read from the application's shadow and must name
        // ForumAnswerOrCommentActivity before that activity is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForumAnswerOrCommentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForumAnswerOrCommentActivity.class, intent).setup().get();
    }

    /** The editor the tapped view of the detail screen starts, written and sent. */
    private static ForumAnswerOrCommentActivity sendFrom(View tapped, String text) {
        ForumAnswerOrCommentActivity editor = editorFrom(tapped);
        ((EditText) editor.findViewById(R.id.et_reply_comment_content)).setText(text);
        // clickMenuItem fires the toolbar's send action. sendFrom returns without waiting, so each
        // caller either waits on isFinishing or checks a dialog.
        shadowOf(editor).clickMenuItem(R.id.action_send);
        return editor;
    }

    /** Hands the file to the editor as the picker or recorder it started would, and waits for its upload. */
    private static void attach(ForumAnswerOrCommentActivity editor, File file) {
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        // receiveResult must be given the very intent the editor started, so that Robolectric
        // delivers the result with the matching request code.
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        LinearLayout attached = editor.findViewById(R.id.ll_wall_new_post_attached_documents);
        // Send becoming enabled again is taken as the end of the upload, and exactly one child in
        // the attachments row means the file was added once.
        idleUntil(() -> attached.getChildCount() == 1
                && ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_send).isEnabled(), 15000);
    }

    private static File file(Activity activity, String name, String content) throws Exception {
        // The three permissions are granted on the application's shadow before any attach or
        // record button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // getExternalFilesDir gives an app-specific Documents folder, so the test file needs no
        // shared-storage path.
        File file = new File(activity.getExternalFilesDir("Documents"), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private JsonObject answerBy(String pseudo) {
        // The first answer whose OwnerUser pseudo matches is returned. A null result means that
        // user has no answer on the question.
        for (JsonElement a : question(questionId).getAsJsonArray("Answers")) {
            if (pseudo.equals(a.getAsJsonObject().getAsJsonObject("OwnerUser").get("pseudo").getAsString())) return a.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aLearnerAnswersTheQuestion() throws Exception {
        RecyclerView list = detail("hugo.bernard@ecole.test", "Hugo2024!", false);
        ForumAnswerOrCommentActivity editor = sendFrom(list.getRootView().findViewById(R.id.tv_forum_answer_action), "Prix de vente moins coûts variables.");
        // The editor finishing marks the send as done, and only then is the answer read from the
        // server.
        idleUntil(editor::isFinishing, 10000);
        JsonObject answer = answerBy("Hugo B.");
        assertEquals("Prix de vente moins coûts variables.", answer.get("Body").getAsString());
        // An answer sent by a learner is stored uncertified.
        assertFalse(answer.get("IsCertified").getAsBoolean());
    }

    @Test
    public void aFileAttachedToAnAnswerOpensFromTheQuestion() throws Exception {
        RecyclerView list = detail("hugo.bernard@ecole.test", "Hugo2024!", false);
        ForumAnswerOrCommentActivity editor = editorFrom(list.getRootView().findViewById(R.id.tv_forum_answer_action));
        File sheet = file(editor, "seuil.csv", "CA;charges fixes;taux de marge\n120000;30000;0.4\n");
        // iv_add_file starts the picker whose result attach() then supplies.
        editor.findViewById(R.id.iv_add_file).performClick();
        attach(editor, sheet);
        ((EditText) editor.findViewById(R.id.et_reply_comment_content)).setText("Voici mon tableur.");
        shadowOf(editor).clickMenuItem(R.id.action_send);
        idleUntil(editor::isFinishing, 10000);
        JsonObject document = answerBy("Hugo B.").getAsJsonArray("documentList").get(0).getAsJsonObject();
        assertEquals("seuil.csv", document.get("name").getAsString());

        // Reopening the question shows the answer with its document. Clicking the document must
        // fire ACTION_VIEW on exactly the urlPath the server stored.
        RecyclerView again = open(questionId, false);
        LinearLayout documents = row(again, "seuil.csv").findViewById(R.id.ll_container_attached_documents_question_answer_forum);
        documents.getChildAt(0).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(document.get("urlPath").getAsString(), view.getDataString());
    }

    @Test
    public void theTrainerAnswersWithARecordingThatPlaysInTheQuestion() throws Exception {
        RecyclerView list = detail("claire.moreau@ecole.test", "Claire2024!", true);
        ForumAnswerOrCommentActivity editor = editorFrom(list.getRootView().findViewById(R.id.tv_forum_answer_action));
        File recording = file(editor, "reponse.webm", "webm audio data of the trainer's answer");
        // Storage is set as mounted before the audio button is tapped, while the test that follows
        // sets it unmounted to show the recorder refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        editor.findViewById(R.id.iv_add_audio).performClick();
        attach(editor, recording);
        EditText text = editor.findViewById(R.id.et_reply_comment_content);
        // Attaching a recording fills the body with the auto_answer_audio_formateur text, so this
        // answer needs no typed body.
        assertEquals(editor.getString(R.string.auto_answer_audio_formateur), text.getText().toString());
        shadowOf(editor).clickMenuItem(R.id.action_send);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idleUntil(editor::isFinishing, 10000);
        JsonObject answer = answerBy("Claire Moreau");
        assertFalse(answer.get("IsCertified").getAsBoolean());
        assertEquals("reponse.webm", answer.getAsJsonArray("documentList").get(0).getAsJsonObject().get("name").getAsString());
        // The local recording file must be gone once the answer has been sent.
        assertFalse(recording.exists());

        RecyclerView again = open(questionId, true);
        // The row is found by its auto-filled text, and its audio container must hold exactly one
        // child.
        ViewGroup audio = row(again, editor.getString(R.string.auto_answer_audio_formateur)).findViewById(R.id.tv_attached_audio_comment_layout);
        assertEquals(1, audio.getChildCount());
    }

    @Test
    public void withoutStorageTheRecorderDoesNotOpenAndTheTrainerIsTold() throws Exception {
        RecyclerView list = detail("claire.moreau@ecole.test", "Claire2024!", true);
        ForumAnswerOrCommentActivity editor = editorFrom(list.getRootView().findViewById(R.id.tv_forum_answer_action));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        editor.findViewById(R.id.iv_add_audio).performClick();
        // The message is searched for among the texts of the dialog's decor view rather than by a
        // view id. No activity may have been started.
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Espace de stockage indisponible"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anEmptyAnswerIsNotSent() throws Exception {
        RecyclerView list = detail("hugo.bernard@ecole.test", "Hugo2024!", false);
        ForumAnswerOrCommentActivity editor = sendFrom(list.getRootView().findViewById(R.id.tv_forum_answer_action), "");
        // An empty body is refused with an error dialog before anything is sent: the editor stays
        // open and the question still has only its first answer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.dialog_message_forum_post_error_no_message_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(editor.isFinishing());
        assertEquals(1, question(questionId).getAsJsonArray("Answers").size());
    }

    @Test
    public void theTrainersAnswerIsCertifiedWhenSheSaysSo() throws Exception {
        RecyclerView list = detail("claire.moreau@ecole.test", "Claire2024!", true);
        ForumAnswerOrCommentActivity editor = sendFrom(list.getRootView().findViewById(R.id.tv_forum_answer_action), "Charges fixes divisées par le taux de marge.");
        AlertDialog certify = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the trainer's list certifies the answer before it is sent.
        certify.getListView().performItemClick(null, 0, 0);
        idleUntil(editor::isFinishing, 10000);
        assertTrue(answerBy("Claire Moreau").get("IsCertified").getAsBoolean());
    }

    @Test
    public void aCommentOnAnAnswerGoesUnderThatAnswer() throws Exception {
        RecyclerView list = detail("hugo.bernard@ecole.test", "Hugo2024!", false);
        // The add-comment action is taken from the row that shows the first answer's text, so the
        // comment must be stored in that answer's ForumComments, owned by the commenter.
        ForumAnswerOrCommentActivity editor = sendFrom(row(list, LEAS_ANSWER).findViewById(R.id.tv_cell_adapter_question_answer_add_comment_action), "Merci Léa !");
        idleUntil(editor::isFinishing, 10000);
        JsonObject comment = answerBy("Léa M.").getAsJsonArray("ForumComments").get(0).getAsJsonObject();
        assertEquals("Merci Léa !", comment.get("content").getAsString());
        assertEquals("Hugo B.", comment.getAsJsonObject("OwnerUser").get("pseudo").getAsString());
    }
}
