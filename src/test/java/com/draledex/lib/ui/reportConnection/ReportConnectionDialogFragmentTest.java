/*
 * Tests the connection-time dialog opened from the toolbar's report-connection action. The test
 * waits for the menu item, clicks its action view, waits for the dialog fragment by tag, then for
 * the app time to be displayed, and only then triggers a manual sync. Once the button shows the
 * sent label, the recorded last sync date must be no earlier than the click and must be shown in
 * the default date-time format.
 */
package com.draledex.lib.ui.reportConnection;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.draledex.lib.utils.reportConnection.ReportConnection;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The connection-time summary of the action bar: its manual sync sends the time and dates the last sync. */
@RunWith(RobolectricTestRunner.class)
public class ReportConnectionDialogFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    @Test
    public void manualSyncSendsTheTimeAndShowsWhen() throws Exception {
        MainActivity main = MainScreen.open("nina.roussel@ecole.test", "Nina2024!");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The menu item may not exist right after the main screen opens, so it is polled for
        // before use.
        idleUntil(() -> toolbar.getMenu().findItem(R.id.action_report_connection) != null, 5000);
        toolbar.getMenu().findItem(R.id.action_report_connection).getActionView().performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(ReportConnectionDialogFragment.FRAGMENT_TAG) != null, 5000);
        View summary = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ReportConnectionDialogFragment.FRAGMENT_TAG)).requireView();
        TextView appTime = summary.findViewById(R.id.rc_temps_connexion_value);
        idleUntil(() -> appTime.getText().length() > 0, 5000);

        // Sleeping just over a second gives the session some connection time to send.
        Thread.sleep(1100); // some time of use to send
        long clicked = System.currentTimeMillis();
        TextView button = summary.findViewById(R.id.rc_synchro_temps_connexion_button);
        button.performClick();
        // The wait ends on either the sent or the error label, and the assertion then requires
        // sent, so a failed sync fails at once with the button text as its message instead of
        // running into the timeout.
        idleUntil(() -> button.getText().toString().contains(main.getString(R.string.rc_sent))
                || button.getText().toString().contains(main.getString(R.string.rc_sent_error)), 15000);
        assertTrue(button.getText().toString(), button.getText().toString().contains(main.getString(R.string.rc_sent)));

        long lastSync = ReportConnection.getInstance().getLastSyncDate();
        // A last sync date no earlier than the click shows the date was set by this sync and not
        // by an earlier one.
        assertTrue(lastSync >= clicked);
        TextView lastSyncLabel = summary.findViewById(R.id.rc_date_derniere_synchro_value);
        // The expected label is built with SimpleDateFormat.getDateTimeInstance in the default
        // locale, the same way the dialog is expected to format it.
        idleUntil(() -> lastSyncLabel.getText().toString().equals(SimpleDateFormat.getDateTimeInstance().format(new Date(lastSync))), 5000);
    }
}
