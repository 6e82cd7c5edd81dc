// Stand-in for the JW Player Android SDK 3.x (com.longtailvideo.jwplayer), which no registry serves: what a player starts with (playlist, speeds, mute).
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class PlayerConfig {

    private final List<PlaylistItem> mPlaylist;
    private final PlaybackRateConfig mPlaybackRateConfig;
    private final boolean mMute;

    private PlayerConfig(Builder builder) {
        mPlaylist = builder.mPlaylist;
        mPlaybackRateConfig = builder.mPlaybackRateConfig;
        mMute = builder.mMute;
    }

    public List<PlaylistItem> getPlaylist() {
        return mPlaylist;
    }

    public static class Builder {
        private List<PlaylistItem> mPlaylist = new ArrayList<>();
        private PlaybackRateConfig mPlaybackRateConfig;
        private boolean mMute;

        public Builder playlist(List<PlaylistItem> playlist) {
            mPlaylist = playlist == null ? new ArrayList<PlaylistItem>() : new ArrayList<>(playlist);
            return this;
        }

        public Builder playbackRates(PlaybackRateConfig playbackRateConfig) {
            mPlaybackRateConfig = playbackRateConfig;
            return this;
        }

        public Builder mute(boolean mute) {
            mMute = mute;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
