/*
 * Posts a forum question carrying a 4096-byte file named as a webm recording and opens its detail
 * screen. Before that, the test registers a duration for the uploaded file's URL with
 * Robolectric's media player shadow. It checks that the timer starts at 00:00 over the total and
 * that each click swaps the control's tag between the pause and play drawables. It also checks
 * that the elapsed part moves while the recording plays.
 */
package com.draledex.module_presentation_base.components.audioReaderComponent;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.module_presentation_base.ForumAttachments;
import com.google.gson.JsonObject;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The inline player of an audio file attached to a forum question. */
@RunWith(RobolectricTestRunner.class)
public class AudioReaderComponentTest {

    @Test
    public void aRecordingPlaysInlineWithItsTimerAndPauses() throws Exception {
        JsonObject recording = ForumAttachments.upload("explication-orale.webm", new byte[4096]);
        // The recording lasts 1 min 23 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.get("fileUrl").getAsString()), new ShadowMediaPlayer.MediaInfo(83_000, 0));
        RecyclerView list = ForumAttachments.open(ForumAttachments.ask(recording), R.id.audio_duration);
        TextView timer = list.findViewById(R.id.audio_duration);
        ImageView control = list.findViewById(R.id.controls_audio_file);
        idleUntil(() -> timer.getText().toString().equals("00:00 / 01:23"), 5000);

        control.performClick();
        assertEquals(R.drawable.ic_pause, control.getTag());
        // Waits up to 10 s for the elapsed part to leave 00:00. The regex then requires the total
        // to stay 01:23 and the elapsed time to be under a minute, as in "00:02 / 01:23".
        idleUntil(() -> !timer.getText().toString().equals("00:00 / 01:23"), 10000);
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:\\d\\d / 01:23"));
        control.performClick();
        assertEquals(R.drawable.ic_play, control.getTag());
    }
}
