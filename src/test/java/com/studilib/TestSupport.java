package com.studilib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.parser.PlanningParser;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.services.downloads.DocumentDownloadService;
import com.google.gson.JsonParser;
import com.draledex.lib.services.signalR.SignalRService;
import com.draledex.lib.services.stats.TrackerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the school's stub server (stubs/stubserver), started once as a process of
 * its own unless one already listens, and a wait that lets the main looper run meanwhile.
 */
public final class TestSupport {
    public static final int PORT = 8642;
    private static Process sServer;

    private TestSupport() {
    }

    public static synchronized void startStubServer() throws Exception {
        if (sServer != null || listening()) return;
        File java = new File(System.getProperty("java.home"), "bin/java");
        sServer = new ProcessBuilder(java.getPath(), "-cp", System.getProperty("java.class.path"),
                "stubserver.SchoolServer").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> sServer.destroy()));
        BufferedReader out = new BufferedReader(new InputStreamReader(sServer.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.contains("listening")) break;
        }
        new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // drains the server's log
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Robolectric creates no service on bindService: this creates the app's bound services for
     * real, as Android would on the first bind, and hands their binders to the binding activities.
     */
    public static void bindAppServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> service : List.of(DocumentDownloadService.class, SignalRService.class, TrackerService.class)) {
            Intent intent = new Intent(app, service);
            IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), binder);
        }
    }

    /**
     * Waits until the earlier tests' requests are over: the session lives in a static of UserLMS,
     * which outlives a test, and a request still running would set it again.
     */
    public static void awaitEarlierRequests() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty(), 15000);
    }

    /**
     * Logs the user in the way the login screen does (LMS_LOGIN, then the private profile), once the
     * earlier tests' requests are over, so that UserLMS holds the token and the profile; with
     * courses, also stores the user's courses in the provider as the post-login chain does.
     */
    public static UserLMS logIn(String email, String password, boolean courses) throws Exception {
        startStubServer();
        awaitEarlierRequests();
        Context c = RuntimeEnvironment.getApplication();
        String prefix = c.getString(R.string.PREFIX_LMS_URL);
        UserLMS user = UserLMS.getInstance(c);
        user.mEmail = email;
        user.mPassword = password;
        HttpRequestManager http = new HttpRequestManager();
        String login = http.sendPostRequest(c, prefix + c.getString(R.string.LMS_LOGIN), "", user.getJSONLoginString());
        user.setNewToken(c, JsonParser.parseString(login).getAsJsonObject().get("token").getAsString());
        user.parseAndSaveUserInfos(http.sendGetRequest(c, prefix + c.getString(R.string.LMS_GET_PRIVATE_PROFILE_INFO), ""), c);
        if (courses) {
            PlanningParser.parseParcours(c, http.sendGetRequest(c, prefix + c.getString(R.string.LMS_GET_ALL_COURSES), ""));
        }
        return user;
    }

    /** The row of the list whose texts contain the text, laid out as shown; null when none is. */
    public static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
