// Stand-in for the JW Player Android SDK 3.x (com.longtailvideo.jwplayer), which no registry serves: the playback speeds offered by the player.
package com.longtailvideo.jwplayer.configuration;

public class PlaybackRateConfig {

    private final float[] mRates;

    private PlaybackRateConfig(float[] rates) {
        mRates = rates.clone();
    }

    public static class Factory {
        public static PlaybackRateConfig createPlaybackRateConfig(float[] rates) {
            return new PlaybackRateConfig(rates);
        }
    }
}
