/*
 * Runs the prospect sign-up form inside SplashVideoActivity against the stub server: signUpForm()
 * opens the form, fillAndSend() fills every field and submits, and shownAnswer() waits for the
 * answer dialog. Successful sign-ups are checked by logging in with the new address and getting a
 * prospect account; the refused and no-consent cases check the message shown and that the splash
 * stays. Each test starts logged out.
 */
package com.draledex.lib.ui.connection;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.SplashVideoActivity;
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
import org.robolectric.shadows.ShadowToast;


/** The prospect's demo sign-up, from the splash's "Découverte" tab. */
@RunWith(RobolectricTestRunner.class)
public class MailSubscribeFragmentTest {

    /**
     * Starts the stub server once for the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /** Logged out, once the earlier tests' requests (which set the session again) are over. */
    @Before
    public void loggedOut() {
        TestSupport.awaitEarlierRequests();
        UserLMS.disconnect(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits for the sign-up button to be on screen, opens the form and waits until its send button
     * exists in the fragment container, then returns the container.
     */
    private static View signUpForm(SplashVideoActivity splash) {
        idleUntil(() -> splash.findViewById(R.id.btn_show_register_prospect).isShown(), 5000);
        splash.findViewById(R.id.btn_show_register_prospect).performClick();
        View form = splash.findViewById(R.id.fragment_container);
        idleUntil(() -> form.findViewById(R.id.sendInfos) != null, 5000);
        return form;
    }

    /**
     * Fills every field with fixed values except the address, sets the consent box as asked, then
     * presses send.
     */
    private static void fillAndSend(View form, String mail, boolean consent) {
        type(form, R.id.userFirstname, "Lina");
        type(form, R.id.userLastname, "Morel");
        type(form, R.id.userMail, mail);
        type(form, R.id.userPass, "Decouverte2024");
        type(form, R.id.userPhone, "06 12 34 56 78");
        ((CheckBox) form.findViewById(R.id.checkBox_rgpd)).setChecked(consent);
        form.findViewById(R.id.sendInfos).performClick();
    }

    /**
     * Focuses each field before setting its text, as a user typing into it would.
     */
    private static void type(View form, int id, String text) {
        EditText field = form.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * Waits up to 15 seconds for a showing AlertDialog, since the answer follows a network
     * request, and returns its message text.
     */
    private static String shownAnswer() {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signUpCreatesAProspectAccountThatCanLogIn() throws Exception {
        ActivityController<SplashVideoActivity> splash = Robolectric.buildActivity(SplashVideoActivity.class).setup();
        // The nanoTime suffix gives each run a new address, so the server cannot refuse it as
        // already known.
        String mail = "lina.morel." + System.nanoTime() + "@exemple.test";
        fillAndSend(signUpForm(splash.get()), mail, true);

        assertEquals(splash.get().getString(R.string.dialog_message_subscription_success), shownAnswer());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button's click posted, after which the
        // splash is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());

        // Logging in with the new address and its password must return a prospect account.
        assertTrue(TestSupport.logIn(mail, "Decouverte2024", false).isProspect());
    }

    @Test
    public void aTurnOfTheScreenDuringTheSignUpStillCreatesTheAccount() throws Exception {
        ActivityController<SplashVideoActivity> splash = Robolectric.buildActivity(SplashVideoActivity.class).setup();
        String mail = "lina.morel." + System.nanoTime() + "@exemple.test";
        fillAndSend(signUpForm(splash.get()), mail, true);
        // Recreating the activity right after sending turns the screen mid-request; the test then
        // waits for pending requests and idles the looper before checking that the account exists.
        splash.recreate();
        TestSupport.awaitEarlierRequests();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TestSupport.logIn(mail, "Decouverte2024", false).isProspect());
    }

    @Test
    public void anAddressAlreadyKnownIsRefused() {
        SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
        // This address already has an account, so the server refuses it and the splash stays open.
        fillAndSend(signUpForm(splash), "lea.martin@ecole.test", true);
        assertEquals(splash.getString(R.string.dialog_message_subscription_failed), shownAnswer());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void withoutConsentNothingIsSent() {
        SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
        // Without consent only a toast asking to accept the confidentiality rules appears, and no
        // answer dialog is showing.
        fillAndSend(signUpForm(splash), "sans.consentement@exemple.test", false);
        assertEquals(splash.getString(R.string.accept_confidentiality_rules), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
