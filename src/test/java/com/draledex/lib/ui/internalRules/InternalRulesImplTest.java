/*
 * Logs in accounts that still have to accept the internal rules, builds MainActivity and waits for
 * the dialog fragment tagged "InternalRulesFragment" to show. accept checks the local page in the
 * dialog's WebView and that the switch enables OK, then confirms. mustAccept then asks the server
 * directly whether acceptance is still required. The second test shows the dialog in two
 * MainActivity instances for one account and accepts in both in turn. It requires that both
 * dialogs close and that no AlertDialog appears.
 */
package com.draledex.lib.ui.internalRules;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The internal rules dialog that MainActivity shows to a learner who has not accepted them yet. */
@RunWith(RobolectricTestRunner.class)
public class InternalRulesImplTest {

    /**
     * The server is started once for the class, before any login.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    private static DialogFragment rulesDialog(MainActivity main) {
        // The fragment can be added before its dialog exists, so the wait also requires a dialog
        // that is showing. Up to 15 seconds.
        idleUntil(() -> {
            DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InternalRulesFragment");
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        }, 15000);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InternalRulesFragment");
    }

    private static void accept(DialogFragment rules) {
        Dialog dialog = rules.getDialog();
        // The rules come from a packaged asset page, not from the server.
        assertEquals("file:///android_asset/reglementInterieurV2.html", shadowOf((WebView) dialog.findViewById(R.id.ir_webview)).getLastLoadedUrl());
        Button ok = dialog.findViewById(R.id.ir_ok_button);
        // OK stays disabled until the switch is checked, so the switch must be set before the
        // click.
        assertFalse(ok.isEnabled());
        ((CompoundButton) dialog.findViewById(R.id.ir_switch)).setChecked(true);
        assertTrue(ok.isEnabled());
        ok.performClick();
    }

    /**
     * Returns the raw response body of the server's check for this user id, which is "false" once
     * acceptance is recorded.
     */
    private static String mustAccept(int userId) {
        Context c = RuntimeEnvironment.getApplication();
        return new HttpRequestManager().sendGetRequest(c, c.getString(R.string.PREFIX_LMS_URL)
                + "api/connection/user/" + userId + "/MustUserAcceptInternalRules", "");
    }

    @Test
    public void rulesAcceptedWithTheSwitchAndOkReachTheServerAndCloseTheDialog() throws Exception {
        UserLMS user = TestSupport.logIn("yanis.girard@ecole.test", "Yanis2024!", false);
        TestSupport.bindAppServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment rules = rulesDialog(main);
        // The dialog cannot be cancelled, so back or a touch outside cannot dismiss it without
        // acceptance.
        assertFalse(rules.isCancelable());

        accept(rules);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("InternalRulesFragment") == null, 10000);
        // Acceptance must reach the server, not only close the dialog.
        assertEquals("false", mustAccept(user.mId));
    }

    @Test
    public void rulesAcceptedMeanwhileOnAnotherScreenCloseTheDialogWithoutError() throws Exception {
        TestSupport.logIn("emma.roche@ecole.test", "Emma2024!", false);
        TestSupport.bindAppServices();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment firstRules = rulesDialog(first);
        // The second activity is built while the first dialog is still open, so both ask the
        // server before either one accepts.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment secondRules = rulesDialog(second);

        accept(firstRules);
        idleUntil(() -> first.getSupportFragmentManager().findFragmentByTag("InternalRulesFragment") == null, 10000);
        // When the second dialog accepts, the server already holds the first acceptance, and this
        // screen must still close its dialog.
        accept(secondRules);
        idleUntil(() -> second.getSupportFragmentManager().findFragmentByTag("InternalRulesFragment") == null, 10000);
        // Neither acceptance may show an androidx AlertDialog, such as an error message.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof androidx.appcompat.app.AlertDialog));
    }
}
