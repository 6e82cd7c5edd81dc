/*
 * Drives the catalogue screen after a login, using the service bindings the app needs. catalogue
 * builds the activity and returns its main layout. tap waits for a text and then clicks the item
 * that holds it, because each level loads only after the previous tap. One test walks a category,
 * a sub-category and then a course, and checks the reader intent that starts. The other breaks the
 * session token so the first load fails, restores it, and uses the error dialog's retry.
 */
package com.draledex.lib.ui.mediastore.elephorm;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.mediastore.Views;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Elephorm catalogue that the library's Elephorm card opens: categories, sub-categories, then courses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class ElephormActivityTest {

    private static View catalogue() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        TestSupport.bindAppServices();
        return Robolectric.buildActivity(ElephormActivity.class).setup().get().findViewById(R.id.elephorm_main_layout);
    }

    private static void tap(View screen, String text) {
        // Without this wait the lookup would run before the level has loaded; the click goes to
        // the whole item, not to the text view.
        idleUntil(() -> !Views.withText(screen, text).isEmpty(), 10000);
        Views.itemOf(Views.text(screen, text)).performClick();
    }

    @Test
    public void categoryThenSubCategoryListsItsCoursesNewestFirstAndACourseOpensItsReader() throws Exception {
        View screen = catalogue();
        tap(screen, "Bureautique");
        Views.text(screen, "Graphisme");
        tap(screen, "Excel");
        idleUntil(() -> !Views.withText(screen, "Excel : les bases").isEmpty(), 10000);
        String shown = Views.all(screen);
        // The course titles must come in this order, newest first.
        assertTrue(shown, shown.matches(".*Excel : tableaux croisés dynamiques\\|.*Excel : les macros VBA\\|.*Excel : les bases\\|.*"));
        // the level fills the screen: its cards are as wide as the catalogue
        assertEquals(screen.getWidth(), ((View) Views.itemOf(Views.text(screen, "Excel : les bases")).getParent()).getWidth());

        // findViewById returns the first title_training view in the hierarchy, so this opens
        // whichever course is listed first.
        Views.itemOf(screen.findViewById(R.id.title_training)).performClick();
        // The reader starts after the click has been processed, so the test polls for it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ElephormCourseContentActivity.class.getName(), reader.getComponent().getClassName());
        // Course id extra that the reader reads; the course reader test passes the same value.
        assertEquals("9781234500028", reader.getStringExtra("id_course"));
    }

    @Test
    public void catalogueThatFailsToLoadOffersRetry() throws Exception {
        UserLMS user = TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        String token = user.mToken;
        // The original token is kept so it can be restored; "expired" makes the first catalogue
        // load fail.
        user.mToken = "expired";
        TestSupport.bindAppServices();
        View screen = Robolectric.buildActivity(ElephormActivity.class).setup().get().findViewById(R.id.elephorm_main_layout);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog error = ShadowDialog.getLatestDialog();
        // The error dialog must offer both leaving and retrying.
        Views.text(error.getWindow().getDecorView(), "Quitter");
        // Restoring the token before tapping retry lets the second load succeed.
        user.mToken = token;
        Views.text(error.getWindow().getDecorView(), "Réessayer").performClick();
        idleUntil(() -> !Views.withText(screen, "Bureautique").isEmpty(), 10000);
    }
}
