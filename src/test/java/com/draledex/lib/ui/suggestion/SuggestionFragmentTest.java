/*
 * Checks that the drawer's suggestion entry puts SuggestionFragment into the main container and
 * that its WebView loads the full_url_suggestion resource formatted with the user's pseudo and
 * email.
 */
package com.draledex.lib.ui.suggestion;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Vos suggestions" from the drawer: the school's form, told who is writing. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    @Test
    public void theFormOpensWithTheUsersPseudoAndEmail() throws Exception {
        MainActivity main = MainScreen.open("nina.roussel@ecole.test", "Nina2024!");
        MainScreen.click(main, MainActivity.MENU_NAME_SUGGESTION);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) instanceof SuggestionFragment, 5000);
        WebView form = main.findViewById(R.id.webViewSection);
        // The expected URL is the string resource formatted with the pseudo as its first argument
        // and the email as its second, so swapping them would fail.
        assertEquals(main.getString(R.string.full_url_suggestion, "Nina R.", "nina.roussel@ecole.test"), shadowOf(form).getLastLoadedUrl());
    }
}
