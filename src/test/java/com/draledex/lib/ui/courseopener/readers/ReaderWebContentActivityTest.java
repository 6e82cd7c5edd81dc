/*
 * Covers the web document reader and the resource forum in its drawer. Document 9807 loads its
 * download URL in a DefaultReaderFragment, with a forum post list beside it, and the drawer button
 * opens the drawer at the end edge. Annales subject 9820 gets no forum fragment, and the button
 * only shows a locking toast. A question asked through the drawer must reach the server's forum
 * for the resource object.
 */
package com.draledex.lib.ui.courseopener.readers;

import static com.draledex.lib.ui.forum.ForumScreens.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.draledex.lib.ui.courseopener.Readers;
import com.draledex.lib.ui.forum.presentation.postlist.ForumPostsListFragment;
import com.studilib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The web document reader and the resource's forum in its drawer. */
@RunWith(RobolectricTestRunner.class)
public class ReaderWebContentActivityTest {

    /**
     * Runs before each test, because each reader open reads the provider and the forum calls the
     * server as the logged-in learner.
     */
    @Before
    public void logIn() throws Exception {
        Readers.logIn();
    }

    @Test
    public void theDocumentShowsInItsReaderAndTheButtonOpensTheResourcesForumInTheDrawer() {
        ReaderWebContentActivity reader = Readers.webReader("9807", "Bien s'organiser");
        // An ordinary web document gets the default reader fragment, and the WebView loads its
        // download URL as it is.
        assertTrue(reader.getSupportFragmentManager().findFragmentById(R.id.container_mctivity_module) instanceof DefaultReaderFragment);
        assertEquals(Readers.document("9807").mDownloadUrl, shadowOf(Readers.webView(reader)).getLastLoadedUrl());
        // The forum list lives in a second container, the one inside the drawer.
        assertTrue(reader.getSupportFragmentManager().findFragmentById(R.id.container_activity) instanceof ForumPostsListFragment);

        DrawerLayout drawer = reader.findViewById(R.id.drawer_layout);
        // After the click, 1 s of looper time lets the drawer start opening. computeScroll then
        // makes it settle, and a final idle runs what the settling posted.
        reader.findViewById(R.id.fab_drawer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void anAnnalesSubjectKeepsTheForumLocked() {
        // For the annales subject the forum container stays empty.
        ReaderWebContentActivity reader = Readers.webReader("9820", "Sujet 2025");
        assertNull(reader.getSupportFragmentManager().findFragmentById(R.id.container_activity));

        DrawerLayout drawer = reader.findViewById(R.id.drawer_layout);
        reader.findViewById(R.id.fab_drawer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        // The same click sequence as above, but here the drawer must stay closed and the
        // forum_locked_for_annale toast must show.
        assertEquals(reader.getString(R.string.forum_locked_for_annale), ShadowToast.getTextOfLatestToast());
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void aQuestionAskedInTheDrawersForumReachesTheResourcesForum() throws Exception {
        ReaderWebContentActivity reader = Readers.webReader("9807", "Bien s'organiser");
        // The nanoTime suffix keeps the title unique, so finding it in the server's list proves
        // that this run's question arrived.
        String title = "Organiser sa semaine " + System.nanoTime();
        Readers.askInDrawer(reader, title, "Combien d'heures par jour ?");
        assertTrue(api("GET", "api/forum/questions?ressourceObjectId=18007", null).toString().contains(title));
    }
}
