package com.draledex.lib.ui.courseopener.readers;

import static com.draledex.lib.ui.forum.ForumScreens.api;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;

import com.draledex.lib.ui.courseopener.Readers;
import com.longtailvideo.jwplayer.JWPlayerSupportFragment;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A course video not on the device plays from its address in the JW player, beside its resource's forum. */
@RunWith(RobolectricTestRunner.class)
public class ReaderVideoJWActivityTest {

    /** The player's display: play state, file name and position. */
    public static String display(ReaderVideoJWActivity reader) {
        JWPlayerSupportFragment player = (JWPlayerSupportFragment) reader.getSupportFragmentManager().findFragmentById(R.id.container_mctivity_module);
        return ((TextView) player.getPlayer().getChildAt(0)).getText().toString();
    }

    @Test
    public void theVideoPlaysFromItsAddressUnderTheResourceTitle() throws Exception {
        Readers.logIn();
        ReaderVideoJWActivity reader = Robolectric.buildActivity(ReaderVideoJWActivity.class, Readers.readerOf("9808", "La mémorisation")).setup().get();

        assertEquals("La mémorisation", reader.getSupportActionBar().getTitle().toString());
        assertTrue(display(reader), display(reader).contains("memorisation.mp4"));
    }

    @Test
    public void theForumBadgeCountsTheQuestionsOnTheVideoAlsoOneAskedInTheDrawer() throws Exception {
        Readers.logIn();
        // the forum's categories, as the login stores them
        new ObservableTaskForum(RuntimeEnvironment.getApplication(), ObservableTaskForum.GET_FORUM_CATEGORY, "", null, null);
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("shared_pref_category_forum"), 10000);
        ReaderVideoJWActivity reader = Robolectric.buildActivity(ReaderVideoJWActivity.class, Readers.readerOf("9808", "La mémorisation")).setup().get();
        ReflectionHelpers.callInstanceMethod(reader, "interruptThread");
        reader.findViewById(R.id.newpostbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) reader.findViewById(R.id.et_forum_new_question_title)).setText("Mémoriser une vidéo " + System.nanoTime());
        ((EditText) reader.findViewById(R.id.et_activity_forum_new_question_content)).setText("Faut-il prendre des notes ?");
        reader.findViewById(R.id.buttonsend).performClick();

        idleUntil(() -> reader.getSupportFragmentManager().findFragmentByTag("ForumNewPostFragment") == null, 10000);
        String asked = String.valueOf(api("GET", "api/forum/questions?ressourceObjectId=18008", null).getAsJsonObject().getAsJsonArray("Content").size());
        TextView badge = reader.findViewById(R.id.nb_questions_forum);
        idleUntil(() -> asked.equals(badge.getText().toString()), 10000);
    }
}
