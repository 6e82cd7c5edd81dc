// Stand-in for the JW Player Android SDK 3.x (com.longtailvideo.jwplayer), which no registry serves: one media of the playlist (file, poster, description, text tracks).
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.captions.Caption;

import java.util.ArrayList;
import java.util.List;

/**
 * Image, description and captions are stored but nothing reads them back in this stub, whereas JW
 * Player's PlaylistItem has getters such as getImage and getDescription.
 */
public class PlaylistItem {

    private String mFile;
    private String mImage;
    private String mDescription;
    private List<Caption> mCaptions = new ArrayList<>();

    public PlaylistItem(String file) {
        mFile = file;
    }

    private PlaylistItem(Builder builder) {
        mFile = builder.mFile;
        mImage = builder.mImage;
        mDescription = builder.mDescription;
        if (builder.mTracks != null) {
            mCaptions = new ArrayList<>(builder.mTracks);
        }
    }

    public String getFile() {
        return mFile;
    }

    public void setCaptions(List<Caption> captions) {
        mCaptions = captions == null ? new ArrayList<Caption>() : new ArrayList<>(captions);
    }

    public static class Builder {
        private String mFile;
        private String mImage;
        private String mDescription;
        private List<Caption> mTracks;

        public Builder file(String file) {
            mFile = file;
            return this;
        }

        public Builder image(String image) {
            mImage = image;
            return this;
        }

        public Builder description(String description) {
            mDescription = description;
            return this;
        }

        public Builder tracks(List<Caption> tracks) {
            mTracks = tracks;
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }
    }
}
