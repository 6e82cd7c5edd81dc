package com.draledex.lib.ui.courseopener.readers;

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

/** A course video not on the device plays from its address in the JW player. */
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
}
