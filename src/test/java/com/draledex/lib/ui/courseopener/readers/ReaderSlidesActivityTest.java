/*
 * Starts ReaderSlidesActivity with the extras of a downloaded rich media lecture: a video path,
 * plus the slide and chapter files taken from documents 9813 and 9812. Inside the lecture fragment
 * it finds the JW player, the slides fragment and the chapters fragment. It then checks three
 * things: the player display names the video, seeking to 5 s shows the slide of that moment in a
 * WebView, and tapping the second chapter moves the player to 00:09. The slide and chapter files
 * load asynchronously, so each step waits before asserting.
 */
package com.draledex.lib.ui.courseopener.readers;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.courseopener.Readers;
import com.longtailvideo.jwplayer.JWPlayerSupportFragment;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A rich media lecture: the video plays with the slide of the moment and its chapters, which jump in the video. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSlidesActivityTest {

    @Test
    public void theSlideFollowsTheVideoAndAChapterTapJumpsToItsStart() throws Exception {
        // The login must come before reading documents 9813 and 9812 from the provider for the
        // intent extras.
        Readers.logIn();
        // The extras CourseOpener sends for the downloaded lecture (resource 8010).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderSlidesActivity.class)
                .putExtra("ressource_id", "8010").putExtra("ressource_version_id", "18010").putExtra("ressource_obj_id", "9811")
                .putExtra("forum_question_id", "").putExtra("DOC_NAME", "Conférence - apprendre à apprendre")
                .putExtra("VIDEO_URL", "/storage/COURS/9811/JW-APPRENDRE_720.mp4")
                .putExtra("SLIDE_URL", Readers.document("9813").mDownloadUrl).putExtra("CHAPTER_URL", Readers.document("9812").mDownloadUrl);
        // setup runs the activity through create, start and resume. Idling the main looper then
        // lets the lecture fragment and its children attach.
        ReaderSlidesActivity reader = Robolectric.buildActivity(ReaderSlidesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Conférence - apprendre à apprendre", reader.getSupportActionBar().getTitle().toString());

        // The player is a child fragment of the lecture fragment, found by id in the lecture's
        // child manager, not in the activity's.
        Fragment lecture = reader.getSupportFragmentManager().findFragmentByTag("FragmentReaderSlides");
        JWPlayerView player = ((JWPlayerSupportFragment) lecture.getChildFragmentManager().findFragmentById(R.id.playerFragment)).getPlayer();
        ReaderSlidesFragment slides = null;
        ReaderChaptersFragment chapters = null;
        // The slides and chapters fragments are found by type among the lecture's children. If
        // either is missing, the variable stays null and the next use of it throws.
        for (Fragment f : lecture.getChildFragmentManager().getFragments()) {
            if (f instanceof ReaderSlidesFragment) slides = (ReaderSlidesFragment) f;
            if (f instanceof ReaderChaptersFragment) chapters = (ReaderChaptersFragment) f;
        }
        RecyclerView chapterList = chapters.getView().findViewById(R.id.recycler_chapters);
        // The chapter list is filled once the chapter file is read. The test waits up to 10 s for
        // its 2 chapters.
        idleUntil(() -> chapterList.getAdapter().getItemCount() == 2, 10000);
        // The player's first child shows the play state, the file name and the position. The
        // assertion message prints that text on failure.
        assertTrue(text(player), text(player).startsWith("\u275A\u275A JW-APPRENDRE_720.mp4"));

        // Pausing keeps the position at the seek target instead of moving on.
        player.pause();
        WebView slide = slides.getView().findViewById(R.id.caption);
        // The seek is repeated on each try. A seek made before the slide file is loaded shows
        // nothing, so only a later seek fills the caption WebView through loadDataWithBaseURL.
        idleUntil(() -> {
            player.seek(5);
            return shadowOf(slide).getLastLoadDataWithBaseURL() != null;
        }, 10000);
        String shown = shadowOf(slide).getLastLoadDataWithBaseURL().data;
        // The slide's image path is resolved against the stub server's lecture folder, so the
        // shown HTML holds an absolute image URL.
        assertTrue(shown, shown.contains("La courbe de l'oubli</span><img src=\"http://127.0.0.1:8642/readers/richmedia/apprendre/oubli.png\"/>"));

        // Laying out the list at 1080×1920 creates the view holders that
        // findViewHolderForAdapterPosition needs.
        chapterList.measure(0, 0);
        chapterList.layout(0, 0, 1080, 1920);
        TextView second = (TextView) chapterList.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("La répétition espacée", second.getText().toString());
        // A tap on a chapter seeks the player to that chapter's start. For the second chapter the
        // display then ends at 00:09.
        second.performClick();
        assertTrue(text(player), text(player).endsWith("00:09"));
    }

    /**
     * Reads the player display, the same first-child TextView used by the assertions above.
     */
    private static String text(JWPlayerView player) {
        return ((TextView) player.getChildAt(0)).getText().toString();
    }
}
