package com.draledex.lib.ui;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draledex.lib.ui.mainActivity.MainActivity;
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

import java.util.ArrayList;
import java.util.List;

/** The login job, against the school's stub server: from the launcher to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashVideoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    private static SplashVideoActivity loginForm() {
        ActivityController<SplashVideoActivity> c = Robolectric.buildActivity(SplashVideoActivity.class).setup();
        idleUntil(() -> c.get().findViewById(R.id.login_button_mail).isShown(), 5000);
        return c.get();
    }

    private static void logIn(SplashVideoActivity splash, String mail, String password) {
        ((EditText) splash.findViewById(R.id.userMail)).setText(mail);
        ((EditText) splash.findViewById(R.id.userPass)).setText(password);
        splash.findViewById(R.id.login_button_mail).performClick();
    }

    @Test
    public void wrongPasswordShowsTheErrorMessage() {
        SplashVideoActivity splash = loginForm();
        logIn(splash, "lea.martin@ecole.test", "wrong");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.dialog_message_login_failed_ACCOUNT_NOT_FOUND), message.getText().toString());
    }

    @Test
    public void rightPasswordReachesTheMainScreenWithTheUsersDrawer() {
        SplashVideoActivity splash = loginForm();
        logIn(splash, "lea.martin@ecole.test", "Lea2024!");
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        TestSupport.bindAppServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ExpandableListView drawer = main.findViewById(R.id.navigationmenu);
        idleUntil(() -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getGroupCount() > 0, 10000);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            View row = drawer.getExpandableListAdapter().getGroupView(i, false, null, drawer);
            entries.add(texts(row));
        }
        String all = String.join("|", entries);
        assertTrue(all, all.contains("Accueil"));
        assertTrue(all, all.contains("My Teams"));
        assertTrue(all, all.contains("Déconnexion"));
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        }
        return b.toString();
    }
}
