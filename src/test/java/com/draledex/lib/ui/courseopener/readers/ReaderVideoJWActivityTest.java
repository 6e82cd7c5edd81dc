/*
 * Opens course video 9808 from the module screen: Readers.readerOf taps the resource and, if a
 * choice dialog shows, picks streaming; its intent then starts ReaderVideoJWActivity. One test
 * checks the action bar title and that the player display names the streamed file. The other asks
 * a question through the reader's drawer forum and waits for the forum badge to match the question
 * count the server reports for the video's resource.
 */
package com.draledex.lib.ui.courseopener.readers;

import static com.draledex.lib.ui.forum.ForumScreens.api;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.draledex.lib.ui.courseopener.Readers;
import com.longtailvideo.jwplayer.JWPlayerSupportFragment;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A course video not on the device plays from its address in the JW player, beside its resource's forum. */
@RunWith(RobolectricTestRunner.class)
public class ReaderVideoJWActivityTest {

    /** The player's display: play state, file name and position. */
    public static String display(ReaderVideoJWActivity reader) {
        // The JW player fragment sits in the activity's main container. Its player's first child
        // is the TextView showing the play state, the file name and the position.
        JWPlayerSupportFragment player = (JWPlayerSupportFragment) reader.getSupportFragmentManager().findFragmentById(R.id.container_mctivity_module);
        return ((TextView) player.getPlayer().getChildAt(0)).getText().toString();
    }

    @Test
    public void theVideoPlaysFromItsAddressUnderTheResourceTitle() throws Exception {
        Readers.logIn();
        // readerOf returns the intent the module screen started, and that intent is used to build
        // the reader.
        ReaderVideoJWActivity reader = Robolectric.buildActivity(ReaderVideoJWActivity.class, Readers.readerOf("9808", "La mémorisation")).setup().get();

        assertEquals("La mémorisation", reader.getSupportActionBar().getTitle().toString());
        // The display is passed as the assertion message, so a failure shows what the player
        // showed.
        assertTrue(display(reader), display(reader).contains("memorisation.mp4"));
    }

    @Test
    public void theForumBadgeCountsTheQuestionsOnTheVideoAlsoOneAskedInTheDrawer() throws Exception {
        Readers.logIn();
        ReaderVideoJWActivity reader = Robolectric.buildActivity(ReaderVideoJWActivity.class, Readers.readerOf("9808", "La mémorisation")).setup().get();
        // Stops the thread that hides the drawer button after 10 s, so it cannot post into a later
        // test.
        Readers.stopFabTimer(reader);
        // System.nanoTime makes the title unique on each run, since questions stay on the stub
        // server between runs.
        Readers.askInDrawer(reader, "Mémoriser une vidéo " + System.nanoTime(), "Faut-il prendre des notes ?");
        // The count is read from the server after the question was sent, so it includes the new
        // question. The badge is expected to show exactly that number.
        String asked = String.valueOf(api("GET", "api/forum/questions?ressourceObjectId=18008", null).getAsJsonObject().getAsJsonArray("Content").size());
        TextView badge = reader.findViewById(R.id.nb_questions_forum);
        // The badge refreshes asynchronously, so the test waits up to 10 s for it to match.
        idleUntil(() -> asked.equals(badge.getText().toString()), 10000);
    }
}
