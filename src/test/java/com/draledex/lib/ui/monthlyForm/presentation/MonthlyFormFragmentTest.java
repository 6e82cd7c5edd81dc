/*
 * Drives the monthly questionnaire dialog fragment as it appears over MainActivity after a
 * programmatic login, against the stub server started once for the class. The `main` field holds
 * the current activity controller; `form`, `pager` and `page` read the fragment, its ViewPager2
 * and the settled page from it. The `click` and `rate` helpers wait until a view is usable or the
 * pager is idle before acting, so every step follows the asynchronous paging. Tests fill pages,
 * send or leave the form, and check the dialogs, the stored outcome in default SharedPreferences
 * and, through HTTP GETs, what the server recorded.
 */
package com.draledex.lib.ui.monthlyForm.presentation;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The monthly questionnaire as it pops up over the home screen of a learner whose form is due:
 * its pages, the answers reaching the school's server, and the ways it ends. Léa's form is only
 * filled, never sent; the learners whose answers get recorded are stubs/stubserver/monthly.json's.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyFormFragmentTest {

    /**
     * Next and Send belong to the fragment's own layout, not to a page, so one view serves every
     * page.
     */
    private static final int NEXT = R.id.monthlyform_pageview_component_next_button;
    private static final int SEND = R.id.monthlyform_pageview_component_send_button;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /**
     * Shared by the static helpers; each openForm call replaces it, and recreation in a test keeps
     * the same controller.
     */
    private static ActivityController<MainActivity> main;

    /** Logs in and opens the home screen, over which the form pops up; returns the form once its first page shows. */
    private static MonthlyFormFragment openForm(String email, String password) throws Exception {
        // The login and service binding must come before the activity is built, because the form's
        // check runs as the home screen starts.
        TestSupport.logIn(email, password, false);
        TestSupport.bindAppServices();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the fragment, its view and a settled first page, with a limit of 30000.
        idleUntil(() -> form() != null && form().getView() != null && page(form()) != null, 30000);
        return form();
    }

    /**
     * Returns null once the dialog has been dismissed, which several tests wait for.
     */
    private static MonthlyFormFragment form() {
        return (MonthlyFormFragment) main.get().getSupportFragmentManager().findFragmentByTag(MonthlyFormFragment.FRAGMENT_TAG);
    }

    private static ViewPager2 pager(MonthlyFormFragment form) {
        return form.requireView().findViewById(R.id.monthlyform_pageview_component_viewpager2);
    }

    /** The page shown, once the pager has settled on it. */
    private static View page(MonthlyFormFragment form) {
        ViewPager2 pager = pager(form);
        // While the pager is scrolling no page is returned, so callers keep waiting instead of
        // reading a page that is leaving.
        if (pager.getScrollState() != ViewPager2.SCROLL_STATE_IDLE) return null;
        // ViewPager2's first child is its internal RecyclerView; the holder for the current item
        // is null until that page is bound.
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
        return holder == null ? null : holder.itemView;
    }

    /** Shown, enabled and answering a tap: a page's buttons get their listener once the page is bound. */
    private static boolean usable(View v) {
        // Alpha 0 counts as hidden even when isShown holds. Checkboxes and radio buttons toggle on
        // click without an OnClickListener, so CompoundButton is accepted without one.
        return v.isShown() && v.isEnabled() && v.getAlpha() > 0 && (v.hasOnClickListeners() || v instanceof CompoundButton);
    }

    /** Clicks a view once the user can see and use it, then lets the pager settle. */
    private static void click(MonthlyFormFragment form, View v) {
        // Tapping before the page has bound its listener would do nothing, so the helper waits
        // until the view is usable.
        idleUntil(() -> usable(v), 10000);
        v.performClick();
        // After the click the helper waits for the pager to settle, so the next step reads the new
        // page.
        idleUntil(() -> page(form) != null, 5000);
    }

    private static void click(MonthlyFormFragment form, int id) {
        // The id is looked up in the fragment's view, which fits only views outside the pages,
        // such as Next and Send.
        click(form, form.requireView().findViewById(id));
    }

    /** Taps the given star of the page's rating bar, as a finger would. */
    private static void rate(MonthlyFormFragment form, int stars) {
        // The rating bar is found on the current page, which changes with every rating page.
        idleUntil(() -> page(form) != null && page(form).findViewById(R.id.mf_ratingBar) != null, 10000);
        RatingBar bar = page(form).findViewById(R.id.mf_ratingBar);
        // Aims at the middle of the wanted star within the padded width. For a bar 500 wide with
        // no padding and 5 stars, 2 stars gives 500 × 1.5 / 5 = 150, the centre of the second
        // star.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / bar.getNumStars();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down then an up at the same point, 50 apart, is handled by the bar as a tap that sets
        // the rating, as a finger would.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static CheckBox reason(MonthlyFormFragment form, String label) {
        LinearLayout reasons = page(form).findViewById(R.id.mf_contact_reasons_checkbox_layout);
        for (int i = 0; i < reasons.getChildCount(); i++) {
            // Every child of the reasons layout is cast to CheckBox; a child of another type would
            // throw here.
            CheckBox box = (CheckBox) reasons.getChildAt(i);
            if (label.equals(box.getText().toString())) return box;
        }
        // A missing label fails the test with the label named instead of returning null.
        throw new AssertionError("no reason " + label);
    }

    /** From the intro to the comment page: the five ratings, then the coaching question answered "no". */
    private static void answerUpToTheComment(MonthlyFormFragment form, int... stars) {
        // The intro page's start button leads to the first rating page.
        click(form, page(form).findViewById(R.id.mf_start));
        for (int s : stars) {
            rate(form, s);
            click(form, NEXT);
        }
        // Answering "no" needs no reason, so Next becomes available straight away.
        click(form, page(form).findViewById(R.id.mf_contact_by_Coach_no_radioButton));
        click(form, NEXT);
    }

    private static AlertDialog alert() {
        // Both the type and isShowing are checked, because an earlier, dismissed AlertDialog can
        // still be the latest one recorded.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static JsonElement get(String path) {
        Context c = RuntimeEnvironment.getApplication();
        // The request is a blocking GET on the monthly-form API URL, and its body is parsed as
        // JSON.
        return JsonParser.parseString(new HttpRequestManager().sendGetRequest(c, c.getString(R.string.PREFIX_API_MONTHLY_FORM_URL) + path, ""));
    }

    private static Map<Integer, String> responses(JsonObject submission) {
        Map<Integer, String> byQuestion = new HashMap<>();
        // Maps each response's idQuestion to its value string; a repeated id keeps the last value.
        for (JsonElement r : submission.getAsJsonArray("responsesList")) {
            byQuestion.put(r.getAsJsonObject().get("idQuestion").getAsInt(), r.getAsJsonObject().get("value").getAsString());
        }
        return byQuestion;
    }

    @Test
    public void answeringEveryPageSendsTheAnswersThenTheFormCloses() throws Exception {
        // This account is used only here, so its form starts unanswered and its submission is the
        // one the server returns.
        MonthlyFormFragment form = openForm("chloe.vasseur@ecole.test", "Chloe2024!");
        click(form, page(form).findViewById(R.id.mf_start));
        for (int stars : new int[]{5, 4, 3, 2, 1}) {
            rate(form, stars);
            click(form, NEXT);
        }
        click(form, page(form).findViewById(R.id.mf_contact_by_Coach_yes_radioButton));
        // With "yes" chosen, a reason must be ticked before Next is offered.
        click(form, reason(form, "Support de cours"));
        click(form, NEXT);
        ((EditText) page(form).findViewById(R.id.mf_comment_editText)).setText("Très bon mois, merci.");
        click(form, SEND);

        // After sending, the pager moves to item 8, the closing page with the done button.
        idleUntil(() -> pager(form).getCurrentItem() == 8 && page(form) != null, 15000);
        click(form, page(form).findViewById(R.id.mf_done_button));
        idleUntil(() -> form() == null, 5000);
        // A stored timestamp of -1 marks the form as answered, so it is not asked for again.
        assertEquals(-1L, prefs().getLong("monthlyform_fail_cause_time_stamp", 0));

        JsonObject sent = get("/v1/responses").getAsJsonObject();
        // The form id and version sent are 1 and 2, as given by the version-2 rules.
        assertEquals(1, sent.getAsJsonObject("form").get("id").getAsInt());
        assertEquals(2, sent.getAsJsonObject("form").get("version").getAsInt());
        assertEquals("ANDROID", sent.getAsJsonObject("source").get("osName").getAsString());
        Map<Integer, String> answers = responses(sent);
        // accueil, contenu, formateur, outils, accompagnement, in the order of the pages
        assertEquals("5", answers.get(1));
        assertEquals("4", answers.get(3));
        assertEquals("3", answers.get(2));
        assertEquals("2", answers.get(4));
        assertEquals("1", answers.get(5));
        // The coach answer and the reason checkboxes go as the strings "true" or "false", under
        // their own question ids.
        assertEquals("true", answers.get(6));
        assertEquals("true", answers.get(8));
        assertEquals("false", answers.get(7));
        // The comment is sent as typed, under question id 15.
        assertEquals("Très bon mois, merci.", answers.get(15));
        // After a successful send the server no longer asks for the form.
        assertFalse(get("/v1/monthlyForm").getAsJsonObject().get("show").getAsBoolean());
    }

    /** Answers sent meanwhile from another device: the server refuses the second ones, and the form ends as answered. */
    @Test
    public void answersAlreadySentFromElsewhereEndTheFormAsAnswered() throws Exception {
        MonthlyFormFragment form = openForm("lucas.meunier@ecole.test", "Lucas2024!");
        Context c = RuntimeEnvironment.getApplication();
        // Posts a competing submission with another source before this form is filled, so the
        // form's own send is refused as already submitted.
        new HttpRequestManager().sendPostRequest(c, c.getString(R.string.PREFIX_API_MONTHLY_FORM_URL) + "/v1/responses", "",
                "{\"source\":{\"osName\":\"IOS\",\"appCodeVersion\":\"7\"},\"form\":{\"id\":1,\"version\":2},"
                        + "\"responsesList\":[{\"idQuestion\":1,\"value\":\"2\"}]}");

        answerUpToTheComment(form, 5, 5, 5, 5, 5);
        click(form, SEND);
        AlertDialog dialog = alert();
        // The refusal is shown as an alert whose message contains the "already submitted" text.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("déjà été soumis"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> form() == null, 5000);
        // An already-submitted refusal is stored as answered, like a success.
        assertEquals(-1L, prefs().getLong("monthlyform_fail_cause_time_stamp", 0));
        // The server keeps the first submission: question 1 still holds that submission's value,
        // not the form's ratings.
        assertEquals("2", responses(get("/v1/responses").getAsJsonObject()).get(1));
    }

    @Test
    public void sendingOfflineEndsTheFormAsAConnectivityFailure() throws Exception {
        MonthlyFormFragment form = openForm("lea.martin@ecole.test", "Lea2024!");
        answerUpToTheComment(form, 3, 3, 3, 3, 3);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after the pages are filled, so only the send meets it.
        shadowOf(network).setActiveNetworkInfo(null);
        click(form, SEND);

        AlertDialog dialog = alert();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("n'a pas pu être enregistré"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> form() == null, 5000);
        assertEquals(2, prefs().getInt("monthlyform_fail_cause", -1)); // CONNECTIVITY: asked again at the next start
        // A connectivity failure stores its cause but no timestamp, so the hour's wait does not
        // apply.
        assertFalse(prefs().contains("monthlyform_fail_cause_time_stamp"));
    }

    @Test
    public void backClosesTheFormWithoutRecordingAnOutcome() throws Exception {
        MonthlyFormFragment form = openForm("lea.martin@ecole.test", "Lea2024!");
        Dialog dialog = form.requireDialog();
        // Back on the dialog closes the form without any outcome, leaving both preference keys
        // absent.
        dialog.onBackPressed();
        idleUntil(() -> form() == null, 5000);
        assertFalse(dialog.isShowing());
        assertFalse(prefs().contains("monthlyform_fail_cause_time_stamp"));
        assertFalse(prefs().contains("monthlyform_fail_cause"));
    }

    /**
     * Next is offered once the page is answered: a rating of at least one star, whose level is
     * then named; for the coach, "no", or "yes" with a reason. Send comes on the comment page once
     * every page is answered; the comment stops at 4000 characters, with a warning.
     */
    @Test
    public void eachPageLetsTheUserOnOnlyOnceAnswered() throws Exception {
        MonthlyFormFragment form = openForm("lea.martin@ecole.test", "Lea2024!");
        // The data-protection button opens an alert with the privacy text; it must be closed
        // before the form goes on.
        click(form, page(form).findViewById(R.id.data_protection_button));
        AlertDialog gdpr = alert();
        assertTrue(((TextView) gdpr.findViewById(android.R.id.message)).getText().toString().contains("Les informations recueillies sur ce formulaire"));
        gdpr.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        View next = form.requireView().findViewById(NEXT);
        click(form, page(form).findViewById(R.id.mf_start));
        // On a rating page with no stars yet, Next is disabled.
        assertFalse(next.isEnabled());
        idleUntil(() -> page(form) != null && page(form).findViewById(R.id.mf_helper).isShown(), 10000);
        rate(form, 2);
        // Two stars enable Next and show the level label for that rating.
        assertTrue(next.isEnabled());
        TextView level = page(form).findViewById(R.id.mf_rating_level);
        assertTrue(level.isShown());
        assertEquals("Pas satisfait", level.getText().toString());
        // Each of the next four rating pages starts with Next disabled again until it is rated.
        for (int i = 0; i < 4; i++) {
            click(form, NEXT);
            assertFalse(next.isEnabled());
            rate(form, 5);
        }
        // The fifth rating's Next leads to the coach page, where nothing is chosen yet.
        click(form, NEXT);
        assertFalse(next.isEnabled());
        click(form, page(form).findViewById(R.id.mf_contact_by_Coach_yes_radioButton));
        assertFalse(next.isEnabled());
        CheckBox exams = reason(form, "Passage des examens");
        // Ticking a reason enables Next, and unticking the same box disables it again.
        click(form, exams);
        assertTrue(next.isEnabled());
        click(form, exams);
        assertFalse(next.isEnabled());
        // Switching to "no" enables Next even though no reason is ticked.
        click(form, page(form).findViewById(R.id.mf_contact_by_Coach_no_radioButton));
        assertTrue(next.isEnabled());
        View send = form.requireView().findViewById(SEND);
        // Send is not usable before the comment page.
        assertFalse(usable(send));
        click(form, NEXT);
        assertTrue(usable(send));

        EditText comment = page(form).findViewById(R.id.mf_comment_editText);
        // Builds a 4010-character string of 'a' by replacing the NUL chars of a fresh char array.
        // The field keeps only 4000 of them and shows its warning.
        comment.setText(new String(new char[4010]).replace('\0', 'a'));
        assertEquals(4000, comment.getText().length());
        assertTrue(page(form).findViewById(R.id.mf_comment_warning_message_tv).isShown());
    }

    /** The learner leaves the app halfway and comes back: the form is where it was, answers included, and goes on. */
    @Test
    public void aFormLeftHalfwayIsFoundAgainOnReturn() throws Exception {
        MonthlyFormFragment form = openForm("lea.martin@ecole.test", "Lea2024!");
        click(form, page(form).findViewById(R.id.mf_start));
        rate(form, 4);
        click(form, NEXT);

        // Saving state and stopping mimics leaving the app; the same fragment instance is kept and
        // found again.
        main.pause().saveInstanceState(new Bundle()).stop();
        main.start().resume();
        idleUntil(() -> page(form) != null, 5000);
        // Item 0 is the intro and item 1 the first rating, so 2 is the page after the rated one.
        assertEquals(2, pager(form).getCurrentItem());
        click(form, form.requireView().findViewById(R.id.monthlyform_pageview_component_previous_button));
        // Going back shows the earlier four-star rating still set.
        assertEquals(4f, ((RatingBar) page(form).findViewById(R.id.mf_ratingBar)).getRating(), 0f);
        click(form, NEXT);
        rate(form, 3);
        click(form, NEXT);
        // Rating page 2 and going on reaches item 3, so the form continues normally after the
        // return.
        assertEquals(3, pager(form).getCurrentItem());
    }

    /** Turning the device rebuilds the screen: the same form comes back at its page, and still ends the way it should. */
    @Test
    public void formKeepsItsPageAndAnswersWhenTheScreenTurns() throws Exception {
        MonthlyFormFragment before = openForm("lea.martin@ecole.test", "Lea2024!");
        click(before, page(before).findViewById(R.id.mf_start));
        rate(before, 4);
        click(before, NEXT);

        // Recreation builds a new activity and a new fragment instance, so the form is looked up
        // again afterwards.
        main.recreate();
        idleUntil(() -> form() != null && form().getView() != null && page(form()) != null, 5000);
        MonthlyFormFragment form = form();
        assertEquals(2, pager(form).getCurrentItem());
        // The restored page 2 was never rated, so Next stays disabled there.
        assertFalse(form.requireView().findViewById(NEXT).isEnabled());
        click(form, form.requireView().findViewById(R.id.monthlyform_pageview_component_previous_button));
        assertEquals(4f, ((RatingBar) page(form).findViewById(R.id.mf_ratingBar)).getRating(), 0f);
        // On the rated page 1, Next is enabled again from the restored rating.
        assertTrue(form.requireView().findViewById(NEXT).isEnabled());

        // Back still closes the restored form, showing that the new instance ends like the
        // original.
        form.requireDialog().onBackPressed();
        idleUntil(() -> form() == null, 5000);
    }
}
