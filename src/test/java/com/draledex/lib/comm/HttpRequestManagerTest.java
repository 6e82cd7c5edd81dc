/*
 * Sends real requests through HttpRequestManager to LMS endpoints built from string resources.
 * With a valid login, a GET of the private profile returns JSON holding the logged-in email; with
 * the session token overwritten, GET and POST both answer a string starting with {"ERROR":", and a
 * login POST with a wrong password answers text containing ACCOUNT_NOT_FOUND.
 */
package com.draledex.lib.comm;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draledex.lib.data.profile.UserLMS;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP transport every request task goes through. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Full URL is the PREFIX_LMS_URL string followed by the path string whose resource id is
     * given.
     */
    private String url(int path) {
        return context.getString(R.string.PREFIX_LMS_URL) + context.getString(path);
    }

    @Test
    public void aRequestToTheLmsCarriesTheSession() throws Exception {
        TestSupport.logIn("claire.moreau@ecole.test", "Claire2024!", false);
        String profile = new HttpRequestManager().sendGetRequest(context, url(R.string.LMS_GET_PRIVATE_PROFILE_INFO), "");
        // The body is passed as the assertion message so a failure shows what the server answered.
        assertTrue(profile, profile.contains("\"email\":\"claire.moreau@ecole.test\""));
    }

    @Test
    public void aRefusedRequestAnswersTheErrorTheCallersLookFor() throws Exception {
        TestSupport.logIn("claire.moreau@ecole.test", "Claire2024!", false);
        // Overwriting the token on the shared UserLMS instance makes the following requests go out
        // with a session the server rejects, without logging out.
        UserLMS.getInstance(context).mToken = "expired";
        HttpRequestManager http = new HttpRequestManager();
        assertTrue(http.sendGetRequest(context, url(R.string.LMS_GET_PRIVATE_PROFILE_INFO), "").startsWith("{\"ERROR\":\""));
        assertTrue(http.sendPostRequest(context, url(R.string.LMS_POST_NOTIFICATION_READED), "", "[]").startsWith("{\"ERROR\":\""));
        // The login request is checked by content only: the answer must name ACCOUNT_NOT_FOUND,
        // not merely start with the error prefix.
        String login = http.sendPostRequest(context, url(R.string.LMS_LOGIN), "", "{\"email\":\"claire.moreau@ecole.test\",\"password\":\"faux\"}");
        assertTrue(login, login.contains("ACCOUNT_NOT_FOUND"));
    }
}
