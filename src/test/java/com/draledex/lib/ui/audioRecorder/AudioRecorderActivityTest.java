/*
 * Drives the recorder activity through a full record, stop and send cycle with Robolectric's media
 * player shadow, and checks the activity's result: it finishes with RESULT_OK and a Uri to a webm
 * file written in its external cache directory.
 */
package com.draledex.lib.ui.audioRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.studilib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.TimeZone;

/** The voice recorder an answer's "audio" attachment opens: record, stop, listen, send back the file. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderActivityTest {

    /**
     * TimeZone.setDefault changes a JVM-wide setting, so the zone in force before the test is kept
     * here and put back after it, leaving later tests in the same JVM on the usual zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTheZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aRecordingIsHandedBackAsAWebmFile() {
        // A zone half an hour off UTC, where a duration read as a time of day is shifted.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // The device's player knows the recorded file as a 4-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class).setup().get();
        Button record = recorder.findViewById(R.id.start_recording);

        // The first click starts recording and the button then offers to stop; the second stops,
        // after which the position reads 00:00 and the attached audio layout is shown.
        record.performClick();
        assertEquals(recorder.getString(R.string.stop_recording), record.getText().toString());
        record.performClick();
        assertEquals(recorder.getString(R.string.start_recording), record.getText().toString());
        assertEquals("00:00", ((TextView) recorder.findViewById(R.id.tv_currentTime)).getText().toString());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.tv_attached_audio_comment_layout).getVisibility());

        recorder.findViewById(R.id.send_audio).performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Uri file = shadowOf(recorder).getResultIntent().getData();
        // The returned file's parent directory must be the external cache directory and its name
        // audio_ followed by digits with a .webm extension; the path is the assertion message, so
        // a failure shows it.
        assertEquals(recorder.getExternalCacheDir().getAbsolutePath(), file.getPath().substring(0, file.getPath().lastIndexOf('/')));
        assertTrue(file.getPath(), file.getLastPathSegment().matches("audio_\\d+\\.webm"));
    }
}
