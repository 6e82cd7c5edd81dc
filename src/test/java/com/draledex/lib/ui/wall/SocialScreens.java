package com.draledex.lib.ui.wall;

import static com.studilib.TestSupport.idleUntil;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.studilib.R;
import com.studilib.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the wall and messenger tests share: the main screen on a drawer entry, another user's requests, the rows shown. */
public final class SocialScreens {

    private SocialScreens() {
    }

    /**
     * Logs the user in and stores the messenger's contacts and officials as the login screen does,
     * starts the main screen as the login does and taps the drawer entry.
     */
    public static MainActivity openFromDrawer(String email, String password, String entry) throws Exception {
        TestSupport.logIn(email, password, false);
        boolean[] done = new boolean[2];
        new ObservableTaskMessagerie(RuntimeEnvironment.getApplication(), 207, null, null, null).addObserver((o, arg) -> done[0] = true);
        new ObservableTaskMessagerie(RuntimeEnvironment.getApplication(), 205, null, null, null).addObserver((o, arg) -> done[1] = true);
        idleUntil(() -> done[0] && done[1], 10000);
        TestSupport.bindAppServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        tapDrawer(main, entry);
        return main;
    }

    /** Taps the drawer entry and waits for its screen. */
    public static void tapDrawer(MainActivity main, String entry) {
        ExpandableListView drawer = main.findViewById(R.id.navigationmenu);
        idleUntil(() -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getGroupCount() > 0, 10000);
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            View row = drawer.getExpandableListAdapter().getGroupView(i, false, null, drawer);
            if (entry.equals(((TextView) row.findViewById(R.id.submenu)).getText().toString())) {
                Fragment before = main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID);
                drawer.performItemClick(row, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
                idleUntil(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) != before, 5000);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + entry);
    }

    /** Another user's session on the school's server, apart from the app's own (UserLMS is left alone). */
    public static String token(String email, String password) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String body = "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}";
        return call(null, "POST", c.getString(R.string.LMS_LOGIN), body).getAsJsonObject().get("token").getAsString();
    }

    /** A request as the token's user; the answer's JSON (or an {"status": code} object on an error status). */
    public static JsonElement call(String token, String method, String path, String body) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        HttpURLConnection http = (HttpURLConnection) new URL(c.getString(R.string.PREFIX_LMS_URL) + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Content-Type", "application/json");
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (http.getResponseCode() != 200) return JsonParser.parseString("{\"status\":" + http.getResponseCode() + "}");
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
