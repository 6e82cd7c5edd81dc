/*
 * Drives the launcher activity through login against a stub server. A logged-out user gets the
 * form, and a saved session goes straight to the main screen. The form tests type into the fields
 * and click, then poll for the dialog or the next started activity, because login runs in the
 * background. The saved-session tests store a user before starting the activity. They check that
 * the silent login renews the token and profile, or, when the server refuses the stored password,
 * that the session is dropped and the form returns with the error dialog.
 */
package com.draledex.lib.ui;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Login and session restore, against the school's stub server: from the launcher to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashVideoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, so every test's requests reach the same stub.
        TestSupport.startStubServer();
    }

    /**
     * The app's session lives in a static of UserLMS, which outlives a test (and any request still
     * running sets it again): once the earlier tests' requests are over, each test starts logged out.
     */
    @Before
    public void loggedOut() {
        TestSupport.awaitEarlierRequests();
        UserLMS.disconnect(RuntimeEnvironment.getApplication());
    }

    private static SplashVideoActivity loginForm() {
        ActivityController<SplashVideoActivity> c = Robolectric.buildActivity(SplashVideoActivity.class).setup();
        // The login button is awaited for up to five seconds, because the form is not yet shown
        // when setup returns.
        idleUntil(() -> c.get().findViewById(R.id.login_button_mail).isShown(), 5000);
        return c.get();
    }

    private static void logIn(SplashVideoActivity splash, String mail, String password) {
        ((EditText) splash.findViewById(R.id.userMail)).setText(mail);
        ((EditText) splash.findViewById(R.id.userPass)).setText(password);
        // Clicking starts the login, and each test polls afterwards for the result.
        splash.findViewById(R.id.login_button_mail).performClick();
    }

    @Test
    public void wrongPasswordShowsTheErrorMessage() {
        SplashVideoActivity splash = loginForm();
        logIn(splash, "lea.martin@ecole.test", "wrong");
        // Waits for an AlertDialog that is showing. A dialog of another type, or one already
        // dismissed, does not count.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // A wrong password is answered with the account-not-found message.
        assertEquals(splash.getString(R.string.dialog_message_login_failed_ACCOUNT_NOT_FOUND), message.getText().toString());
    }

    @Test
    public void rightPasswordReachesTheMainScreenWithTheUsersDrawer() {
        SplashVideoActivity splash = loginForm();
        logIn(splash, "lea.martin@ecole.test", "Lea2024!");
        // peek leaves the intent in place, so the next line can take it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The main activity's services are bound before the activity is built from the captured
        // intent.
        TestSupport.bindAppServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ExpandableListView drawer = main.findViewById(R.id.navigationmenu);
        // The drawer adapter is filled asynchronously, so the test waits until it has groups
        // before reading the entries.
        idleUntil(() -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getGroupCount() > 0, 10000);
        // Joined with a bar so that one failure message shows every entry.
        String all = String.join("|", MainScreen.drawerEntries(main));
        assertTrue(all, all.contains("Accueil"));
        assertTrue(all, all.contains("My Teams"));
        assertTrue(all, all.contains("Déconnexion"));
    }

    /** A saved session skips the form: the main screen at once, then a silent login renews the stored token and the profile. */
    @Test
    public void savedSessionOpensTheMainScreenAndRenewsTheTokenSilently() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserLMS user = TestSupport.logIn("nina.roussel@ecole.test", "Nina2024!", false);
        String oldToken = user.mToken;
        // A stale pseudo is saved so the profile refresh can be seen replacing it.
        user.mPseudo = "Ancien pseudo";
        user.saveUserData(app);

        SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
        // Read at once without polling, because with a saved session the main screen is started
        // during setup.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Polls until the live session token differs from the one that was saved.
        idleUntil(() -> !oldToken.equals(UserLMS.getInstance(app).mToken), 15000);
        String saved = PreferenceManager.getDefaultSharedPreferences(app).getString("user_lms_data_v2", "");
        // The renewed token must also be written to the stored session under user_lms_data_v2.
        assertTrue(saved.contains(UserLMS.getInstance(app).mToken));
        // The pseudo from the server's profile must replace the stale one.
        idleUntil(() -> "Nina R.".equals(UserLMS.getInstance(app).mPseudo), 15000);
    }

    /** The server refuses the saved credentials: the session is dropped and the form comes back with the reason. */
    @Test
    public void refusedSilentLoginReturnsToTheFormWithTheReason() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserLMS user = TestSupport.logIn("nina.roussel@ecole.test", "Nina2024!", false);
        // The saved password no longer matches, so the silent login is refused.
        user.mPassword = "AncienMotDePasse1!";
        user.saveUserData(app);

        Robolectric.buildActivity(SplashVideoActivity.class).setup();
        // The main screen is still started first, before the server answers.
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The refusal then starts the launcher activity again, which the test waits for here.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashVideoActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(UserLMS.getInstance(app).isConnected());

        SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class, back).setup().get();
        assertTrue(splash.findViewById(R.id.login_button_mail).isShown());
        // The latest dialog carries the reason for the refusal.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.dialog_message_login_failed_ACCOUNT_NOT_FOUND), message.getText().toString());
    }
}
