package com.draledex.lib.ui.monthlyForm;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.draledex.lib.ui.monthlyForm.presentation.MonthlyFormFragment;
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

/**
 * Whether the monthly form pops up when a screen of the app opens (here the home screen, as after
 * the login): once, for a learner whose form is due; not for one who answered or who is no
 * learner, not within an hour of a failure unless the failure was the network, and not offline.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyFormFragmentComponentTest {

    private static final long MINUTE = 60_000L;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static ActivityController<MainActivity> home(String email, String password) throws Exception {
        TestSupport.logIn(email, password, false);
        TestSupport.bindAppServices();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static MonthlyFormFragment form(ActivityController<MainActivity> main) {
        return (MonthlyFormFragment) main.get().getSupportFragmentManager().findFragmentByTag("MonthlyFormFragment");
    }

    private static boolean shown(ActivityController<MainActivity> main) {
        MonthlyFormFragment form = form(main);
        return form != null && form.getDialog() != null && form.getDialog().isShowing();
    }

    private static int formsShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.monthlyform_pageview_component_viewpager2) != null) n++;
        }
        return n;
    }

    /** Lets the home screen's own requests end; the form's check would have ended too. */
    private static void settle() {
        long end = System.currentTimeMillis() + 3000;
        idleUntil(() -> System.currentTimeMillis() > end, 5000);
    }

    private static void failure(int cause, long minutesAgo) {
        prefs().edit().putInt("monthlyform_fail_cause", cause)
                .putLong("monthlyform_fail_cause_time_stamp", System.currentTimeMillis() - minutesAgo * MINUTE).apply();
    }

    @Test
    public void dueLearnerGetsTheFormOverTheHomeScreen() throws Exception {
        ActivityController<MainActivity> main = home("lea.martin@ecole.test", "Lea2024!");
        idleUntil(() -> shown(main), 30000);
        assertTrue(form(main).requireView().findViewById(R.id.mf_start).isShown());
        assertFalse(prefs().contains("monthlyform_fail_cause_time_stamp"));
    }

    /** A screen made of several parts, the wall and its tabs, asks once: one form, not one per part. */
    @Test
    public void formPopsUpOnceOnAScreenOfSeveralParts() throws Exception {
        ActivityController<MainActivity> main = home("lea.martin@ecole.test", "Lea2024!");
        idleUntil(() -> formsShown() == 1, 30000);
        form(main).requireDialog().onBackPressed();
        idleUntil(() -> formsShown() == 0, 5000);

        MainScreen.click(main.get(), MainActivity.MENU_NAME_WALL);
        idleUntil(() -> formsShown() > 0, 30000);
        settle();
        assertEquals(1, formsShown());
    }

    /** The server's "no form" is kept as done, so later screens of this launch don't ask again. */
    @Test
    public void learnerWhoAnsweredAndTrainerGetNoForm() throws Exception {
        ActivityController<MainActivity> hugo = home("hugo.bernard@ecole.test", "Hugo2024!");
        idleUntil(() -> prefs().getLong("monthlyform_fail_cause_time_stamp", 0) == -1L, 30000);
        assertNull(form(hugo));

        prefs().edit().clear().commit();
        ActivityController<MainActivity> claire = home("claire.moreau@ecole.test", "Claire2024!");
        idleUntil(() -> prefs().getLong("monthlyform_fail_cause_time_stamp", 0) == -1L, 30000);
        assertNull(form(claire));
    }

    @Test
    public void aFailureHoldsTheFormForAnHourUnlessItWasTheNetwork() throws Exception {
        failure(1, 30); // SERVER, half an hour ago
        ActivityController<MainActivity> soon = home("lea.martin@ecole.test", "Lea2024!");
        settle();
        assertNull(form(soon));

        failure(1, 61);
        ActivityController<MainActivity> later = home("lea.martin@ecole.test", "Lea2024!");
        idleUntil(() -> shown(later), 30000);

        failure(2, 1); // CONNECTIVITY, a minute ago
        ActivityController<MainActivity> back = home("lea.martin@ecole.test", "Lea2024!");
        idleUntil(() -> shown(back), 30000);
    }

    @Test
    public void offlineStartRecordsANetworkFailureAndShowsNothing() throws Exception {
        TestSupport.logIn("lea.martin@ecole.test", "Lea2024!", false);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        TestSupport.bindAppServices();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, prefs().getInt("monthlyform_fail_cause", -1));
        assertFalse(prefs().contains("monthlyform_fail_cause_time_stamp"));
        settle();
        assertNull(form(main));
    }

    /** The server refuses the check (here a session it no longer knows): the failure starts the hour's wait. */
    @Test
    public void refusedCheckIsRecordedAsAFailureToWaitAfter() throws Exception {
        TestSupport.logIn("lea.martin@ecole.test", "Lea2024!", false).mToken = "jeton-inconnu";
        TestSupport.bindAppServices();
        long before = System.currentTimeMillis();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> prefs().getLong("monthlyform_fail_cause_time_stamp", 0) >= before, 30000);
        assertTrue(prefs().getInt("monthlyform_fail_cause", -1) != 2);
        assertNull(form(main));
    }

    /** A form ready before the screen is in the foreground waits for it. */
    @Test
    public void formReadyBeforeTheScreenIsResumedShowsOnceItIs() throws Exception {
        TestSupport.logIn("lea.martin@ecole.test", "Lea2024!", false);
        TestSupport.bindAppServices();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null);
        settle();
        assertNull(form(main));
        main.resume();
        idleUntil(() -> shown(main), 5000);
    }
}
