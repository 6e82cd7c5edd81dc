/*
 * Checks UserLMS persistence. After a login, UserLMS.init rebuilds a connected session with the
 * same token, id, pseudo, one promotion and access. A saved record holding only mail, password and
 * token under user_lms_data is still readable after two inits. After disconnect, the parcours
 * store is empty and the instance reports not connected.
 */
package com.draledex.lib.data.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.draledex.lib.data.provider.Parcours;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's session: kept across a restart, dropped on logout. */
@RunWith(RobolectricTestRunner.class)
public class UserLMSTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theSessionAndProfileSurviveARestart() throws Exception {
        UserLMS user = TestSupport.logIn("ines.petit@ecole.test", "Ines2024!", false);
        // init rebuilds the user from saved state, as on a fresh start of the app.
        UserLMS restarted = UserLMS.init(context);
        assertTrue(restarted.isConnected());
        assertEquals(user.mToken, restarted.mToken);
        assertEquals(Integer.valueOf(103), restarted.mId);
        assertEquals("Inès P.", restarted.mPseudo);
        assertEquals(1, restarted.mPromotions.size());
        assertTrue(restarted.hasAcces());
    }

    @Test
    public void aSessionSavedByTheOlderVersionSurvivesTwoStarts() {
        // commit writes synchronously, so the init calls below read this minimal record.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
                .putString("user_lms_data", "{\"mMail\":\"ines.petit@ecole.test\",\"mPassword\":\"Ines2024!\",\"mToken\":\"jeton-v1\"}").commit();
        // The result of the first init is ignored; the second must still find the saved token, so
        // the first init has to leave a readable record behind.
        UserLMS.init(context);
        assertEquals("jeton-v1", UserLMS.init(context).mToken);
    }

    @Test
    public void aLogoutEmptiesTheUsersDataAndSession() throws Exception {
        TestSupport.logIn("ines.petit@ecole.test", "Ines2024!", true);
        assertFalse(Parcours.ParcoursM.getAllParcours(context).isEmpty());
        // Preferences are cleared before disconnect, so the course data must be emptied by
        // disconnect itself, not found through the saved session.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        UserLMS.disconnect(context);
        assertTrue(Parcours.ParcoursM.getAllParcours(context).isEmpty());
        assertFalse(UserLMS.getInstance(context).isConnected());
    }
}
