/*
 * Drives the module detail screen under Robolectric and checks both what it shows and what reaches
 * the server. detail logs in, binds the app services, builds the activity with the module id extra
 * and waits for the first rows. card then finds a resource card by its title, and pickProgress
 * chooses an entry from the progress dialog that the card opens. Tests read the rendered text, or
 * poll Served for the server's copy of a resource until its progress or favourite flag changes.
 * The rating tests reuse detail, card and pickProgress, always in that order.
 */
package com.draledex.lib.ui.mediastore.detail;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.ui.courseopener.Readers;
import com.draledex.lib.ui.courseopener.readers.ReaderWebContentActivity;
import com.draledex.lib.ui.mediastore.Served;
import com.draledex.lib.ui.mediastore.Views;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A module's themes and resources, and the marks (progress, favourite) that the learner sends from them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class ModuleDetailActivityTest {

    /**
     * Module id passed as the "module_id" extra; several tests open it, and its rows include the
     * themes and resources that the first test matches.
     */
    static final String MODULE_111 = "1BTS MCO 2024-2026_11_111";

    /** The card of the resource with that title. */
    public static View card(RecyclerView list, String title) {
        // The match uses only the views with id tv_resource_title, so a theme header with the same
        // text does not count as a card.
        return Views.item(list, R.id.tv_resource_title, title);
    }

    /** Logs in and opens a module's detail as the module list does; returns its list once filled. */
    public static RecyclerView detail(String mail, String password, String moduleDbId) throws Exception {
        TestSupport.logIn(mail, password, true);
        // Services are bound after logging in and before the activity is built, because setup runs
        // the activity's start-up right away.
        TestSupport.bindAppServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleDetailActivity.class).putExtra("module_id", moduleDbId);
        // setup() takes the activity through create, start and resume, so its views exist once
        // get() returns.
        ModuleDetailActivity activity = Robolectric.buildActivity(ModuleDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_modules);
        // The list is empty until the module's data arrives; returning only after a row is
        // attached lets callers look up cards at once.
        idleUntil(() -> list.getChildCount() > 0, 10000);
        return list;
    }

    /** Taps the card's progress label and picks an entry of the dialog it opens. */
    public static void pickProgress(View card, String entry) {
        card.findViewById(R.id.tv_progression_selection).performClick();
        // Checking isShowing, not just the type, keeps an earlier dismissed AlertDialog that is
        // still the latest from being used.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            // Entries are matched by exact toString equality with the given label, for example "En
            // cours" or "Terminé".
            if (entry.equals(choices.getItemAtPosition(i).toString())) {
                // performItemClick needs a row view, so the adapter builds one for position i; i
                // is passed as both position and id.
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
                return;
            }
        }
        // No entry with that exact label fails the calling test.
        throw new AssertionError(entry + " not offered");
    }

    @Test
    public void moduleShowsItsThemesWithTheirResourcesByType() throws Exception {
        RecyclerView list = detail("lea.martin@ecole.test", "Lea2024!", MODULE_111);
        // Views.all is also the failure message; the pattern requires these texts in this order,
        // joined by "|", with anything in between: theme, type header, resource, and so on.
        assertTrue(Views.all(list), Views.all(list).matches(".*La création de valeur\\|.*Leçons\\|Introduction à la création de valeur\\|"
                + ".*Vidéos\\|La valeur ajoutée en 5 minutes\\|.*Les agents économiques\\|.*Leçons\\|Les agents économiques\\|"
                + ".*Exercices\\|Quiz : les agents économiques\\|.*"));
        View lesson = card(list, "Introduction à la création de valeur");
        Views.text(lesson, "3.5/4");
        Views.text(lesson, "Terminé");
        // The theme row is the item holding the theme's title text; its tb_done toggle must
        // already be checked when the screen opens.
        assertTrue(((ToggleButton) Views.itemOf(Views.text(list, "La création de valeur")).findViewById(R.id.tb_done)).isChecked());
    }

    @Test
    public void quizCardShowsTheBestScoreTheServerHolds() throws Exception {
        RecyclerView list = detail("lea.martin@ecole.test", "Lea2024!", MODULE_111);
        // The score arrives after the list itself, so the test waits for it separately.
        idleUntil(() -> !Views.withText(list, "80%").isEmpty(), 10000);
        // Asserts that the view holding "80%" belongs to the quiz card, not to another card.
        assertEquals(card(list, "Quiz : les agents économiques"), Views.itemOf(Views.text(list, "80%")));
    }

    /** Back from a quiz, its card shows the score of the answers that the quiz page sent. */
    @Test
    public void quizCardShowsTheScoreOnReturnFromTheQuiz() throws Exception {
        Readers.logIn();
        ModuleDetailActivity module = Readers.moduleOf("9803");
        Readers.tap(module, "Quiz : les méthodes");
        // Tapping the quiz starts the reader for a result; its intent is reused so the reader is
        // built with the exact extras the module sent.
        Intent started = shadowOf(module).getNextStartedActivityForResult().intent;
        ReaderWebContentActivity quiz = Robolectric.buildActivity(ReaderWebContentActivity.class, started).setup().get();
        Readers.stopFabTimer(quiz);
        String page = shadowOf(Readers.webView(quiz)).getLastLoadedUrl();
        // Posts the answers to the loaded page's URL, as the quiz page itself would.
        new HttpRequestManager().sendPostRequest(quiz, page, "", "q0=0&q1=1");
        // The "Quiz ended" console message is fed straight to the WebChromeClient, which is what
        // makes the reader set its result.
        shadowOf(Readers.webView(quiz)).getWebChromeClient().onConsoleMessage(new ConsoleMessage("Quiz ended", page, 1, ConsoleMessage.MessageLevel.LOG));

        // Hands the reader's result code and intent back to the module activity, as if the reader
        // had finished.
        shadowOf(module).receiveResult(started, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
        RecyclerView list = module.findViewById(R.id.recycler_view_modules);
        // The card shows 100% only after the module has handled that result.
        idleUntil(() -> !Views.withText(card(list, "Quiz : les méthodes"), "100%").isEmpty(), 10000);
    }

    @Test
    public void themeMarkedDoneMarksAllItsResourcesDoneOnTheServer() throws Exception {
        RecyclerView list = detail("hugo.bernard@ecole.test", "Hugo2024!", "1BTS MCO 2024-2026_12_121");
        ToggleButton done = Views.itemOf(Views.text(list, "Le tableau de bord")).findViewById(R.id.tb_done);
        done.performClick();
        // Marking the theme done must set progress 100 on both of its resources, 5006 and 5007, on
        // the server.
        idleUntil(() -> Served.resource(5006).get("progress").getAsInt() == 100 && Served.resource(5007).get("progress").getAsInt() == 100, 10000);
        // The toggle stays checked, so the server accepted the change rather than having it
        // undone.
        assertTrue(done.isChecked());
    }

    @Test
    public void resourceMarkedInProgressReachesTheServer() throws Exception {
        RecyclerView list = detail("hugo.bernard@ecole.test", "Hugo2024!", MODULE_111);
        pickProgress(card(list, "Les agents économiques"), "En cours");
        // "En cours" is stored on the server as progress 50.
        idleUntil(() -> Served.resource(5003).get("progress").getAsInt() == 50, 10000);
        // The card's label changes after the server update, so the test waits for it separately.
        idleUntil(() -> !Views.withText(card(list, "Les agents économiques"), "En cours").isEmpty(), 5000);
    }

    /** The heart plays a sound: Robolectric's media player needs to know the sound's length. */
    private static void sounds() {
        // Every sound source is reported as 400 ms long with no preparation delay, so the heart's
        // sound can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @Test
    public void heartTogglesTheFavouriteOnTheServer() throws Exception {
        sounds();
        RecyclerView list = detail("hugo.bernard@ecole.test", "Hugo2024!", MODULE_111);
        // The starting value is recorded so the test passes whichever way the flag starts.
        boolean before = Served.resource(5003).get("favorited").getAsBoolean();
        card(list, "Les agents économiques").findViewById(R.id.rl_favorited).performClick();
        idleUntil(() -> Served.resource(5003).get("favorited").getAsBoolean() != before, 10000);
    }

    @Test
    public void favouriteRefusedByTheServerIsUndone() throws Exception {
        sounds();
        RecyclerView list = detail("hugo.bernard@ecole.test", "Hugo2024!", MODULE_111);
        // Reads the flag from the local content provider, not from the server.
        boolean before = local("5004").mIsFavorited;
        // Replacing the stored token makes the server refuse the favourite request.
        UserLMS.getInstance(RuntimeEnvironment.getApplication()).mToken = "expired";
        card(list, "Quiz : les agents économiques").findViewById(R.id.rl_favorited).performClick();
        // The local flag flips at once, before any server reply.
        assertFalse(local("5004").mIsFavorited == before);
        // Once the refusal comes back, the local flag returns to its first value.
        idleUntil(() -> local("5004").mIsFavorited == before, 10000);
    }

    private static Resource local(String id) {
        return Resource.getResourceWithId(RuntimeEnvironment.getApplication().getContentResolver(), id, false);
    }
}
