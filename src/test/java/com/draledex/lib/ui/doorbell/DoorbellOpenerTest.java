/*
 * Tests the bug-report entry of the main drawer. Clicking it asks for permissions. Granting them
 * leads to a form dialog whose message is sent to the feedback service with the extracted logs
 * attached. The test then reads the feedback back from the service and checks the message, email,
 * login flag and log attachment. A second test checks that a permission answer with no results
 * asks nothing again. java.vm.name is switched to "Dalvik" for the whole class and restored after
 * it.
 */
package com.draledex.lib.ui.doorbell;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * "Signaler un bug" from the drawer: the logs go up to the feedback service, then the report refers
 * to them. Retrofit hands its answers to the main thread only on Android's VM, which it recognises
 * by java.vm.name "Dalvik"; this class gets a sandbox of its own (its own Retrofit classes), where
 * the property says so before Retrofit is first loaded, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class DoorbellOpenerTest {

    /**
     * Holds the JVM's own java.vm.name, so that it can be restored when the class ends.
     */
    private static String sVmName;

    /**
     * Starts the stub server and sets the property once, before any test loads Retrofit in this
     * class's sandbox.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
        sVmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Puts the saved VM name back, so later classes in the same JVM see the real value.
     */
    @AfterClass
    public static void jvm() {
        System.setProperty("java.vm.name", sVmName);
    }

    @Test
    public void bugReportIsSentWithTheExtractedLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = MainScreen.open("nina.roussel@ecole.test", "Nina2024!");
        // Choosing the bug-report menu item makes the activity request permissions, which the
        // shadow activity records.
        MainScreen.click(main, MainActivity.MENU_NAME_DOORBEL);

        // No system permission dialog runs here, so the test grants the recorded permissions on
        // the shadow application and delivers the result itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Two granted results are passed, one for each permission in a two-permission request.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The form shows only after the logs are extracted, so the test waits up to 15 s for a
        // showing AlertDialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message field has no id that the test uses here, so it is found by its hint anywhere
        // in the dialog's view tree.
        EditText message = findByHint(form.getWindow().getDecorView(), app.getString(R.string.doorbell_dialog_field_message_hint));
        message.setText("L'application se ferme à l'ouverture d'un PDF.");
        // Sending closes the form once the report is accepted. The success toast is checked only
        // after the dialog has gone.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !form.isShowing(), 15000);
        assertEquals(app.getString(R.string.doorbell_submit_success), ShadowToast.getTextOfLatestToast());

        // Reads the whole feedback list from the feedback API, with the application id and key
        // from the string resources.
        JsonArray reports = JsonParser.parseString(new HttpRequestManager().sendGetRequest(app,
                app.getString(R.string.URL_DOORBELL_API) + "applications/" + app.getString(R.string.doorbel_id) + "/feedback?key=" + app.getString(R.string.doorbel_key), "")).getAsJsonArray();
        // The last entry of the list is taken as the report just sent.
        JsonObject report = reports.get(reports.size() - 1).getAsJsonObject();
        assertEquals("L'application se ferme à l'ouverture d'un PDF.", report.get("message").getAsString());
        assertEquals("nina.roussel@ecole.test", report.get("email").getAsString());
        assertTrue(report.getAsJsonObject("properties").get("loggedIn").getAsBoolean());
        JsonObject log = report.getAsJsonArray("attachments").get(0).getAsJsonObject();
        // The first attachment is the log file. Both its name prefix and the start of its content
        // are checked, with the actual value as the assertion message.
        assertTrue(log.get("name").getAsString(), log.get("name").getAsString().startsWith("LOGS_TRACE_"));
        assertTrue(log.get("content").getAsString(), log.get("content").getAsString().startsWith("User ID          : 113"));
    }

    /** A request cancelled before the user answered (no results) is no answer: nothing is asked again. */
    @Test
    public void aCancelledPermissionRequestIsNotAskedAgain() throws Exception {
        // No permission is granted in this test, and it starts the same way as the one above.
        MainActivity main = MainScreen.open("nina.roussel@ecole.test", "Nina2024!");
        MainScreen.click(main, MainActivity.MENU_NAME_DOORBEL);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Empty permission and result arrays stand for a request cancelled before the user
        // answered.
        main.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        // assertSame on the recorded request shows that no new permission request was made.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    /**
     * Searches depth-first through the view tree and returns the first EditText whose hint equals
     * the text, or null when none matches.
     */
    private static EditText findByHint(View v, String hint) {
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findByHint(((ViewGroup) v).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }
}
